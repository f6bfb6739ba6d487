/*
 * Calls loginWithDmm three times against a started and initialised game and checks what Unity
 * receives after each call. Without the store installed, and again with the store installed but no
 * store user set, the call reports code 11. Once the store has a user, it reports code 10 with the
 * token of the locally saved user. The server then holds that user with open type DMM and the
 * store id among its accounts.
 */
package com.draviza.sdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.draviza.sdk.DraviZaSdk;
import com.draviza.sdk.api.model.MAPIUser;
import com.draviza.sdk.util.LocalStore;
import com.jallenia.zoo.StartActivity;
import com.sdk.SDKJapan;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.billing.StoreBillingService;
import standin.server.SdkServer;
import testsupport.Host;

/** DMM sign-in, called as SdkCore.login does when bbg_game_channel is "6" (the app ships channel 1). */
@RunWith(RobolectricTestRunner.class)
public class AccountLoginManagerDmmTest {
    /**
     * Started inside the test and destroyed after it, so each test run gets a fresh activity.
     */
    private ActivityController<StartActivity> game;

    @After
    public void tearDown() { game.destroy(); }

    /**
     * The server from Host.server() stays up for the whole class and is stopped once at the end.
     */
    @AfterClass
    public static void down() { Host.stopServer(); }

    @Test
    public void dmmSignInTakesTheStoreUserAndFailsWithoutStore() throws Exception {
        SdkServer server = Host.server();
        Host.installPlayServices();
        game = Host.startGame();
        SDKJapan.sdkInit();
        Host.awaitUnity("{\"code\":0}");

        AccountLoginManager.getInstance().loginWithDmm(game.get());
        Host.awaitUnity("{\"code\":11}");

        StoreBillingService store = Host.installStore();
        AccountLoginManager.getInstance().loginWithDmm(game.get());
        // The first code 11 message is still among Unity's messages, so waiting for a count of two
        // is what shows the second call has failed too.
        Host.await(() -> Host.count("{\"code\":11}") == 2);
        // nanoTime gives a store user id that differs from any id the shared server may already
        // hold from earlier calls.
        String dmmId = "dmm" + System.nanoTime();
        store.setDmmUser(dmmId, "sig-" + dmmId);
        AccountLoginManager.getInstance().loginWithDmm(game.get());
        String msg = Host.awaitUnity("\"code\":10");
        // The user the SDK saved locally after sign-in; the token it sent to Unity must be this
        // user's token.
        MAPIUser user = LocalStore.getCurrentLoginUser(game.get());
        assertTrue(msg.contains("\"token\":\"" + user.getToken() + "\""));
        assertEquals("DMM", DraviZaSdk.defaultSdk().getCurrentUserType(game.get()));
        assertEquals("DMM", server.user(user.getId()).openType);
        assertTrue(server.user(user.getId()).accounts.contains(dmmId));
    }
}
