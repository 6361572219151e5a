/*
 * Runs the whole app under Robolectric as a JUnit test and prints a trace of what it does. Each
 * pass builds one activity through setup, starts any services it asked for, then takes the first
 * started intent aimed at this package as the next screen; intents aimed elsewhere are only
 * printed. When no such intent is left, it prints the log, the finished screens and the visible
 * texts of the last screen. startServices and boundService are public so that other tests can
 * drive the app's services the same way.
 */
package com.gartavio.sorcery3;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/**
 * The start: Android is the host, and Robolectric stands for it. Launches the manifest's launcher
 * activity as a phone would (-Duri=... as the launch intent's data, -Dstorage=DIR whose files/ and
 * obb/ are put on the device first), follows what the app starts, and prints what happened.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Shared storage is added before copying, so that getObbDir points to a directory on it.
        ShadowEnvironment.addExternalDir("sdcard");
        String storage = System.getProperty("storage");
        // An empty property counts as unset, just like a missing one.
        if (storage != null && !storage.isEmpty()) {
            copy(new File(storage, "files"), app.getFilesDir());
            copy(new File(storage, "obb"), app.getObbDir());
        }

        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        String uri = System.getProperty("uri");
        if (uri != null && !uri.isEmpty()) {
            intent.setData(Uri.parse(uri));
        }
        List<Activity> screens = new ArrayList<>();
        // Loops while some screen started another activity of this app.
        while (intent != null) {
            System.out.println("== started activity " + intent.getComponent().getShortClassName());
            screens.add(Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup().get());
            startServices();
            intent = null;
            // The intent == null test comes first, so no more intents are taken once one is
            // chosen; later ones stay queued for the next pass.
            for (Intent next; intent == null && (next = shadowOf(app).getNextStartedActivity()) != null; ) {
                // Intents without a component count as outside, whatever they would resolve to.
                if (next.getComponent() != null && app.getPackageName().equals(next.getComponent().getPackageName())) {
                    intent = next;
                } else {
                    System.out.println("== outside intent: " + next.getAction() + " " + next.getData());
                }
            }
        }

        System.out.println("== log");
        // ShadowLog holds every log call made during this run, in order.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            System.out.println(item.tag + ": " + item.msg + (item.throwable == null ? "" : " (" + item.throwable + ")"));
        }
        // Lists the screens that called finish, in the order they were opened.
        for (Activity screen : screens) {
            if (screen.isFinishing()) {
                System.out.println("== finished " + screen.getLocalClassName());
            }
        }
        // screens holds at least the launcher screen, since the loop always runs once with the
        // launch intent.
        System.out.println("== last screen: " + screens.get(screens.size() - 1).getLocalClassName());
        printTexts(screens.get(screens.size() - 1).getWindow().getDecorView());
    }

    /**
     * Like Android, gives each service that the app started its start command: to the instance
     * that a bind already created, else to a new one. Then runs the main looper.
     */
    public static void startServices() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Drains the queue of started services one by one; every start command gets flags 0 and
        // startId 1.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            System.out.println("== started service " + intent.getComponent().getShortClassName());
            Service service = boundService(intent.getComponent());
            // Reusing the bound instance keeps one service per component, so the screen's
            // connection and the start command share its state.
            if (service == null) {
                service = Robolectric.buildService(Class.forName(intent.getComponent().getClassName())
                        .asSubclass(Service.class), intent).create().get();
            }
            service.onStartCommand(intent, 0, 1);
        }
        // Idling delivers the messages that the services posted, such as state reports to their
        // clients.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The instance that Robolectric created for a bind (robolectric.bindRealServices), or null. */
    public static Service boundService(ComponentName component) {
        // Walks private Robolectric fields down to the record of each bound service; a rename of
        // any of them makes getField fail here.
        Object bound = ReflectionHelpers.getField(
                Shadow.extract(ShadowInstrumentation.getInstrumentation()), "realBoundServices");
        Object record = ((Map<?, ?>) ReflectionHelpers.getField(bound, "records")).get(component);
        return record == null ? null : (Service) ReflectionHelpers.getField(record, "service");
    }

    private static void copy(File from, File to) throws Exception {
        // listFiles gives null when the source directory is missing, and then nothing is copied
        // and the target is not created.
        File[] files = from.listFiles();
        if (files == null) {
            return;
        }
        to.mkdirs();
        for (File f : files) {
            File target = new File(to, f.getName());
            // Without a replace option, Files.copy throws if the target already exists; a
            // subdirectory is copied as an empty directory.
            Files.copy(f.toPath(), target.toPath());
            // The modification time is carried over because BootActivity's housekeeping keeps
            // files by age.
            target.setLastModified(f.lastModified());
        }
    }

    private static void printTexts(View view) {
        // A hidden view hides its whole subtree, so a visible child of a hidden parent is not
        // printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            // Button extends TextView, so it is labelled here rather than caught by a separate
            // branch.
            System.out.println((view instanceof Button ? "button: " : "text: ") + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
