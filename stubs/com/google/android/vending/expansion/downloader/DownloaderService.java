/*
 * Keeps the download state and flags and reports each state to the client that registered. In this
 * stub a licence check is the only work; flags are only stored and logged; pausing only changes
 * the reported state; and progress is never sent. The library's service instead downloads the
 * licensed files, saves its flags and reports progress.
 */
package com.google.android.vending.expansion.downloader;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.provider.Settings;
import android.util.Log;

import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.ServerManagedPolicy;

/**
 * Stand-in for the APK expansion downloader's service. When started it asks the licence server
 * for the files to download; the Google Play servers are not rebuilt, and the licensing stand-in
 * always refuses, so no file is ever licensed and nothing is downloaded. It keeps its state and
 * flags and reports the state to its client.
 */
public abstract class DownloaderService extends Service {
    private static final String TAG = "DownloaderService";

    private final Messenger mServiceMessenger = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override public void handleMessage(Message msg) {
            switch (msg.what) {
                case DownloaderServiceMarshaller.MSG_REQUEST_CLIENT_UPDATE:
                    mClient = msg.replyTo;
                    setState(mState);
                    break;
                case DownloaderServiceMarshaller.MSG_REQUEST_PAUSE_DOWNLOAD:
                    setState(IDownloaderClient.STATE_PAUSED_BY_REQUEST);
                    break;
                case DownloaderServiceMarshaller.MSG_REQUEST_CONTINUE_DOWNLOAD:
                    requestFiles();
                    break;
                case DownloaderServiceMarshaller.MSG_SET_DOWNLOAD_FLAGS:
                    mFlags = msg.arg1;
                    break;
            }
        }
    });

    private Messenger mClient;
    private int mState = IDownloaderClient.STATE_IDLE;
    private int mFlags;
    private LicenseChecker mChecker;

    public abstract String getPublicKey();

    public abstract byte[] getSALT();

    @Override
    public IBinder onBind(Intent intent) {
        return mServiceMessenger.getBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        requestFiles();
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        if (mChecker != null) {
            mChecker.onDestroy();
        }
        super.onDestroy();
    }

    /** The licence server's answer names the files to download. */
    private void requestFiles() {
        if (mChecker == null) {
            String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            mChecker = new LicenseChecker(this, new ServerManagedPolicy(this,
                    new AESObfuscator(getSALT(), getPackageName(), deviceId)), getPublicKey());
        }
        setState(IDownloaderClient.STATE_FETCHING_URL);
        mChecker.checkAccess(new LicenseCheckerCallback() {
            @Override public void allow(int reason) {
                // No file list comes with the stand-in server's answers.
                setState(IDownloaderClient.STATE_FAILED_FETCHING_URL);
            }

            @Override public void dontAllow(int reason) {
                setState(IDownloaderClient.STATE_FAILED_UNLICENSED);
            }

            @Override public void applicationError(int errorCode) {
                setState(IDownloaderClient.STATE_FAILED_FETCHING_URL);
            }
        });
    }

    private void setState(int state) {
        mState = state;
        Log.i(TAG, "State " + state + ", flags " + mFlags);
        if (mClient == null) {
            return;
        }
        try {
            mClient.send(Message.obtain(null, DownloaderClientMarshaller.MSG_ONDOWNLOADSTATE_CHANGED, state, 0));
        } catch (RemoteException e) {
            Log.w(TAG, "The client is gone", e);
        }
    }
}
