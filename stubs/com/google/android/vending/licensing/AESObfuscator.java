package com.google.android.vending.licensing;

/**
 * Stand-in for the Play licensing client's obfuscator. The stand-in policy stores nothing, so
 * nothing is obfuscated.
 */
public class AESObfuscator {
    public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
    }
}
