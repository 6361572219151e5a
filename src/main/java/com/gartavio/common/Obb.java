/*
 * Derives the expected OBB file name, size and version from the application's properties. It also
 * checks whether the data ships as an asset instead.
 */
package com.gartavio.common;

import android.app.Activity;
import android.content.Context;

import java.io.IOException;

import unnamed._u6e8u6e6u6e4;

class Obb {
    static String filename(Activity activity) {
        final GartavioApplication application = GartavioApplication.get(activity);

        // Joins the looked-up prefix, the OBB version, a separator, the package name and a
        // looked-up suffix.
        return _u6e8u6e6u6e4._۟ۦۥ(860) +
                application.obbVersion() + _u6e8u6e6u6e4._۟ۦۥ(670) +
                application.getPackageName() +
                _u6e8u6e6u6e4._۟ۦۥ(862);
    }

    /**
     * True when the asset "main.ogg" can be opened; a missing asset raises IOException, which
     * yields false.
     */
    static boolean isEmbedded (Context context) {
        try {
            return (context.getAssets().open("main.ogg") != null);
        } catch (IOException e) {
            return false;
        }
    }

    static long size(Activity activity) {
        return GartavioApplication.get(activity).obbSize();
    }
    
    static int version(Activity activity) {
        return GartavioApplication.get(activity).obbVersion();
    }
}
