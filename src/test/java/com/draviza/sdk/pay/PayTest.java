/*
 * End-to-end purchase tests. login() starts the game against the local test server and can install
 * a fake store. pay() and payDmm() open the SDK's pay screen, and purchase() either leaves the
 * store screen unanswered or answers it with a purchase that PaidStore then owns. The result code
 * sent to Unity is "100" for paid and "101" for not paid. The tests also check the server's paid
 * flag for the order and whether the store still owns the purchase, which shows whether it was
 * consumed. orderNum carries the order number the SDK put on the store screen from purchase() to
 * the assertions.
 */
package com.draviza.sdk.pay;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.draviza.sdk.DraviZaSdk;
import com.draviza.sdk.param.SDKParams;
import com.jallenia.zoo.StartActivity;
import com.sdk.SDKJapan;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.billing.StoreBillingService;
import testsupport.Host;

@RunWith(RobolectricTestRunner.class)
public class PayTest {
    static final String SKU = "gem_100";
    /** The store; only this test's subclass can make it own (pay for) a purchase. */
    static class PaidStore extends StoreBillingService {
        PaidStore() { super(Host.app()); }
        /**
         * Builds purchase JSON for SKU and records it under its token in the inherited owned map;
         * developerPayload ties the purchase to a server order.
         */
        String own(String token, String payload) throws Exception {
            String json = new JSONObject().put("orderId", "GPA." + token).put("packageName", Host.app().getPackageName())
                    .put("productId", SKU).put("purchaseTime", 1).put("purchaseState", 0)
                    .put("developerPayload", payload).put("purchaseToken", token).toString();
            owned.put(token, json);
            return json;
        }
        /**
         * True while any purchase is still owned, that is, not yet consumed.
         */
        boolean owns() { return !owned.isEmpty(); }
    }
    PaidStore store;
    ActivityController<StartActivity> game;
    String orderNum;

    @AfterClass
    public static void down() { Host.stopServer(); }

    @After
    public void tearDown() { game.pause().stop().destroy(); }

    private void login(boolean withStore) throws Exception {
        Host.server();
        Host.installPlayServices();
        // The store is only installed when asked; payErrors logs in without it and installs one
        // later.
        if (withStore) Host.installStore(store = new PaidStore()).addProduct(SKU, "100 gems", "JPY", 120000000L);
        game = Host.startGame();
        SDKJapan.sdkInit();
        Host.awaitUnity("{\"code\":0}");
        Host.elapse(1000);
        SDKJapan.sdkLogin();
        Host.awaitUnity("\"code\":10");
    }

    /** SDKJapan.pay as the game calls it; returns the pay screen it opened. */
    private Activity pay(String cpOrder, String sku) throws Exception {
        Host.elapse(1000);
        UnityPlayer.messages.clear();
        // The order JSON as the game sends it; chanelProductIdAndroid carries the store SKU, and
        // payErrors passes an empty one.
        SDKJapan.pay("{\"serverId\":\"1\",\"orderId\":\"" + cpOrder + "\",\"serverName\":\"S1\",\"roleId\":\"r1\","
                + "\"roleIdToServer\":\"r1\",\"roleName\":\"Hero\",\"level\":\"12\",\"vip\":\"0\",\"productId\":\"p1\","
                + "\"chanelProductIdAndroid\":\"" + sku + "\",\"money\":\"120\",\"productName\":\"gems\",\"productDesc\":\"\","
                + "\"extension\":\"\",\"payNotifyUrl\":\"\",\"diamond\":\"100\"}");
        // Returns the activity the SDK started from the game, which is the pay screen.
        return Host.launchNext(game.get());
    }

    private Activity payDmm(String cpOrder) throws Exception {
        Host.elapse(1000);
        UnityPlayer.messages.clear();
        // The DMM route goes straight through DraviZaSdk.pay with pay_way "dmm" instead of through
        // SDKJapan.
        SDKParams p = new SDKParams();
        p.put("pay_way", "dmm");
        p.put("product_id", SKU);
        p.put("cp_order_id", cpOrder);
        DraviZaSdk.defaultSdk().pay(game.get(), p);
        return Host.launchNext(game.get());
    }

