/*
 * Drives the app by hand under Robolectric. It builds an intent for the launcher or for a named
 * activity, adds extras from a system property, and starts activities one after another by
 * following each one's next started intent. At the end it prints the visible texts and writes a
 * screenshot. launch() turns an intent's component name into an activity class, sets the activity
 * up and drains the main looper, so every hop leaves the new screen laid out with its pending
 * main-thread work run.
 */
package com.tormedex;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.tormedex.standin.StandInServer;
import com.tormedex.testutil.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Not a test: starts the app for a person. TestAppContext has started the server stand-in and
 * pointed the app at it; this launches the launcher activity, follows the activities it opens,
 * prints the texts on screen and saves a screenshot. Not matched by surefire's default includes.
 * Run:
 *   mvn -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 * Optional: -Dstart.activity=com.tormedex.activity.Main2Activity -Dstart.extras=selectTab=1
 *           -Dstart.png=target/x.png
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        System.out.println("=== server stand-in at " + StandInServer.shared().url() + " ===");
        String name = System.getProperty("start.activity");
        Intent intent;
        if (name == null || name.isEmpty()) {
            intent = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        } else {
            intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), name);
        }
        String extras = System.getProperty("start.extras", "");
        // The property is split on commas and each pair on its first '='. selectTab=1 becomes the
        // int extra 1, and name=abc becomes the string extra abc. A pair with no '=' (eq -1) or
        // starting with one (eq 0) is skipped, as is the single empty piece an empty property
        // gives.
        for (String pair : extras.split(",")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                String value = pair.substring(eq + 1);
                if (value.matches("-?\\d+")) {
                    intent.putExtra(pair.substring(0, eq), Integer.parseInt(value));
                } else {
                    intent.putExtra(pair.substring(0, eq), value);
                }
            }
        }
        Activity activity = launch(intent);
        // Follows at most five hops. Each hop moves the main looper's clock on two seconds, so
        // delayed posts such as a timed start of the next screen fire before the next started
        // intent is read. A null intent ends the chain early.
        for (int hops = 0; hops < 5; hops++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next == null) {
                break;
            }
            activity = launch(next);
        }
        // The real-time sleeps give background threads four seconds in all, and each idle runs
        // whatever they posted back.
        for (int i = 0; i < 8; i++) { // background work (account, books) reports back to the main thread
            Thread.sleep(500);
            shadowOf(Looper.getMainLooper()).idle();
        }

        System.out.println("=== on screen: " + activity.getClass().getName() + " ===");
        for (String line : Screens.visibleTexts(activity.getWindow().getDecorView())) {
            System.out.println("  " + line);
        }
        File png = Screens.saveScreenshot(activity, new File(System.getProperty("start.png", "target/start.png")));
        System.out.println("=== screenshot: " + png.getAbsolutePath() + " ===");
    }

    private static Activity launch(Intent intent) throws ClassNotFoundException {
        System.out.println("=== started " + intent.getComponent().getClassName() + " ===");
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }
}
