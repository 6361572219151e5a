package com.google.android.vending.licensing;

import android.content.Context;

/**
 * Stand-in for the Play licensing client's default policy: it remembers the last response and
 * allows access only when that was LICENSED.
 */
public class ServerManagedPolicy implements Policy {
    private int mLastResponse = RETRY;

    public ServerManagedPolicy(Context context, AESObfuscator obfuscator) {
    }

    @Override
    public void processServerResponse(int response) {
        mLastResponse = response;
    }

    @Override
    public boolean allowAccess() {
        return mLastResponse == LICENSED;
    }
}
