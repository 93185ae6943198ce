/*
 * Checks ConnectionDetector against the device's connectivity state as Robolectric reports it.
 * First with its default network, then with mobile and Wi-Fi both marked disconnected, then with
 * Wi-Fi alone connected again.
 */
package com.dornetia.mupscan.Class;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class ConnectionDetectorTest {

    @Test
    public void followsTheDevicesNetworks() {
        Context context = RuntimeEnvironment.getApplication();
        ConnectionDetector detector = new ConnectionDetector(context);
        // Robolectric's default connectivity reports a connected network, so this passes with no
        // setup.
        assertTrue(detector.isConnectingToInternet());

        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        for (int type : new int[]{ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI})
            shadowOf(connectivity).setNetworkInfo(type, network(type, NetworkInfo.State.DISCONNECTED));
        assertFalse(detector.isConnectingToInternet());
        // Only its no-network stage is run: the later stages reach hosts outside this machine.
        assertFalse(detector.hasActiveInternetConnection());
        // On the no-network path, the Error field is set to "Disabled".
        assertEquals("Disabled", detector.Error);

        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, network(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.CONNECTED));
        // Wi-Fi alone being connected is enough, while mobile stays disconnected.
        assertTrue(detector.isConnectingToInternet());
    }

    private static NetworkInfo network(int type, NetworkInfo.State state) {
        // The detailed state follows the plain state. The subtype is 0, and the network is marked
        // available.
        return ShadowNetworkInfo.newInstance(state == NetworkInfo.State.CONNECTED ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, state);
    }
}
