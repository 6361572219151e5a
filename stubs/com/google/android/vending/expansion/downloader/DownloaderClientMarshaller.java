/*
 * Connects a download screen to its service. In this stub the screen's messenger handles only
 * state changes, so progress never reaches onDownloadProgress this way; the library's client stub
 * also forwards progress and service-connected messages.
 */
package com.google.android.vending.expansion.downloader;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

/**
 * Stand-in for the APK expansion downloader's client side: it connects a client to the download
 * service and hands the service's messages to it.
 */
public class DownloaderClientMarshaller {
    public static final int DOWNLOAD_REQUIRED = 2;

    static final int MSG_ONDOWNLOADSTATE_CHANGED = 10;

    public static IStub CreateStub(final IDownloaderClient client, final Class<?> serviceClass) {
        return new IStub() {
            private final Messenger mMessenger = new Messenger(new Handler(Looper.getMainLooper()) {
                @Override public void handleMessage(Message msg) {
                    if (msg.what == MSG_ONDOWNLOADSTATE_CHANGED) {
                        client.onDownloadStateChanged(msg.arg1);
                    }
                }
            });

            private final ServiceConnection mConnection = new ServiceConnection() {
                @Override public void onServiceConnected(ComponentName name, IBinder service) {
                    client.onServiceConnected(new Messenger(service));
                }

                @Override public void onServiceDisconnected(ComponentName name) {
                }
            };

            @Override public Messenger getMessenger() {
                return mMessenger;
            }

            @Override public void connect(Context c) {
                c.bindService(new Intent(c, serviceClass), mConnection, Context.BIND_AUTO_CREATE);
            }

            @Override public void disconnect(Context c) {
                c.unbindService(mConnection);
            }
        };
    }

    /** The stand-in keeps no record of delivered files, so a download is always required. */
    public static int startDownloadServiceIfRequired(Context context, PendingIntent notificationClient,
            Class<?> serviceClass) throws PackageManager.NameNotFoundException {
        // notificationClient is ignored here, whereas the library passes it on to the service it
        // starts.
        context.startService(new Intent(context, serviceClass));
        return DOWNLOAD_REQUIRED;
    }
}
