/*
 * Robolectric tests that drive SDKJapan's init, login, role recording and logout against a local
 * SDK server and check three things: the messages sent to UnityPlayer, found by substrings such as
 * "code":10, the user and config saved on the device, and what the server holds. Each test
 * launches StartActivity afresh and registers a receiver that collects what the SDK dispatches
 * into events. Teardown unregisters it and destroys the activity. The server object is shared
 * across the class: a test may stop it, setUp brings one back, and it is stopped only once, after
 * all tests.
 */
package com.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.appsflyer.AppsFlyerLib;
import com.draviza.sdk.DraviZaSdk;
import com.draviza.sdk.SdkCore;
import com.draviza.sdk.api.model.MAPIUser;
import com.draviza.sdk.api.model.SDKConfig;
import com.draviza.sdk.event.SDKEventReceiver;
import com.draviza.sdk.event.Subscribe;
import com.draviza.sdk.util.IntegrityChecker;
import com.draviza.sdk.util.LocalStore;
import com.draviza.sdk.util.SharedPrefsUtil;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.safetynet.SafetyNetClient;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.jallenia.zoo.StartActivity;
import com.unity3d.player.UnityPlayer;

import android.content.pm.PackageInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.server.SdkServer;
import testsupport.Host;

@RunWith(RobolectricTestRunner.class)
public class SDKJapanAccountTest {
    /**
     * Role JSON used by several tests: the tests look for roleName Hero locally and level 12 under
     * roleId r1 on the server.
     */
    private static final String ROLE = "{\"serverId\":\"1\",\"serverName\":\"S1\",\"roleId\":\"r1\",\"roleName\":\"Hero\",\"level\":\"12\"}";
    private ActivityController<StartActivity> game;
    /**
     * Filled by the receiver in arrival order with SDKConfig objects and event-name strings. The
     * init test compares its first entry with the stored config.
     */
    private final List<Object> events = new ArrayList<>();
    private final SDKEventReceiver receiver = new SDKEventReceiver() {
        @Subscribe(event = 31)
        void onConfig(Object context, SDKConfig config) { events.add(config); }

        @Subscribe(event = 83)
        void onEvent(Object context, String name) { events.add(name); }
    };

    @Before
    public void setUp() throws Exception {
        // Starts a server again if an earlier test stopped one, so every test begins with a
        // reachable server.
        Host.server();
        game = Host.startGame();
        DraviZaSdk.defaultSdk().registerSDKEventReceiver(receiver);
    }

    @After
    public void tearDown() {
        DraviZaSdk.defaultSdk().unregisterSDKEventReceiver(receiver);
        game.destroy();
    }

    @AfterClass
    public static void down() { Host.stopServer(); }

    /**
     * Waits until at least n Unity messages contain the text, e.g. n = 2 to see a second "code":10
     * after an earlier one.
     */
    private static void awaitCount(final String part, final int n) throws Exception {
        Host.await(() -> Host.count(part) >= n);
    }

    private static MAPIUser user() { return LocalStore.getCurrentLoginUser(Host.app()); }

    /**
     * Init, wait for the code 0 reply, let one second pass on the wall clock and the looper so the
     * login is not dropped as too close to init, then wait for the code 10 login reply.
     */
    private void login() throws Exception {
        SDKJapan.sdkInit();
        Host.awaitUnity("{\"code\":0}");
        Host.elapse(1000);
        SDKJapan.sdkLogin();
        Host.awaitUnity("\"code\":10");
    }

