/*
 * Checks AppActivity's GCM registration at launch. The id it gets is sent to LocalServer's
 * /redirector/register, and the server's reply decides what ends up in the "AppActivity"
 * preferences. Each test starts and stops its own LocalServer. launch waits for the registration
 * task when one was started, and nextRegister skips requests to other paths. A stored id is tied
 * to a version code: a matching one means no new task is started, while a different one makes the
 * app register again.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppActivityPushTest {
    private LocalServer server;

    @Before
    public void start() throws Exception {
        server = new LocalServer();
    }

    @After
    public void stop() {
        // server stays null when the LocalServer constructor threw, and then close is skipped.
        if (server != null) server.close();
    }

    /** Launches AppActivity and waits for its GCM registration, if it started one. */
    private AppActivity launch() throws Exception {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        // A null task means the launch started no registration.
        if (activity.mAsyncGcmTask != null) {
            // Waiting up to ten seconds on the task ensures the preferences and the server's
            // request are in place before any assertion.
            activity.mAsyncGcmTask.get(10, TimeUnit.SECONDS);
        }
        return activity;
    }

    /** The path and query of the next request to the push server's register. */
    private String nextRegister() throws InterruptedException {
        // Each take waits up to ten seconds, so null comes back once no matching request arrives
        // in that time.
        for (LocalServer.Request r = server.take(); r != null; r = server.take()) {
            if (r.uri.startsWith("/redirector/register?")) {
                return r.uri;
            }
        }
        return null;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("AppActivity", Context.MODE_PRIVATE);
    }

    @Test
    public void launchRegistersWithTheServerOnceAndStoresTheIdWithTheVersionCode() throws Exception {
        // Answering "1" makes the app keep the id it registered.
        server.answer("/redirector/register", "1");
        AppActivity activity = launch();
        String regId = prefs(activity).getString(AppActivity.PREFS_GCM_REG_ID, "");
        assertFalse(regId.isEmpty());
        assertEquals("/redirector/register?regId=" + regId, nextRegister());
        assertEquals(1, prefs(activity).getInt(AppActivity.PREFS_GCM_VERSION_CODE, 0));

        // A second launch finds the stored id and version code current, so it starts no task and
        // the id is unchanged.
        assertNull(launch().mAsyncGcmTask);
        assertEquals(regId, prefs(activity).getString(AppActivity.PREFS_GCM_REG_ID, ""));
    }

    @Test
    public void refusedRegistrationUnregistersAndStoresNothing() throws Exception {
        // Answering "0" means the request is still made, but nothing is kept in either preference
        // file.
        server.answer("/redirector/register", "0");
        AppActivity activity = launch();
        assertNotNull(nextRegister());
        assertFalse(prefs(activity).contains(AppActivity.PREFS_GCM_REG_ID));
        // the GCM stand-in keeps the id it handed out until unregister
        assertFalse(activity.getSharedPreferences("com.google.android.gms.gcm", 0).contains("registration_id"));
    }

    @Test
    public void idStoredForAnotherVersionCodeIsRegisteredAgain() throws Exception {
        server.answer("/redirector/register", "1");
        // commit writes the values synchronously, before launch reads them.
        prefs(RuntimeEnvironment.getApplication()).edit().putString(AppActivity.PREFS_GCM_REG_ID, "old").putInt(AppActivity.PREFS_GCM_VERSION_CODE, 0).commit();
        AppActivity activity = launch();
        String regId = prefs(activity).getString(AppActivity.PREFS_GCM_REG_ID, "");
        assertEquals("/redirector/register?regId=" + regId, nextRegister());
        assertEquals(1, prefs(activity).getInt(AppActivity.PREFS_GCM_VERSION_CODE, 0));
    }
}
