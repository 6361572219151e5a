package com.google.android.vending.licensing;

/**
 * Stand-in for the Play licensing client's callback: the outcome of one licence check.
 */
public interface LicenseCheckerCallback {
    void allow(int reason);

    void dontAllow(int reason);

    void applicationError(int errorCode);
}
