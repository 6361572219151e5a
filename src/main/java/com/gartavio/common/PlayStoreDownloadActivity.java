/*
 * Shows a full-screen download screen for the game's expansion files and drives it from the
 * downloader service's callbacks. onCreate builds the views and a client stub, and onStart
 * connects the stub and asks the downloader library to start PlayStoreDownloadService if needed;
 * when nothing needs fetching it jumps straight to the completed state. After onServiceConnected
 * registers this client, the service reports through onDownloadStateChanged, which picks the
 * label, progress style and up to two button texts, and through onDownloadProgress, which moves
 * the bar. A button's text is also its action: onButtonPressed matches it against the same strings
 * to pause, continue, open settings, allow cellular data or start the boot activity.
 */
package com.gartavio.common;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Messenger;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.IStub;

import unnamed._u6e8u6e6u6e4;

/**
 * Manages the progress of an expansion file download and shows this to the user.
 *
 * More to the point:
 *
 * - requests that PlayStoreDownloadService starts the download (if required)
 * - starts the main game when the download is complete
 * - shows the app logo and progress UI
 * - the UI changes depending on the download state
 *
 * */

public class PlayStoreDownloadActivity extends Activity implements IDownloaderClient {

    /**
     * Button texts double as action keys, because onButtonPressed dispatches on the button's
     * current text, so changing one of these strings also changes which branch matches.
     */
    static final String ACTION_BOOT = "Let's go!";
    static final String ACTION_USE_MOBILE = "Use mobile data";

    static final String ACTION_PAUSE = "Pause";
    static final String ACTION_RESUME = "Resume";
    static final String ACTION_RETRY = "Retry";

    static final String ACTION_WIFI = "Wi-Fi settings";
    static final String ACTION_NETWORK = "Network settings";
    static final String ACTION_STORAGE = "Storage settings";

    private static final String TAG = "PlayStoreDownloadActivity";

    private ProgressBar progress;
    private TextView label;
    private ImageView logo;
    private Button button1, button2;

    /**
     * Stays null until onServiceConnected runs, so the pause, continue and cellular branches of
     * onButtonPressed depend on that callback having arrived.
     */
    private IDownloaderService mRemoteService;
    /**
     * Created in onCreate, connected in onStart and disconnected in onStop, so service callbacks
     * reach this activity only while it is started.
     */
    private IStub mDownloaderClientStub;

    /** This is the user interface for our download. */
    private void initializeDownloadUI() {
        Rect rect = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        // The screen counts as landscape only when the visible frame is strictly wider than it is
        // tall, and only the button row's orientation depends on this.
        boolean landscape = rect.width() > rect.height();

        int minLogoSize = 200;
        int maxLogoSize = 320;
        // For a 1080 px wide frame this gives (1080 - 320) / 4 = 190 px of side padding, and
        // frames no wider than 320 px get no margin at all.
        int fixedMargin = (rect.width() > maxLogoSize ? ((rect.width() - maxLogoSize) / 4) : 0);
        int fixedSpacing = dp2px(20);

        logo = new ImageView(this);
        logo.setImageResource(GartavioApplication.get(this).logo());
        logo.setAdjustViewBounds(true);
        // For a 1080 px width the cap is 200 + 760 / 3 = 453 px, and below 320 px the negative
        // term truncates toward zero, so a 300 px width gives 200 - 6 = 194.
        logo.setMaxWidth(minLogoSize + (rect.width() - maxLogoSize) / 3);
        logo.setMaxHeight(minLogoSize + (rect.height() - maxLogoSize) / 3);

        progress = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);

