package com.quatevia.jaivamnew;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.design.widget.Snackbar;
import android.view.View;

/**
 * Declared in the manifest for connectivity changes: tells the screen that AppController was given
 * whether the device is now connected.
 */
public class ConnectivityReceiver extends BroadcastReceiver {

    public static ConnectivityReceiverListener connectivityReceiverListener;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (connectivityReceiverListener != null) {
            connectivityReceiverListener.onNetworkConnectionChanged(isConnected());
        }
    }

    public static boolean isConnected() {
        ConnectivityManager cm = (ConnectivityManager) AppController.getInstance().getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }

    /**
     * The connection bar of LoginActivity, MainActivity and SurveyActivity: offline, a red "No
     * connection" bar whose Retry checks again; back online after such a bar, a green "Connected"
     * one. Returns the bar shown.
     */
    static <A extends Activity & ConnectivityReceiverListener> Snackbar showBanner(final A activity, boolean isConnected, Snackbar snackbar) {
        if (isConnected && (snackbar == null || !snackbar.isShown())) {
            return snackbar;
        }
        snackbar = isConnected
                ? Snackbar.make(activity.findViewById(android.R.id.content), "Connected", Snackbar.LENGTH_SHORT)
                : Snackbar.make(activity.findViewById(android.R.id.content), "No connection", Snackbar.LENGTH_INDEFINITE)
                        .setAction("Retry", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                activity.onNetworkConnectionChanged(isConnected());
                            }
                        });
        snackbar.getView().setBackgroundColor(Color.parseColor(isConnected ? "#026313" : "#B00E03"));
        snackbar.show();
        return snackbar;
    }

    public interface ConnectivityReceiverListener {
        void onNetworkConnectionChanged(boolean isConnected);
    }
}
