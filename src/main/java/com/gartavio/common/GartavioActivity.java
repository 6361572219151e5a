package com.gartavio.common;

import android.app.Activity;
import android.net.Uri;
import android.util.Log;

/**
 * The game's screen. The engine that draws in it is native (libapp.so) and is not part of this
 * code. It takes the URI that BootActivity stashed, once, and hands it on.
 */
public class GartavioActivity extends Activity {
    private static final String TAG = "GartavioActivity";

    @Override protected void onResume() {
        super.onResume();
        Uri uri = GartavioApplication.get(this).maybeTakeUri();
        Log.i(TAG, "Handing URI to the game: " + uri);
    }
}
