/*
 * Robolectric tests check that the shelf screen logs the device in against a local server and
 * saves the token it receives. They also check that no login request is sent while the device is
 * on an Alva hotspot, and that one is sent after it leaves. Each test starts the server before it
 * runs; afterwards the server is stopped and the shelf activity is torn down.
 */
package com.dorlevo.arhudongbaike.Activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.dorlevo.arhudongbaike.TestSupport;
import com.dorlevo.arhudongbaike.Tools.DeviceUtil;
import com.dorlevo.arhudongbaike.Tools.SharedPreferencesTool;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWifiInfo;

import stub.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class DeviceLoginTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private StandInServer server;
    private ActivityController<?> shelf;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer(1);
    }

    @After
    public void tearDown() {
        server.stop();
        // shelf is assigned by each test, and here the activity is driven through pause, stop and
        // destroy.
        shelf.pause().stop().destroy();
    }

    @Test
    public void shelfRefreshSavesTheTokenIssuedForThisDevice() throws Exception {
        shelf = TestSupport.startShelf();
        String id = DeviceUtil.getUniquePsuedoID();
        // Polls until the server has issued a token for this device's id and the app's saved token
        // equals it; idleUntil reports whether that happened.
        assertTrue(TestSupport.idleUntil(() -> server.tokenOf(id) != null
                && server.tokenOf(id).equals(SharedPreferencesTool.getToken(app, null))));
    }

    @Test
    public void noLoginOnTheAlvaApOnlyOffIt() throws Exception {
        joinWifi("Alva_0A1B");
        assertTrue(DeviceUtil.isAlvaAp(app));
        shelf = TestSupport.startShelf();
        // A fixed wait gives any login request time to reach the server before the request list is
        // checked.
        Thread.sleep(500);
        assertFalse(server.getRequests().contains("/api/login"));

        joinWifi("Home");
        assertFalse(DeviceUtil.isAlvaAp(app));
        // After leaving the Alva network, the test expects this pause and resume to send the login
        // request checked next.
        shelf.pause().resume();
        assertTrue(TestSupport.idleUntil(() -> server.getRequests().contains("/api/login")));
    }

    private void joinWifi(String ssid) {
        // Robolectric's shadow sets the connection info that DeviceUtil.getSSID reads.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf((WifiManager) app.getSystemService(WifiManager.class)).setConnectionInfo(info);
    }
}
