package com.google.android.vending.expansion.downloader;

/**
 * Stand-in for the APK expansion downloader's progress report, in bytes.
 */
public class DownloadProgressInfo {
    public long mOverallTotal;
    public long mOverallProgress;
}