        label = new TextView(this);
        label.setSingleLine(false);
        label.setMinLines(3);
        label.setMaxLines(3);
        // Fixing the label at exactly three lines keeps the layout from jumping when state texts
        // of different lengths replace each other.
        label.setLines(3);
        label.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        label.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);

        LinearLayout buttonWidget = new LinearLayout(this);
        buttonWidget.setOrientation(landscape ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
        buttonWidget.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        button1 = newButton();
        button2 = newButton();

        buttonWidget.addView(button1);
        buttonWidget.addView(button2);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        layout.addView(logo);
        layout.addView(progress);
        layout.addView(label);
        layout.addView(buttonWidget);

        logo.setPadding(fixedMargin, 0, fixedMargin, fixedSpacing);
        progress.setPadding(fixedMargin, 0, fixedMargin, fixedSpacing);
        label.setPadding(0, 0, 0, fixedSpacing / 2);
        buttonWidget.setPadding(fixedMargin, 0, fixedMargin, 0);

        // INVISIBLE keeps the bar's and first button's space reserved, while GONE drops the second
        // button from the layout until a state needs it.
        progress.setVisibility(View.INVISIBLE);
        button1.setVisibility(View.INVISIBLE);
        button2.setVisibility(View.GONE);

        // Display content
        setContentView(layout);
    }

    /**
     * Converts density-independent pixels to physical pixels with the default display's metrics,
     * so 20 dp becomes 40 px on a display with density 2.0.
     */
    int dp2px(int dp) {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
    }

    Button newButton() {
        final Button button = new Button(this);
        // The listener captures this exact button, so onButtonPressed reads the text of whichever
        // button was tapped.
        button.setOnClickListener(new View.OnClickListener() { public void onClick(View v) { onButtonPressed(button); } });
        return button;
    }

    void onButtonPressed(Button button) {
        // Disabling first blocks repeated taps, and onDownloadStateChanged enables the button
        // again whenever it assigns it a new text.
        button.setEnabled(false);
        String action = button.getText().toString();
        if (action.equals(ACTION_BOOT)) {
            reboot();
        } else if (action.equals(_u6e8u6e6u6e4._۟ۦۥ(1027))) {
            reboot();
        } else if (action.equals(_u6e8u6e6u6e4._۟ۦۥ(1028))) {
            // The downloading and connecting states show this same text, so tapping it during a
            // download asks the service to pause.
            mRemoteService.requestPauseDownload();
        } else if (action.equals(_u6e8u6e6u6e4._۟ۦۥ(1029))) {
            // The paused-by-request state shows this text, so it resumes a download the user
            // paused.
            mRemoteService.requestContinueDownload();
        } else if (action.equals(ACTION_WIFI)) {
            Intent i = new Intent(_u6e8u6e6u6e4._۟ۦۥ(1030));
            // NEW_TASK starts the settings screen in its own task rather than on top of this
            // activity.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
        } else if (action.equals(_u6e8u6e6u6e4._۟ۦۥ(1031))) {
            Intent i = new Intent(_u6e8u6e6u6e4._۟ۦۥ(1032));
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
        } else if (action.equals(_u6e8u6e6u6e4._۟ۦۥ(1033))) {
            Intent i = new Intent(_u6e8u6e6u6e4._۟ۦۥ(1034));
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
        } else if (action.equals(_u6e8u6e6u6e4._۟ۦۥ(1035))) {
            // The cellular flag is set before the continue request so the resumed download is
            // already allowed to use mobile data.
            mRemoteService.setDownloadFlags(IDownloaderService.FLAGS_DOWNLOAD_OVER_CELLULAR);
            mRemoteService.requestContinueDownload();
        } else {
            // Any text that no branch matches crashes the activity here rather than being ignored.
            throw new RuntimeException("Unknown button action: " + action);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The views must exist before the stub is created, because every later callback writes to
        // them.
        initializeDownloadUI();
        mDownloaderClientStub = DownloaderClientMarshaller.CreateStub(this, PlayStoreDownloadService.class);
    }

    /** A download state is comprised of a state code and an optional value for the overall progress. */

    @Override
    public void onDownloadProgress(DownloadProgressInfo progressInfo) {
        // Shifting both values right by 8 divides them by 256 before the int casts, so a total of
        // 1073741824 bytes becomes 4194304 and totals past the int range still fit the bar while
        // their ratio stays nearly the same.
        long numerator = progressInfo.mOverallProgress >> 8;  // TODO: Why the >> 8?
        long denominator = progressInfo.mOverallTotal >> 8;
        progress.setMax((int)denominator);
        progress.setProgress((int)numerator);
    }

    @Override
    public void onDownloadStateChanged(int newState) {
        // Starts from the library's text resource for the state code, so states whose case keeps
        // this value still get a readable label.
        String labelValue = getResources().getText(Helpers.getDownloaderStringResourceIDFromState(newState)) + _u6e8u6e6u6e4._۟ۦۥ(670);
        String progressValue = "";
        String statusMessage = "Download state: " + labelValue + " (" + newState + ")";
        Log.i(_u6e8u6e6u6e4._۟ۦۥ(1036), statusMessage);

        boolean showProgress = true, indeterminate = false;
        String button1Value = null, button2Value = null;

        switch (newState) {

            case IDownloaderClient.STATE_IDLE:
            case IDownloaderClient.STATE_FETCHING_URL:
            case IDownloaderClient.STATE_CONNECTING:
                // Falls through, so these early states share the downloading label, progress text
                // and button, but with an indeterminate bar.
                indeterminate = true;
                // fall through
            case IDownloaderClient.STATE_DOWNLOADING:
            case IDownloaderClient.STATE_PAUSED_NETWORK_UNAVAILABLE:
            case IDownloaderClient.STATE_PAUSED_ROAMING:
                labelValue = _u6e8u6e6u6e4._۟ۦۥ(1038);
                progressValue = _u6e8u6e6u6e4._۟ۦۥ(1039);
                button1Value = _u6e8u6e6u6e4._۟ۦۥ(1028);
                break;

            case IDownloaderClient.STATE_COMPLETED:
                labelValue = "Download complete!";
                // The bar is forced full because this state is also entered directly from onStart,
                // where no progress callback has set its range.
                progress.setMax(100);
                progress.setProgress(100);
                button1Value = ACTION_BOOT;
                break;

            case IDownloaderClient.STATE_PAUSED_BY_REQUEST:
                button1Value = _u6e8u6e6u6e4._۟ۦۥ(1029);
                break;

            case IDownloaderClient.STATE_PAUSED_WIFI_DISABLED_NEED_CELLULAR_PERMISSION:
                button1Value = _u6e8u6e6u6e4._۟ۦۥ(1035);
                button2Value = ACTION_WIFI;
                break;

            case IDownloaderClient.STATE_PAUSED_NEED_CELLULAR_PERMISSION:
                button1Value = _u6e8u6e6u6e4._۟ۦۥ(1035);
                break;

            case IDownloaderClient.STATE_PAUSED_WIFI_DISABLED:
            case IDownloaderClient.STATE_PAUSED_NEED_WIFI:
                button1Value = ACTION_WIFI;
                break;

            case IDownloaderClient.STATE_PAUSED_SDCARD_UNAVAILABLE:
            case IDownloaderClient.STATE_FAILED_SDCARD_FULL:
                button1Value = _u6e8u6e6u6e4._۟ۦۥ(1033);
                break;

            case IDownloaderClient.STATE_FAILED_UNLICENSED:
            case IDownloaderClient.STATE_FAILED_CANCELED:
                // These states hide the bar and show no button, leaving the library's state text
                // as the only thing on screen.
                showProgress = false;
                break;

            case IDownloaderClient.STATE_FAILED_FETCHING_URL:
                labelValue = _u6e8u6e6u6e4._۟ۦۥ(1037);
                showProgress = false;
                button1Value = _u6e8u6e6u6e4._۟ۦۥ(1027);
                break;

            case IDownloaderClient.STATE_FAILED:
                labelValue = "Sorry, an unknown problem occurred!";
                showProgress = false;
                button1Value = _u6e8u6e6u6e4._۟ۦۥ(1027);
                break;

            default:
                // Unlisted states keep the library label, show a moving bar and hide both buttons.
                indeterminate = true;
                break;
        }

        progress.setIndeterminate(indeterminate);
        progress.setVisibility(showProgress ? View.VISIBLE : View.INVISIBLE);

        if (labelValue == null) {
            label.setVisibility(View.INVISIBLE);
        } else {
            label.setVisibility(View.VISIBLE);
            // The label, a system property named by _u6e8u6e6u6e4._۟ۦۥ(1040) and the progress text
            // are joined into one string for the three-line label.
            label.setText(labelValue + System.getProperty(_u6e8u6e6u6e4._۟ۦۥ(1040)) + progressValue);
        }

        if (button1Value == null) {
            // INVISIBLE keeps the first button's space so the layout stays steady, whereas the
            // second button below collapses with GONE.
            button1.setVisibility(View.INVISIBLE);
        } else {
            button1.setVisibility(View.VISIBLE);
            button1.setText(button1Value);
            // Re-enabling is needed because onButtonPressed disabled this button when it was last
            // tapped.
            button1.setEnabled(true);
        }
        if (button2Value == null) {
            button2.setVisibility(View.GONE);
        } else {
            button2.setVisibility(View.VISIBLE);
            button2.setText(button2Value);
            button2.setEnabled(true);
        }
    }

    @Override
    public void onServiceConnected(Messenger m) {
        mRemoteService = DownloaderServiceMarshaller.CreateProxy(m);
        // Passing this client's messenger to the service is what makes it send state and progress
        // callbacks to this activity.
        mRemoteService.onClientUpdated(mDownloaderClientStub.getMessenger());
    }

    @Override
    protected void onStart() {
        if (null != mDownloaderClientStub) { mDownloaderClientStub.connect(this); }

        try {
            // Build an Intent to start this activity from the Notification
            Intent launchIntent = getIntent();
            Intent intentToLaunchThisActivityFromNotification = new Intent(this, getClass());
            intentToLaunchThisActivityFromNotification.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // Copying the launch intent's action and categories lets the notification reopen this
            // activity the same way it was first started.
            intentToLaunchThisActivityFromNotification.setAction(launchIntent.getAction());
            if (launchIntent.getCategories() != null) {
                for (String category : launchIntent.getCategories()) {
                    intentToLaunchThisActivityFromNotification.addCategory(category);
                }
            }

            // Build PendingIntent used to open this activity from Notification
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intentToLaunchThisActivityFromNotification, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            // Request to start the download
            int startResult = DownloaderClientMarshaller.startDownloadServiceIfRequired(this, pendingIntent, PlayStoreDownloadService.class);
            Log.i(TAG, "startDownloadServiceIfRequired result: " + startResult);

            // A result of 0 means the library found no download needed, so the completed UI and
            // its boot button appear at once.
            if(startResult==0) { // No download required, skip to the next screen
                onDownloadStateChanged(IDownloaderClient.STATE_COMPLETED);
            }

        } catch (PackageManager.NameNotFoundException e) {
            // A missing package name is turned into an unchecked exception, which ends the
            // activity instead of leaving a half-started screen.
            throw new RuntimeException(e);
        }

        super.onStart();
    }

    @Override
    protected void onStop() {
        // Pairs with the connect in onStart so the stub is not left bound while the activity is
        // stopped.
        if (null != mDownloaderClientStub) { mDownloaderClientStub.disconnect(this); }
        super.onStop();
    }

    void reboot() {
        Intent i = new Intent(this, GartavioApplication.get(this).bootActivity());
        startActivity(i);
        // Finishing removes this screen from the back stack, so pressing back in the game does not
        // return to the downloader.
        finish();
    }
}
