/*
 * Checks that the shared HTTP client keeps every header when setHeader is called from several
 * threads at once. Four threads each write their own header 2001 times after the game and SDK have
 * started. One GET to the local test server must then carry each header with its final value.
 */
package com.draviza.sdk.lib.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.draviza.sdk.lib.network.callback.ResponseCallback;
import com.jallenia.zoo.StartActivity;
import com.sdk.SDKJapan;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import testsupport.Host;

@RunWith(RobolectricTestRunner.class)
public class BbgHttpClientTest {

    /** Headers set from several threads at once (the integrity result on the main thread, requests on others) all go out. */
    @Test
    public void headersSetFromSeveralThreadsAreAllSent() throws Exception {
        Host.server();
        Host.installPlayServices();
        ActivityController<StartActivity> game = Host.startGame();
        SDKJapan.sdkInit();
        Host.awaitUnity("{\"code\":0}");
        // A worker's exception would not fail the test by itself, so the first one is kept here
        // and asserted null after the joins.
        final Throwable[] failed = new Throwable[1];
        Thread[] threads = new Thread[4];
        for (int t = 0; t < threads.length; t++) {
            final String name = "h" + t;
            threads[t] = new Thread(() -> {
                try {
                    // i runs from 0 to 2000 inclusive, so each header's last value is "2000".
                    for (int i = 0; i <= 2000; i++) BbgHttpClient.getInstance().setHeader(name, "" + i);
                } catch (Throwable e) {
                    failed[0] = e;
                }
            });
            threads[t].start();
        }
        for (Thread t : threads) t.join();
        assertNull(failed[0]);
        final boolean[] answered = new boolean[1];
        // Either callback ends the wait; the request only needs to reach the server so that its
        // headers can be read back.
        BbgHttpClient.getInstance().get(Host.server().url() + "/users/client/configure", null, new ResponseCallback() {
            public void onSuccess(JSONObject response) { answered[0] = true; }
            public void onFailure(int code, String message) { answered[0] = true; }
        });
        Host.await(() -> answered[0]);
        // A value other than "2000", or a missing header, means a concurrent write was lost.
        for (int t = 0; t < threads.length; t++) assertEquals("2000", Host.server().lastHeader("h" + t));
        game.destroy();
        Host.stopServer();
    }
}
