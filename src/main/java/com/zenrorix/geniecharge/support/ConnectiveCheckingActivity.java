package com.zenrorix.geniecharge.support;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Checks the network before a screen talks to the server, and tells the user when there is none.
 */
public class ConnectiveCheckingActivity {

    Context ctx;

    public ConnectiveCheckingActivity(Context c) {
        this.ctx = c;
    }

    public boolean connection() {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public void showalert() {
        new AlertDialog.Builder(ctx)
                .setTitle("No Internet Connection")
                .setMessage("Please check your internet connection and try again.")
                .setPositiveButton("OK", null)
                .show();
    }
}
