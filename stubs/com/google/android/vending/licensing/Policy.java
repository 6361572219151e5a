package com.google.android.vending.licensing;

/**
 * Stand-in for the Play licensing client's Policy: it takes the server's answer and decides
 * whether access is allowed.
 */
public interface Policy {
    int LICENSED = 0x0100;
    int NOT_LICENSED = 0x0231;
    int RETRY = 0x0123;

    void processServerResponse(int response);

    boolean allowAccess();
}
