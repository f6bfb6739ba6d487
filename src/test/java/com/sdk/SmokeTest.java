package com.sdk;

import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testsupport.Host;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @AfterClass
    public static void down() { Host.stopServer(); }

    @Test
    public void initAndLogin() throws Exception {
        Host.server();
        Host.installPlayServices();
        Host.startGame();
        SDKJapan.sdkInit();
        Host.awaitUnity("\"code\":0");
        SDKJapan.sdkLogin();
        String m = Host.awaitUnity("\"code\":1");
        System.out.println("GOT " + m);
        assertTrue(m.contains("\"code\":10"));
    }
}
