/*
 * Exercises showBanner through MessageListActivity and VolunteerListActivity. Connectivity is
 * changed through Robolectric's ConnectivityManager shadow and announced with a connectivity
 * broadcast, so each change travels through ConnectivityReceiver to the screen registered in
 * onResume. Bars are found by walking the decor view for Snackbar text views and taking the last
 * one; the view two levels above that text carries the background colour.
 */
package com.quatevia.jaivamnew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The connection banner on a screen other than UserCreationActivity/UserEditActivity. */
public class ConnectionBannerTest extends BackendTestBase {

    @Test
    public void droppedConnectionShowsTheRedBarAndItsReturnConnected() throws Exception {
        session("volunteer", "pass");
        final Activity a = Robolectric.buildActivity(MessageListActivity.class).setup().get();
        // Waits for the list adapter so the screen's first load is finished before the network
        // changes.
        waitUntil(() -> ((RecyclerView) a.findViewById(R.id.rv_list)).getAdapter() != null);

        online(false);
        assertEquals("No connection", lastBar(a));
        // The red from showBanner in its opaque form, since parseColor fills in full alpha for a
        // six-digit colour.
        assertEquals(0xFFB00E03, barColor(a));
        online(true);
        // Going online while the red bar is shown yields the green bar; with no bar shown nothing
        // would appear.
        assertEquals("Connected", lastBar(a));
        assertEquals(0xFF026313, barColor(a));
    }

    @Test
    public void offlineWhenAListOpensShowsTheRedBarAndSendsNothing() throws Exception {
        session("officer", "pass");
        // Recording starts before the screen opens, so any request it queues is caught.
        final List<String> sent = sentUrls();
        connectivity().setActiveNetworkInfo(null);
        Activity a = Robolectric.buildActivity(VolunteerListActivity.class).setup().get();
        // Gives a background request time to be queued before the looper is idled and the list
        // checked.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("No connection", lastBar(a));
        assertEquals(new ArrayList<String>(), sent);
        // A null adapter means the list never received data.
        assertNull(((RecyclerView) a.findViewById(R.id.rv_list)).getAdapter());
    }

    private static org.robolectric.shadows.ShadowConnectivityManager connectivity() {
        return shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE));
    }

    private static void online(boolean on) {
        connectivity().setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                on ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true,
                on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
        // The broadcast makes ConnectivityReceiver report the new state to the screen registered
        // as listener.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text of the last Snackbar still in the window. */
    private static String lastBar(Activity a) {
        List<TextView> bars = new ArrayList<TextView>();
        find(a.getWindow().getDecorView(), bars);
        return bars.isEmpty() ? null : bars.get(bars.size() - 1).getText().toString();
    }

    private static int barColor(Activity a) {
        List<TextView> bars = new ArrayList<TextView>();
        find(a.getWindow().getDecorView(), bars);
        // The Snackbar view that showBanner colours sits two levels above its text view.
        View bar = (View) bars.get(bars.size() - 1).getParent().getParent();
        return ((ColorDrawable) bar.getBackground()).getColor();
    }

    private static void find(View v, List<TextView> out) {
        // Collects every Snackbar text view depth-first, so later bars end up later in the list.
        if (v.getId() == android.support.design.R.id.snackbar_text) {
            out.add((TextView) v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                find(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }
}
