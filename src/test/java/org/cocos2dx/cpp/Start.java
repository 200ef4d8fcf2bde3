/*
 * Launches AppActivity with LocalServer answering "1" on every path, a fixed ANDROID_ID and the
 * billing service bound. It waits up to ten seconds for the first request to reach the game
 * server, then idles the main looper. The test then prints the decor view tree, each activity and
 * service started on the application, each request the server got, and the Noah and Kamcord state.
 * Nothing is asserted, so the run only fails if something throws.
 */
package org.cocos2dx.cpp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;

import com.kamcord.android.Kamcord;

import jp.noahapps.sdk.Noah;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: launches AppActivity through MainApplication as Android does, with the local game
 * server up, and prints what the window holds and what the launch started. Run by README's start
 * command; the default test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void launch() throws Exception {
        // The "/" prefix matches every path, so every request is answered "1".
        try (LocalServer server = new LocalServer().answer("/", "1")) {
            Application app = RuntimeEnvironment.getApplication();
            Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
            AppActivityBillingTest.bindPlay();
            System.out.println("application: " + app.getClass().getName());
            AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
            // take waits up to ten seconds and returns null when no request came, in which case
            // the request loop below prints nothing.
            LocalServer.Request request = server.take();
            shadowOf(Looper.getMainLooper()).idle();

            System.out.println("window of " + activity.getClass().getName() + ":");
            print(activity.getWindow().getDecorView(), "  ");
            // Each intent returned is removed from the queue, so the loop ends once the queue is
            // empty.
            for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
                System.out.println("started activity: " + i.getAction() + " " + i.getDataString());
            }
            for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
                System.out.println("started service: " + i);
            }
            // Starts with the request already taken, then drains the rest without waiting.
            for (; request != null; request = server.poll()) {
                System.out.println("game server got: " + request.method + " " + request.uri);
            }
            System.out.println("Noah connected: " + Noah.isConnect() + ", GUID: " + Noah.getGUID());
            System.out.println("Kamcord enabled: " + activity.getIsKamcordEnabled());
        }
    }

    private static void print(View view, String indent) {
        String id = "";
        // Views without an id print only their class name. Ids not found among the resources print
        // in hex.
        if (view.getId() != View.NO_ID) {
            try {
                id = " @id/" + view.getResources().getResourceEntryName(view.getId());
            } catch (Resources.NotFoundException e) {
                id = " #" + Integer.toHexString(view.getId());
            }
        }
        System.out.println(indent + view.getClass().getName() + id);
        // Each level of children is printed two spaces deeper than its parent.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
