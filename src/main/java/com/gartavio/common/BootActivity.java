/*
 * Decides where the app goes at launch and tidies its storage on the way. onCreate builds a
 * LicenseChecker only when Obb.isEmbedded is false, and onResume either calls startTheGame at once
 * (no checker) or runs a license check. The check's callback starts the game, retries after a
 * second on RETRY, or follows the licensing URL and finishes. startTheGame posts to the handler
 * and opens GartavioActivity when the data is embedded or a readable OBB of the expected size is
 * found, and otherwise opens PlayStoreDownloadActivity. onStart logs native-library probes,
 * stashes the launch URI on the application and deletes older matching log files and stray OBB
 * files.
 */
package com.gartavio.common;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.storage.StorageManager;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.Policy;
import com.google.android.vending.licensing.ServerManagedPolicy;

import java.io.File;
import java.util.HashSet;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import unnamed._u6e8u6e6u6e4;

/**
 * Entry screen. When the OBB is not embedded it runs the license check first, then hands over to
 * GartavioActivity if a usable OBB exists, otherwise to PlayStoreDownloadActivity.
 */
public class BootActivity extends Activity {
    private static final String TAG = "BootActivity";
    // Salt for the license obfuscator; supply the app's own random values.
    private static final byte[] SALT = new byte[] { 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    /**
     * Created with the activity, so toast and startTheGame post their work to the thread that
     * created the activity, whatever thread calls them.
     */
    private final Handler _handler = new Handler();
    /**
     * Keeps only the most recent toast, so a new message or a null can cancel it.
     */
    private Toast _toast = null;
    /**
     * Stays null when the OBB is embedded; onResume and onDestroy use that null to skip licensing.
     */
    private LicenseChecker checker;

    /**
     * True between onResume and onPause; dontAllow reads it to finish quietly rather than toast or
     * retry while the screen is hidden.
     */
    boolean _visible = false;

    private void startTheGame() {
        _handler.post(new Runnable() {
            @Override public void run() {
                final String tag = _u6e8u6e6u6e4._۟ۦۥ(987);
                boolean shouldGo = false;
                if (Obb.isEmbedded(BootActivity.this)) {
                    Log.i(tag, _u6e8u6e6u6e4._۟ۦۥ(988));
                    shouldGo = true;
                } else {
                    // The first directory holding a good file wins. Unreadable or wrongly sized
                    // files are deleted, so the download screen starts from nothing.
                    for (File dir : getGartavioObbDirs()) {
                        if (dir == null) { continue; }
                        final File f = new File(dir, Obb.filename(BootActivity.this));
                        Log.i(tag, "OBB path: " + f.getAbsolutePath());
                        if (!f.exists()) {
                            Log.i(tag, "OBB file doesn't exist.");
                        } else if (!f.canRead()) {
                            Log.w(tag, "OBB file exists but isn't readable!");
                            tryToBloodyDelete(f);
                        } else if (f.length() != Obb.size(BootActivity.this)) {
                            Log.w(tag, _u6e8u6e6u6e4._۟ۦۥ(989));
                            tryToBloodyDelete(f);
                        } else {
                            shouldGo = true;
                            break;
                        }
                    }
                }

                if (shouldGo) {
                    startActivity(new Intent(BootActivity.this, GartavioActivity.class));
                } else {
                    startActivity(new Intent(BootActivity.this, PlayStoreDownloadActivity.class));
                }
                // Finishing means Back from the next screen does not return here.
                finish();
            }
        });
    }

    /**
     * Wraps Context.getObbDirs, which exists from API level 19.
     */
    public class Android19 {
        public File[] getObbDirs() {
            return BootActivity.this.getObbDirs();
        }
    }

    /**
     * A null text only cancels the current toast; any other text replaces it with a new long
     * toast.
     */
    private void toast(final String text) {
        _handler.post(new Runnable() {
            @Override public void run() {
                if (_toast != null) {
                    _toast.cancel();
                    _toast = null;
                }
                if (text != null) {
                    _toast = Toast.makeText(getApplicationContext(), text, Toast.LENGTH_LONG);
                    _toast.show();
                }
            }
        });
    }

    /**
     * Entries may be null when a storage volume is unavailable, so every caller skips nulls.
     */
    File[] getGartavioObbDirs() {
        return new Android19().getObbDirs();
    }

    StorageManager getStorageManager() {
        return (StorageManager) getSystemService(_u6e8u6e6u6e4._۟ۦۥ(320));
    }

    @Override protected void onCreate(Bundle instance) {
        super.onCreate(instance);

        if (!Obb.isEmbedded(this)) {
            Log.i(_u6e8u6e6u6e4._۟ۦۥ(987), _u6e8u6e6u6e4._۟ۦۥ(995));

            String deviceId =
                    Settings.Secure.getString(getContentResolver(), _u6e8u6e6u6e4._۟ۦۥ(938));
    
            // Construct the LicenseChecker.
            checker = new LicenseChecker(
                this,
                new ServerManagedPolicy(this,
                    new AESObfuscator(SALT, getPackageName(), deviceId)),
                GartavioApplication.get(this).getPublicKey());
        }
    }

    @Override protected void onDestroy() {
        if (checker != null) {
            checker.onDestroy();
        }
        super.onDestroy();
    }

    @Override protected void onPause() {
        _visible = false;

        // cancel any zombie toasts
        toast(null);

        super.onPause();
    }

    @Override protected void onResume() {
        super.onResume();

        _visible = true;
        // No checker means the data is embedded, so licensing is skipped.
        if (checker == null) {
            startTheGame();
            return;
        }

        final LicenseCheckerCallback callback = new LicenseCheckerCallback() {
            @Override public void allow(int policyReason) {
                String message = "allow: " + policyReason;
                Log.i(_u6e8u6e6u6e4._۟ۦۥ(987), message);
                toast(null);
                startTheGame();
            }

            // Logs a stack trace, then is handled as NOT_LICENSED, which takes the
            // followLastLicensingUrl branch of dontAllow.
            @Override public void applicationError(int errorCode) {
                // bounce it back
                String link = "applicationError: " + errorCode;
                RuntimeException ex = new RuntimeException();
                Log.e(_u6e8u6e6u6e4._۟ۦۥ(987), link, ex);
                dontAllow(Policy.NOT_LICENSED);
            }

            @Override public void dontAllow(int policyReason) {
                String message = "dontAllow: " + policyReason;
                Log.w(_u6e8u6e6u6e4._۟ۦۥ(987), message);

                if (!_visible) {
                    finish();
                    return;
                }

                // RETRY shows a toast and re-runs checkAccess with this same callback after 1000
                // ms. This repeats for as long as RETRY comes back and the screen is visible.
                if (policyReason == Policy.RETRY) {
                    toast(_u6e8u6e6u6e4._۟ۦۥ(990));

                    // try to recover
                    final LicenseCheckerCallback that = this;
                    _handler.postDelayed(new Runnable() {
                        @Override public void run() {
                            checker.checkAccess(that);
                        }
                    }, 1000);

                } else {
                    // Any other reason opens the licensing URL the server last returned and leaves
                    // the app.
                    checker.followLastLicensingUrl(BootActivity.this);
                    finish();
                }
            }
        };
        
        checker.checkAccess(callback);
    }

    @Override protected void onStart() {
        super.onStart();
        sanityChecks();
        // A null intent URI is ignored, so an earlier stashed URI survives.
        GartavioApplication.get(this).maybePutUri(getIntent().getData());

        // purge old logs
        SortedMap<Long, File> candidates = new TreeMap<Long, File>();
        for (File f : getApplicationContext().getFilesDir().listFiles()) {
            if (f.getName().endsWith(_u6e8u6e6u6e4._۟ۦۥ(996))) {
                candidates.put(f.lastModified(), f);
            }
        }

        // if there are any matching files, hold off deleting the last one
        if (candidates.size() > 0) {
            candidates.remove(candidates.lastKey());
            for (File f : candidates.values()) {
                tryToBloodyDelete(f);
            }
        }
        
        // purge any old .obb files
        Set<String> permittedFilenames = new HashSet<String>();
        permittedFilenames.add(Obb.filename(this));
        for (File dir : getGartavioObbDirs()) {
            if (dir == null) { continue; }
            File[] files = dir.listFiles();
            if (files == null) { continue; }
            for (File f : files) {
                if (!permittedFilenames.contains(f.getName())) {
                    Log.i(_u6e8u6e6u6e4._۟ۦۥ(987), "Deleting old .obb file: " + f.getAbsolutePath());
                    tryToBloodyDelete(f);
                }
            }
        }
    }

    /**
     * Diagnostics only: the results go to the log, and any Throwable, including a failure to load
     * DaveDlopenHack's native library, is logged as a warning so startup continues.
     */
    void sanityChecks() {
        final String tag = _u6e8u6e6u6e4._۟ۦۥ(987);

        /* check in on whether we are able (or should be able) to load the native library */
        try {
            ActivityInfo activityInfo =
                    getPackageManager().getActivityInfo(getIntent().getComponent(),
                            PackageManager.GET_META_DATA);

            String libDir, libName;

            libDir = activityInfo.applicationInfo.nativeLibraryDir;

            libName = System.mapLibraryName("app");

            Log.i(tag, "libDir: " + libDir);
            Log.i(tag, "libName: " + libName);

            // Probes both the fixed data-directory path and the path from nativeLibraryDir, so the
            // log shows which of the two can be opened.
            final String lib1 = "/data/data/" + getPackageName() + "/lib/libapp.so";
            final String lib2 = libDir + "/" + libName;

            Log.i(tag, "dlopen_lib1: " + DaveDlopenHack.dlopentest(lib1));
            Log.i(tag, "dlopen_lib2: " + DaveDlopenHack.dlopentest(lib2));

        } catch (Throwable e) {
            Log.w(tag, _u6e8u6e6u6e4._۟ۦۥ(997), e);
        }
    }

    /**
     * Renames the file to a timestamp-prefixed name in the same directory, then deletes it. If the
     * rename succeeded, f.delete finds nothing; if it failed, f.delete tries the original name.
     * Return values are not checked, so the log line is the only trace of the attempt.
     */
    void tryToBloodyDelete (File f) {
        Log.i(_u6e8u6e6u6e4._۟ۦۥ(987), "Attempting to delete file: " + f.getAbsolutePath());
        File tmp = new File(f.getParentFile(), Long.toString(System.currentTimeMillis()) + _u6e8u6e6u6e4._۟ۦۥ(670) + f.getName());
        f.renameTo(tmp);
        tmp.delete();
        f.delete();
    }
}