    /** Waits for the store's purchase screen, then shows it (unpaid) or pays; returns the result code to Unity. */
    private String purchase(Activity pay, boolean paid) throws Exception {
        // The store screen is started for a result asynchronously, so the test waits for it.
        Host.await(() -> shadowOf(pay).peekNextStartedActivityForResult() != null);
        Intent screen = shadowOf(pay).peekNextStartedActivityForResult().intent;
        orderNum = screen.getStringExtra("developerPayload");
        if (paid) {
            // Takes the pending start off the queue, then returns the store's answer with request
            // code 10001, RESPONSE_CODE 0 and purchase data whose payload is this order.
            shadowOf(pay).getNextStartedActivityForResult();
            shadowOf(pay).callOnActivityResult(10001, Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 0)
                    .putExtra("INAPP_PURCHASE_DATA", store.own("t" + orderNum, orderNum)).putExtra("INAPP_DATA_SIGNATURE", ""));
        } else {
            // Opens the store screen but never returns a result, so the purchase stays unpaid.
            Host.launchNext(pay);
        }
        return result();
    }

    private String result() throws Exception {
        // Keeps only the digits after "code": for example, {"code":101,...} gives "101".
        return Host.awaitUnity("\"code\":10").replaceAll(".*\"code\":(\\d+).*", "$1");
    }

    @Test
    public void googlePay() throws Exception {
        login(true);
        assertEquals("101", purchase(pay("cp-1", SKU), false));
        assertFalse(Host.server.order(orderNum).paid);
        // Paying again for "cp-1" fails with 101 without opening the store screen.
        Activity again = pay("cp-1", SKU);
        assertEquals("101", result());
        assertNull(shadowOf(again).peekNextStartedActivityForResult());
        assertEquals("100", purchase(pay("cp-2", SKU), true));
        assertTrue(Host.server.order(orderNum).paid);
        // After a paid purchase the store owns nothing, so the purchase was consumed.
        assertFalse(store.owns());
    }

    @Test
    public void ownedPurchaseIsVerifiedAndConsumedFirst() throws Exception {
        login(true);
        purchase(pay("cp-3", SKU), false);
        String unpaid = orderNum;
        // An owned purchase for the earlier unpaid order is waiting when the next pay starts.
        store.own("t1", unpaid);
        Activity pay = pay("cp-4", SKU);
        // The waiting purchase is verified and consumed first: "cp-4" reports 100, the store
        // screen never opens, and the old order becomes paid.
        assertEquals("100", result());
        assertNull(shadowOf(pay).peekNextStartedActivityForResult());
        assertTrue(Host.server.order(unpaid).paid);
        assertFalse(store.owns());
        // This purchase names an order the server doesn't know.
        store.own("t2", "no-such-order");
        // The first three pays each fail with 101 and leave the purchase owned; the fourth reports
        // 100 and consumes it.
        for (int i = 0; i < 3; i++) {
            pay("cp-5", SKU);
            assertEquals("101", result());
            assertTrue(store.owns());
        }
        pay("cp-5", SKU);
        assertEquals("100", result());
        assertFalse(store.owns());
    }

    @Test
    public void payErrors() throws Exception {
        login(false);
        // With no store installed, the pay fails with 101.
        pay("cp-6", SKU);
        assertEquals("101", result());
        Host.installStore(new PaidStore()).addProduct(SKU, "100 gems", "JPY", 120000000L);
        // An empty game order id or an empty SKU makes the pay screen finish at once with 101,
        // leaving no service bound.
        for (String[] order : new String[][]{{"", SKU}, {"cp-7", ""}}) {
            assertTrue(pay(order[0], order[1]).isFinishing());
            assertEquals("101", result());
            assertTrue(shadowOf(Host.app()).getBoundServiceConnections().isEmpty());
        }
        SDKParams p = new SDKParams();
        p.put("pay_way", "paypal");
        try {
            // An unknown pay_way throws IllegalArgumentException and starts no screen.
            DraviZaSdk.defaultSdk().pay(game.get(), p);
            fail();
        } catch (IllegalArgumentException expected) {
            assertNull(Host.launchNext(game.get()));
        }
    }

    @Test
    public void dmmPay() throws Exception {
        login(true);
        // The DMM route gives the same outcomes as the Google route: 101 and unpaid without an
        // answer, 100 and paid and consumed with one.
        assertEquals("101", purchase(payDmm("cp-d1"), false));
        assertFalse(Host.server.order(orderNum).paid);
        assertEquals("100", purchase(payDmm("cp-d2"), true));
        assertTrue(Host.server.order(orderNum).paid);
        assertFalse(store.owns());
    }
}
