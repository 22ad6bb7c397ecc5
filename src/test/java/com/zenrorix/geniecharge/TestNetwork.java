package com.zenrorix.geniecharge;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Network set-up shared by the tests that reach the server stand-in. */
final class TestNetwork {

    /** Sets the active network, and runs each AsyncTask's background work as soon as it is started. */
    static void connect(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, connected));
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** Points a screen's private endpoint field at the stand-in. */
    static void point(Class<?> screen, String field, String url) throws Exception {
        java.lang.reflect.Field f = screen.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, url);
    }
}
