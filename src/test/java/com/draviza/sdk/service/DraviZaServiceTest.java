/*
 * Checks that a payment result saved on the device is sent again by DraviZaService. The test logs
 * in, creates a real order and writes a PaymentResult for it into the stored list. It then logs
 * out and opens the customer-service screen, which starts the service with the stored order
 * number. Without a logged-in user the service stops, the order stays unpaid and the result is
 * kept. After the saved user is restored, a second run gets the order marked paid and empties the
 * list.
 */
package com.draviza.sdk.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.draviza.sdk.api.GameApiManager;
import com.draviza.sdk.api.model.MAPIUser;
import com.draviza.sdk.common.CustomerServiceActivity;
import com.draviza.sdk.common.callback.CreateOrderCallback;
import com.draviza.sdk.param.SDKParams;
import com.draviza.sdk.pay.PaymentResult;
import com.draviza.sdk.util.LocalStore;
import com.google.gson.Gson;
import com.jallenia.zoo.StartActivity;
import com.sdk.SDKJapan;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import testsupport.Host;

@RunWith(RobolectricTestRunner.class)
public class DraviZaServiceTest {
    ActivityController<StartActivity> game;

    @AfterClass
    public static void down() { Host.stopServer(); }

    @After
    public void tearDown() { game.pause().stop().destroy(); }

    @Test
    public void resendsStoredPaymentResult() throws Exception {
        Host.server();
        Host.installPlayServices();
        game = Host.startGame();
        final Activity act = game.get();
        SDKJapan.sdkInit();
        Host.awaitUnity("{\"code\":0}");
        Host.elapse(1000);
        SDKJapan.sdkLogin();
        Host.awaitUnity("\"code\":10");
        final String[] order = new String[1];
        Map<String, String> cp = new HashMap<>();
        cp.put("cpOrderNum", "cp-s1");
        cp.put("productId", "gem_100");
        // On failure order[0] gets "failed <code>", so the wait still ends and the later checks
        // fail on the bad order number.
        GameApiManager.getInstance().createOrder(act, cp, new CreateOrderCallback() {
            public void CreateOrderSuccess(String orderNum) { order[0] = orderNum; }
            public void CreateOrderFail(int code, String msg) { order[0] = "failed " + code; }
        });
        Host.await(() -> order[0] != null);
        // A minimal purchase whose developerPayload names the new order.
        String purchase = new JSONObject().put("developerPayload", order[0]).put("purchaseToken", "t1").toString();
        // Writes the preference file and key that LocalStore.getPaymentResultList reads, as a Gson
        // list; commit() finishes the write before the screen is opened.
        act.getSharedPreferences("sp_payment_result_list", 0).edit().putString("sp_payment_result_list", new Gson()
                .toJson(Collections.singletonList(new PaymentResult(order[0], purchase, "t1", "", "GPA.1")))).commit();
        // The user is kept before logout so the same login can be restored for the second run.
        MAPIUser user = LocalStore.getCurrentLoginUser(act);
        SDKJapan.sdkLogout();
        Host.awaitUnity("\"code\":30");

        // The customer-service screen hands each stored result to the service.
        Robolectric.buildActivity(CustomerServiceActivity.class, new Intent().putExtra("sdk_params", new SDKParams())).create();
        // The intent the screen started for the stored result; its orderNum must be the order
        // created above.
        Intent intent = shadowOf(Host.app()).getNextStartedService();
        assertEquals(order[0], intent.getStringExtra("orderNum"));
        // Logged out, the service ends without the order being paid and keeps the result.
        runService(intent);
        assertFalse(Host.server.order(order[0]).paid);
        assertEquals(1, LocalStore.getPaymentResultList(act).size());

        LocalStore.saveCurrentLoginUser(act, user);
        runService(intent);
        // The list is emptied asynchronously, so the test waits for it before checking the server.
        Host.await(() -> LocalStore.getPaymentResultList(act).isEmpty());
        assertTrue(Host.server.order(order[0]).paid);
    }

    private static void runService(Intent intent) throws Exception {
        // Creates the service and delivers the intent with flags 0 and start id 1, then waits
        // until the service stops itself, which marks the end of its work.
        final DraviZaService service = Robolectric.buildService(DraviZaService.class, intent).create().startCommand(0, 1).get();
        Host.await(() -> shadowOf(service).isStoppedBySelf());
    }
}
