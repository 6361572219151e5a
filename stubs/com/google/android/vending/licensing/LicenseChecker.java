package com.google.android.vending.licensing;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Play licensing client. The licence server is Google Play's and is not rebuilt:
 * its stand-in here always refuses, so no check is ever allowed.
 */
public class LicenseChecker {
    private final Policy mPolicy;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /** The public key would verify the server's signed replies; the stand-in server signs none. */
    public LicenseChecker(Context context, Policy policy, String encodedPublicKey) {
        mPolicy = policy;
    }

    /** The server's answer reaches the callback on the main thread, as a reply would arrive. */
    public void checkAccess(final LicenseCheckerCallback callback) {
        mHandler.post(new Runnable() {
            @Override public void run() {
                int response = askServer();
                mPolicy.processServerResponse(response);
                if (mPolicy.allowAccess()) {
                    callback.allow(response);
                } else {
                    callback.dontAllow(response);
                }
            }
        });
    }

    /** The stand-in for Google Play's licence server: it refuses every request. */
    private int askServer() {
        return Policy.NOT_LICENSED;
    }

    /** The stand-in server's replies carry no licensing URL, so the app's store page opens. */
    public void followLastLicensingUrl(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(
                "https://play.google.com/store/apps/details?id=" + context.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** Drops the replies that have not yet arrived. */
    public void onDestroy() {
        mHandler.removeCallbacksAndMessages(null);
    }
}
