/*
 * Reads the launch intent from the package manager, builds that activity through create, start and
 * resume, and prints the views a user would see. If setup throws, it prints the exception with
 * only the frames from the app's own packages, then installs BehindModelCheck's injectors and
 * builds the same activity again.
 */
package com.syviza.teleport;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The host's part, as Android would do it: starts the app and the launcher named in the manifest
 * and prints what a user would see, or what stops it (README: mvn test -Dtest=StartApp).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        TeleportApp app = (TeleportApp) RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        System.out.println("Starting " + launcher.getSimpleName());
        try {
            show(Robolectric.buildActivity(launcher, launch).setup().get());
            // A successful first start skips the second attempt.
            return;
        } catch (RuntimeException refused) {
            System.out.println("It stopped: " + refused);
            for (StackTraceElement frame : refused.getStackTrace()) {
                // Library and framework frames are dropped so that only the app's own calls
                // remain.
                if (frame.getClassName().startsWith("com.syviza")) {
                    System.out.println("    at " + frame);
                }
            }
        }
        System.out.println("Behind the model check (README), the same screen shows:");
        BehindModelCheck.install(app);
        // This second attempt reuses the same launcher class and intent.
        show(Robolectric.buildActivity(launcher, launch).setup().get());
    }

    private static void show(Activity activity) {
        System.out.println(activity.getTitle() + ": " + activity.getClass().getSimpleName());
        print(activity.findViewById(android.R.id.content), "  ");
    }

    private static void print(View view, String indent) {
        // A hidden view is skipped together with its whole subtree.
        if (!view.isShown()) {
            return;
        }
        // A group with children is printed only if it has a label, while leaves are always
        // printed. Children keep the same indent, so the output is a flat list. For example, a
        // layout holding a TextView showing "Hi" prints only TextView "Hi".
        boolean group = view instanceof ViewGroup && ((ViewGroup) view).getChildCount() > 0;
        // TextViews show their text in quotes; other views show their content description in
        // brackets, or nothing.
        String label = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\""
                : view.getContentDescription() != null ? " [" + view.getContentDescription() + "]" : "";
        if (!group || !label.isEmpty()) {
            System.out.println(indent + view.getClass().getSimpleName() + label + (view.hasOnClickListeners() ? " (tap)" : ""));
        }
        for (int i = 0; group && i < ((ViewGroup) view).getChildCount(); i++) {
            print(((ViewGroup) view).getChildAt(i), indent);
        }
    }
}
