/*
 * Robolectric tests of BootActivity, each building it with its own intent against the single
 * application object. The covered paths are: housekeeping of the files and OBB directories plus
 * stashing of the launch URI; a refused licence reply; a reply that arrives after onPause; and the
 * choice between the game and the download screen by OBB length. The file helper sets each file's
 * length and modification time, which are the two things that housekeeping and the launch check
 * look at.
 */
package com.gartavio.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import java.io.File;
import java.io.RandomAccessFile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import unnamed._u6e8u6e6u6e4;

@RunWith(RobolectricTestRunner.class)
public class BootActivityTest {
    /**
     * The same application instance that the activities see, so maybeTakeUri here reads what
     * BootActivity stashed.
     */
    private final GartavioApplication app = (GartavioApplication) RuntimeEnvironment.getApplication();

    @Before
    public void giveTheDeviceSharedStorage() {
        // Runs before every test so each one starts with shared storage on the device, where the
        // OBB directory is created.
        ShadowEnvironment.addExternalDir("sdcard");
    }

    /**
     * setLength grows or truncates the file to exactly length bytes without writing content, and
     * modified is in milliseconds.
     */
    private static File file(File dir, String name, long length, long modified) throws Exception {
        File f = new File(dir, name);
        try (RandomAccessFile raf = new RandomAccessFile(f, "rw")) {
            raf.setLength(length);
        }
        f.setLastModified(modified);
        return f;
    }

    @Test
    public void housekeepingKeepsTheNewestLogAndTheExpectedObbAndStashesTheUri() throws Exception {
        Uri uri = Uri.parse("sorcery3://level/2");
        ActivityController<BootActivity> boot = Robolectric.buildActivity(BootActivity.class,
                new Intent(app, BootActivity.class).setData(uri)).create();
        // All three logs share this suffix and differ only in prefix; their times of 1000000,
        // 3000000 and 5000000 ms make the "c" file the newest one.
        String log = _u6e8u6e6u6e4._۟ۦۥ(996);
        File older = file(app.getFilesDir(), "a" + log, 1, 1000000);
        File old = file(app.getFilesDir(), "b" + log, 1, 3000000);
        File newest = file(app.getFilesDir(), "c" + log, 1, 5000000);
        File other = file(app.getFilesDir(), "notes", 1, 1000000);
        // Obb.filename needs the activity, so the controller is created before the files and only
        // started afterwards.
        File obb = file(app.getObbDir(), Obb.filename(boot.get()), 1, 1000000);
        File stale = file(app.getObbDir(), "main.0.old.obb", 1, 1000000);

        // Starting runs the housekeeping: only the newest log survives, an unrelated name such as
        // notes is left alone, and in the OBB directory only the expected filename is kept.
        boot.start();

        assertFalse(older.exists());
        assertFalse(old.exists());
        assertTrue(newest.exists());
        assertTrue(other.exists());
        assertTrue(obb.exists());
        assertFalse(stale.exists());

        // setup resumes GartavioActivity, which takes the URI and logs it; the null that follows
        // shows the URI can be taken only once.
        Robolectric.buildActivity(GartavioActivity.class).setup();
        assertTrue(ShadowLog.getLogsForTag("GartavioActivity").get(0).msg.endsWith(uri.toString()));
        assertNull(app.maybeTakeUri());
    }

    @Test
    public void refusedLicenceOpensTheLicensingPageAndFinishes() {
        BootActivity boot = Robolectric.buildActivity(BootActivity.class).setup().get();
        // Idling delivers the licence reply; on a refusal the screen opens a view intent whose
        // data names the package, and then finishes.
        shadowOf(Looper.getMainLooper()).idle();

        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertTrue(page.getDataString().contains(app.getPackageName()));
        assertTrue(boot.isFinishing());
    }

    @Test
    public void licenceResultAfterOnPauseOnlyFinishes() {
        BootActivity boot = Robolectric.buildActivity(BootActivity.class).create().start().get();
        // Called directly, so that the server's reply is still on its way when the screen pauses.
        boot.onResume();
        // Pausing before the looper runs means the reply lands after onPause, when nothing may be
        // started any more.
        boot.onPause();
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(boot.isFinishing());
    }

    /** Runs the launch decision behind the licence check, with an OBB of the given length. */
    private String launchWithObb(long length) throws Exception {
        // Stopping at start skips onResume and so its licence check; startTheGame is private and
        // is called by reflection.
        BootActivity boot = Robolectric.buildActivity(BootActivity.class).create().start().get();
        File obb = file(app.getObbDir(), Obb.filename(boot), length, 1000000);
        ReflectionHelpers.callInstanceMethod(boot, "startTheGame");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(boot.isFinishing());
        // The file is kept only when its length matches; with 1048576 expected, a 1048575-byte OBB
        // is deleted.
        assertEquals(length == Obb.size(boot), obb.exists());
        // Returns the class of the activity that the decision started.
        return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void launchDecisionStartsTheGameOnlyWithAnObbOfTheExpectedSize() throws Exception {
        // One byte short of obbSize is enough to send the player to the download screen.
        assertEquals(GartavioActivity.class.getName(), launchWithObb(app.obbSize()));
        assertEquals(PlayStoreDownloadActivity.class.getName(), launchWithObb(app.obbSize() - 1));
    }
}