    @Test
    public void initFetchesAndStoresClientConfig() throws Exception {
        Host.installPlayServices();
        Field id = SdkCore.class.getDeclaredField("uniqueId");
        id.setAccessible(true);
        // Clearing the cached id makes getUniqueId start empty, so the later equality with the
        // advertising id shows that init set it.
        id.set(SdkCore.getInstance(), null); // as in a fresh process
        assertEquals("", DraviZaSdk.defaultSdk().getUniqueId());
        SDKJapan.sdkInit();
        Host.awaitUnity("{\"code\":0}");
        Host.await(() -> !events.isEmpty());
        String url = Host.server().url();
        assertEquals(url + "/faq?gameId=1001", LocalStore.getFaqUrl(Host.app()));
        Object stored = SharedPrefsUtil.getObject(Host.app(), "sp_sdk_config");
        assertTrue(new Gson().toJson(stored).contains(url + "/pages/bhmt"));
        assertEquals(new Gson().toJson(events.get(0)), new Gson().toJson(stored));
        final String[] adId = new String[1];
        // The advertising id is read on its own thread and joined before the comparison, so adId
        // is filled by then.
        Thread t = new Thread(() -> {
            try {
                adId[0] = AdvertisingIdClient.getAdvertisingIdInfo(Host.app()).getId();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        t.start();
        t.join();
        assertEquals(adId[0], DraviZaSdk.defaultSdk().getUniqueId());
    }

    @Test
    public void loginSignsInOnceAndLaterKeepsTheUser() throws Exception {
        SdkServer server = Host.server();
        int users = server.users().size();
        // no Play services: the ids fall back to ANDROID_ID, which a device has (Android 10 on keeps the device id from apps)
        shadowOf((TelephonyManager) Host.app().getSystemService(TelephonyManager.class)).setReadPhoneStatePermission(false);
        // Gives the device a fixed non-empty ANDROID_ID for the ids to fall back to.
        Settings.Secure.putString(Host.app().getContentResolver(), Settings.Secure.ANDROID_ID, "5d1c0a7e9b3f2468");
        SDKJapan.sdkInit();
        Host.awaitUnity("{\"code\":0}");
        assertEquals("Null", DraviZaSdk.defaultSdk().getCurrentUserType(game.get()));
        Host.elapse(1000);
        // Two logins with no pause: exactly one code 10 message and one new server user prove the
        // second call had no effect.
        SDKJapan.sdkLogin();
        SDKJapan.sdkLogin();
        Host.awaitUnity("\"code\":10");
        Host.elapse(1000);
        assertEquals(1, Host.count("\"code\":10"));
        assertEquals(users + 1, server.users().size());
        String uid = user().getId();
        assertEquals("GUEST", DraviZaSdk.defaultSdk().getCurrentUserType(game.get()));

        // With Play services present, a third login must keep the same uid and add no server user.
        // The "genuine" header then reads -1, the last SafetyNet nonce has at least 16 bytes, and
        // the newest Unity message carries the stored token.
        Host.installPlayServices();
        SDKJapan.sdkLogin();
        awaitCount("\"code\":10", 2);
        assertEquals("-1", server.lastHeader("genuine"));
        assertTrue(SafetyNetClient.nonces.get(SafetyNetClient.nonces.size() - 1).length >= 16);
        assertEquals(uid, user().getId());
        assertEquals(users + 1, server.users().size());
        assertTrue(UnityPlayer.messages.get(UnityPlayer.messages.size() - 1).contains("\"token\":\"" + user().getToken() + "\""));

        SDKJapan.recordUserRole(ROLE);
        Host.await(() -> server.user(uid).roles.containsKey("r1"));
        // After the role is recorded, the same header reads 0 instead of -1.
        assertEquals("0", server.lastHeader("genuine"));
    }

    @Test
    public void loginFailsWhenServerIsDownOrRejectsTheUser() throws Exception {
        login();
        Host.stopServer();
        Host.elapse(1000);
        // With the server stopped, login is answered with code 11.
        SDKJapan.sdkLogin();
        Host.awaitUnity("{\"code\":11}");
        // A new server is started, and login after another second must again give code 11 while
        // the count of code 10 stays at one.
        Host.server();
        Host.elapse(1000);
        SDKJapan.sdkLogin();
        awaitCount("{\"code\":11}", 2);
        assertEquals(1, Host.count("\"code\":10"));
    }

    @Test
    public void recordUserRoleStoresPostsAndReportsPackages() throws Exception {
        Host.installPlayServices();
        PackageInfo magisk = new PackageInfo();
        magisk.packageName = "com.topjohnwu.magisk";
        shadowOf(Host.app().getPackageManager()).installPackage(magisk);
        Field sent = IntegrityChecker.class.getDeclaredField("packagesSent");
        sent.setAccessible(true);
        // Resets the static flag so this run sends its package report as a fresh process would.
        sent.set(null, false); // as in a fresh process
        AppsFlyerLib.getInstance().events.clear();
        AppEventsLogger.events.clear();
        FirebaseAnalytics.events.clear();
        // Baseline count, so only a report added during this test is checked below.
        int reports = Host.server().packageReports().size();
        login();
        SDKJapan.recordUserRole(ROLE);
        assertEquals("Hero", LocalStore.getRoleInfo(Host.app()).getRoleName());
        Host.await(() -> events.contains("af_create_role"));
        assertEquals("12", Host.server().user(user().getId()).roles.get("r1").get("level"));
        // The same role event must reach all three analytics recorders.
        for (List<?> analytics : Arrays.asList(AppsFlyerLib.getInstance().events, AppEventsLogger.events, FirebaseAnalytics.events))
            assertTrue(analytics.toString().contains("af_create_role"));
        Host.await(() -> Host.server().packageReports().size() > reports);
        // The first report after the baseline must list the package installed above.
        assertTrue(Host.server().packageReports().get(reports).toString().contains("packages=[com.topjohnwu.magisk]"));
    }

    @Test
    public void logoutThenLogoutAgain() throws Exception {
        login();
        SDKJapan.recordUserRole(ROLE);
        SDKJapan.sdkLogout();
        // One logout yields exactly one code 30, resets the user type to "Null" and clears the
        // role info.
        assertEquals(1, Host.count("{\"code\":30}"));
        assertEquals("Null", DraviZaSdk.defaultSdk().getCurrentUserType(game.get()));
        assertNull(LocalStore.getRoleInfo(Host.app()));
        // A second logout, with no one logged in, yields one code 31 instead.
        SDKJapan.sdkLogout();
        assertEquals(1, Host.count("{\"code\":31}"));
    }
}
