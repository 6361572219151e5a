/*
 * Abstract Application that subclasses complete with a license key and icons. onCreate loads
 * main.obb.properties into mainProps, which obbVersion, obbSize and canShare parse, so those
 * methods need onCreate to have run first. It also holds a one-shot URI handed from BootActivity
 * to a later reader.
 */
package com.gartavio.common;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.res.AssetManager;
import android.net.Uri;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import unnamed._u6e8u6e6u6e4;

public abstract class GartavioApplication extends Application {
    private static final String TAG = "GartavioApplication";

    /**
     * Casts the activity's application, so the manifest must declare a GartavioApplication
     * subclass, or the cast throws ClassCastException.
     */
    static GartavioApplication get(Activity activity) {
        return (GartavioApplication) activity.getApplication();
    }

    static GartavioApplication get(Service service) {
        return (GartavioApplication) service.getApplication();
    }

    public abstract String getPublicKey();

    public abstract int icon();

    public abstract int iconSmall();

    public abstract int logo();

    private Uri uri = null;
    synchronized void maybePutUri (Uri uri) {
        if (uri == null) {
            Log.i(TAG, "URI is null");
        } else {
            Log.i(TAG, "Stashing URI: " + uri.toString());
            this.uri = uri;
        }
    }
    
    /**
     * Clears the field as it reads, so each stashed URI is returned once. Both methods are
     * synchronized, so a put and a take can't interleave.
     */
    synchronized Uri maybeTakeUri () {
        final Uri latest = this.uri;
        this.uri = null;
        if (latest != null) {
            Log.i(TAG, "Retrieved URI: " + latest.toString());
        }
        return latest;
    }

    public Class<?> bootActivity() {
        return BootActivity.class;
    }

    private Properties mainProps;
    /**
     * Integer.parseInt throws NumberFormatException if the property is missing or not a number.
     */
    public final int obbVersion() {
        return Integer.parseInt(mainProps.getProperty(_u6e8u6e6u6e4._۟ۦۥ(1007)));
    }
    public final long obbSize() {
        return Long.parseLong(mainProps.getProperty(_u6e8u6e6u6e4._۟ۦۥ(1006)));
    }
    public final boolean canShare() {
        return Boolean.parseBoolean(mainProps.getProperty(_u6e8u6e6u6e4._۟ۦۥ(1004), _u6e8u6e6u6e4._۟ۦۥ(1005)));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            AssetManager manager = getAssets();
            mainProps = new Properties();
            // A missing or unreadable asset aborts app start with a RuntimeException.
            try (InputStream stream = manager.open("main.obb.properties")) { mainProps.load(stream); }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
