package com.gartavio.common;

import com.google.android.vending.expansion.downloader.DownloaderService;

/**
 * Downloads the OBB from Google Play for PlayStoreDownloadActivity, with the app's licensing key.
 */
public class PlayStoreDownloadService extends DownloaderService {
    // Salt for the license obfuscator; supply the app's own random values.
    private static final byte[] SALT = new byte[] { 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

    @Override public String getPublicKey() {
        return GartavioApplication.get(this).getPublicKey();
    }

    @Override public byte[] getSALT() {
        return SALT;
    }
}
