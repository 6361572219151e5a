/*
 * Robolectric tests of the download screen against the downloader classes under stubs. The screen
 * is set up, then Launch.startServices gives its bound PlayStoreDownloadService a start command;
 * the resulting licence reply leaves the screen in the unlicensed state before each test. The
 * tests then feed states straight to onDownloadStateChanged and check captions, visibility,
 * progress scaling and which activity or service call a button press leads to. Views are found by
 * their position in the layout, so reordering the layout breaks these tests.
 */
package com.gartavio.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gartavio.sorcery3.Launch;
import com.gartavio.sorcery3.R;
import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import unnamed._u6e8u6e6u6e4;

@RunWith(RobolectricTestRunner.class)
public class PlayStoreDownloadActivityTest {
    /**
     * Filled in afresh by open before each test.
     */
    private PlayStoreDownloadActivity screen;
    private ProgressBar progress;
    private TextView label;
    private Button button1, button2;

    /** Opens the screen as the app does; its service is started and bound as Android would. */
    @Before
    public void open() throws Exception {
        screen = Robolectric.buildActivity(PlayStoreDownloadActivity.class).setup().get();
        // The screen bound the service during setup; this start command makes it ask the licence
        // server, and the idle at its end brings the refused state back to the screen.
        Launch.startServices();
        // The content view's first child is the screen's layout: child 1 is the progress bar,
        // child 2 the label, and child 3 a row holding both buttons.
        ViewGroup layout = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        progress = (ProgressBar) layout.getChildAt(1);
        label = (TextView) layout.getChildAt(2);
        button1 = (Button) ((ViewGroup) layout.getChildAt(3)).getChildAt(0);
        button2 = (Button) ((ViewGroup) layout.getChildAt(3)).getChildAt(1);
    }

    private void press(Button button) {
        button.performClick();
        // Idling delivers the messages that a click sends to the service and the service's reply,
        // before anything is asserted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String startedAction() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction();
    }

    @Test
    public void opensAndShowsTheServicesUnlicensedState() {
        // With the unlicensed state the progress bar and first button are hidden but keep their
        // space, while the second button takes none.
        assertTrue(label.getText().toString().startsWith(screen.getString(R.string.state_failed_unlicensed)));
        assertEquals(View.INVISIBLE, progress.getVisibility());
        assertEquals(View.INVISIBLE, button1.getVisibility());
        assertEquals(View.GONE, button2.getVisibility());
    }

    @Test
    public void pauseAndResumeReachTheService() {
        screen.onDownloadStateChanged(IDownloaderClient.STATE_DOWNLOADING);
        assertEquals(View.VISIBLE, progress.getVisibility());
        // The first press sends a pause request, and the service's STATE_PAUSED_BY_REQUEST reply
        // changes the caption; the second press makes the service ask the licence server again,
        // and the refusal brings the unlicensed text back.
        assertEquals(_u6e8u6e6u6e4._۟ۦۥ(1028), button1.getText().toString());
        press(button1);
        assertEquals(_u6e8u6e6u6e4._۟ۦۥ(1029), button1.getText().toString());
        press(button1);
        assertTrue(label.getText().toString().startsWith(screen.getString(R.string.state_failed_unlicensed)));
    }

    @Test
    public void bootAndRetryOpenTheBootScreenAgain() {
        // For both a finished and a failed download, the first button starts BootActivity again
        // and closes this screen.
        for (int state : new int[] {IDownloaderClient.STATE_COMPLETED, IDownloaderClient.STATE_FAILED}) {
            screen.onDownloadStateChanged(state);
            press(button1);
            assertEquals(new ComponentName(screen, BootActivity.class),
                    shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent());
            assertTrue(screen.isFinishing());
        }
    }

    @Test
    public void settingsCaptionsOpenTheirSettingsScreens() {
        // In this state the second button carries the ACTION_WIFI caption, and pressing it starts
        // an outside settings intent.
        screen.onDownloadStateChanged(IDownloaderClient.STATE_PAUSED_WIFI_DISABLED_NEED_CELLULAR_PERMISSION);
        assertEquals(PlayStoreDownloadActivity.ACTION_WIFI, button2.getText().toString());
        press(button2);
        assertEquals(_u6e8u6e6u6e4._۟ۦۥ(1030), startedAction());
        screen.onDownloadStateChanged(IDownloaderClient.STATE_FAILED_SDCARD_FULL);
        press(button1);
        assertEquals(_u6e8u6e6u6e4._۟ۦۥ(1034), startedAction());
        // Setting the caption by hand shows that a press is dispatched by the button's current
        // text, not by the last state.
        button1.setText(_u6e8u6e6u6e4._۟ۦۥ(1031));
        press(button1);
        assertEquals(_u6e8u6e6u6e4._۟ۦۥ(1032), startedAction());
    }

    @Test
    public void mobileDataSetsTheCellularFlagAndContinues() {
        // The first button sends the over-cellular flag to the service and asks it to continue, so
        // the licence refusal shows again.
        screen.onDownloadStateChanged(IDownloaderClient.STATE_PAUSED_NEED_CELLULAR_PERMISSION);
        press(button1);
        // The flag is read from the service instance that the bind created, since that is the one
        // the screen's messages reach.
        Object service = Launch.boundService(new ComponentName(screen, PlayStoreDownloadService.class));
        assertEquals(IDownloaderService.FLAGS_DOWNLOAD_OVER_CELLULAR, (int) ReflectionHelpers.getField(service, "mFlags"));
        assertTrue(label.getText().toString().startsWith(screen.getString(R.string.state_failed_unlicensed)));
    }

    @Test
    public void progressIsScaledDownByEightBits() {
        DownloadProgressInfo info = new DownloadProgressInfo();
        info.mOverallTotal = 1000000000L;
        info.mOverallProgress = 500000000L;
        screen.onDownloadProgress(info);
        assertEquals(3906250, progress.getMax());
        assertEquals(1953125, progress.getProgress());
    }
}
