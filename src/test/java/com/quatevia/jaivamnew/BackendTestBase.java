/*
 * Base for Robolectric tests that drive the real screens against a local BackendServer. Before
 * each test a fresh server loaded from the seed file starts on a free port, and the backend
 * property points AppController's URL rewriting at it; after each test, queued requests are
 * cancelled, the server is stopped and the property cleared. Helpers store a session from the
 * server's login reply, query the server directly, idle the main looper until Volley's replies
 * land, record queued URLs and open a screen offline before retrying.
 */
package com.quatevia.jaivamnew;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.android.volley.Request;
import com.android.volley.RequestQueue;

import server.BackendServer;

/** Starts the backend stand-in for each test and points AppController's setting at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class BackendTestBase {

    protected BackendServer server;

    @Before
    public void startServer() {
        server = new BackendServer(Paths.get("stubs/server/seed.txt"));
        System.setProperty(AppController.BACKEND_PROPERTY, "http://127.0.0.1:" + server.start(0));
    }

    @After
    public void stopServer() {
        // A reply still on its way would reach the next test's main looper.
        AppController.getInstance().getRequestQueue().cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                // Matches every request, so nothing queued by this test remains.
                return true;
            }
        });
        server.stop();
        // Cleared after the server stops, so the rewriter passes URLs through unchanged again.
        System.clearProperty(AppController.BACKEND_PROPERTY);
    }

    /** Idles the main looper until the condition holds (Volley answers on it), at most 5 s. */
    protected static void waitUntil(Callable<Boolean> condition) throws Exception {
        // The condition is checked at least once after idling; once 5000 ms have passed the
        // assertion fails, and the 20 ms sleep between rounds gives Volley's threads time to
        // deliver.
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            assertTrue("condition not met in time", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** Stores a session as LoginActivity does after a login of this user. */
    protected void session(String userName, String password) throws Exception {
        // Logs in through the server's handler directly, so nothing is queued on the app's request
        // queue.
        JSONObject user = call("login", "userName", userName, "password", password);
        prefs().edit().putString("Status", "1")
                .putString("User_Id", user.getString("userId"))
                .putString("User_Name", user.getString("userName"))
                .putString("Role", user.getString("role"))
                .putString("Name", user.getString("name"))
                .putString("Phone", user.getString("phone"))
                .putString("College_Id", user.getString("collegeId"))
                .putString("Course", user.getString("course"))
                .commit();
    }

    protected static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("", Context.MODE_PRIVATE);
    }

    /** Asks the stand-in directly, to read what it stored. */
    protected JSONObject call(String endpoint, String... keysAndValues) throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        // Arguments are read as key, value pairs; an odd count throws
        // ArrayIndexOutOfBoundsException on the last key.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            params.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return new JSONObject(server.handle(endpoint, params));
    }

    /** Opens the screen offline, brings the connection back and taps the red bar's Retry. */
    protected static <A extends Activity> A openOfflineThenRetry(Class<A> screen, Intent intent) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo on = cm.getActiveNetworkInfo();
        // The active network is saved, then set to null so the screen's first check finds no
        // connection and shows the red bar.
        shadowOf(cm).setActiveNetworkInfo(null);
        A a = Robolectric.buildActivity(screen, intent).setup().get();
        // Restored before the Retry click so the check the click triggers finds a connection.
        shadowOf(cm).setActiveNetworkInfo(on);
        shadowOf(Looper.getMainLooper()).idle();
        // The Retry action calls the screen's onNetworkConnectionChanged with a fresh check; no
        // broadcast is involved.
        a.findViewById(android.support.design.R.id.snackbar_action).performClick();
        return a;
    }

    /** The URLs of the requests queued from now on. */
    protected static List<String> sentUrls() {
        final List<String> sent = new ArrayList<String>();
        // The listener stays on the shared queue, so the list keeps filling as later requests are
        // queued; it records queueing, not delivery.
        AppController.getInstance().getRequestQueue().addRequestEventListener(new RequestQueue.RequestEventListener() {
            @Override
            public void onRequestEvent(Request<?> request, int event) {
                if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) {
                    sent.add(request.getUrl());
                }
            }
        });
        return sent;
    }
}
