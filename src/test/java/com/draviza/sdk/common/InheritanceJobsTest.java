/*
 * Runs the inheritance-code and Twitter bind, unbind and login flows through SDKJapan, DraviZaSdk
 * and AccountLoginManager, on a game that each test starts, initialises and logs in. Each test
 * also starts with no Twitter session on the device. It checks results in four places: events
 * caught by a subscribed receiver, toast text, the SDK's activities and the server's user records.
 * The two headless tests install a Resources shadow so that the activities read the show-UI
 * setting as "false". In that mode each activity finishes and reports only through events. Helpers
 * wait on Host, because the activities and server calls complete after the call that starts them.
 */
package com.draviza.sdk.common;

import static org.junit.Assert.*;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.draviza.sdk.DraviZaSdk;
import com.draviza.sdk.R;
import com.draviza.sdk.api.AccountLoginManager;
import com.draviza.sdk.callback.StringCallback;
import com.draviza.sdk.event.SDKEventReceiver;
import com.draviza.sdk.event.Subscribe;
import com.draviza.sdk.param.SDKParams;
import com.draviza.sdk.util.LocalStore;
import com.jallenia.zoo.StartActivity;
import com.sdk.SDKJapan;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterSession;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.server.SdkServer;
import testsupport.Host;

/** Inheritance codes, Twitter bind/unbind, log in with a code or with Twitter. */
@RunWith(RobolectricTestRunner.class)
public class InheritanceJobsTest {
    /**
     * A copy-on-write list, so the loop in event() can iterate it while the receiver adds entries
     * without a ConcurrentModificationException.
     */
    static final List<String> events = new CopyOnWriteArrayList<>();
    /**
     * Set by the lifecycle callback in up() to the most recently created activity. The reset check
     * uses it to see the activity that replaced the form.
     */
    static Activity latest;
    ActivityController<StartActivity> game;
    SdkServer server;
    /**
     * Records every event number the tests look for, each with its arguments. The handlers take
     * different numbers of arguments: events 51 and 71 take two, and event 53 takes none.
     */
    final SDKEventReceiver recorder = new SDKEventReceiver() {
        @Subscribe(event = 51) void e51(Object a, Object b) { add(51, a, b); }
        @Subscribe(event = 52) void e52(Object a) { add(52, a); }
        @Subscribe(event = 53) void e53() { add(53); }
        @Subscribe(event = 54) void e54(Object a) { add(54, a); }
        @Subscribe(event = 55) void e55(Object a) { add(55, a); }
        @Subscribe(event = 56) void e56(Object a) { add(56, a); }
        @Subscribe(event = 61) void e61(Object a) { add(61, a); }
        @Subscribe(event = 62) void e62(Object a) { add(62, a); }
        @Subscribe(event = 63) void e63(Object a) { add(63, a); }
        @Subscribe(event = 64) void e64(Object a) { add(64, a); }
        @Subscribe(event = 71) void e71(Object a, Object b) { add(71, a, b); }
        @Subscribe(event = 72) void e72(Object a) { add(72, a); }
        @Subscribe(event = 73) void e73(Object a) { add(73, a); }
        @Subscribe(event = 74) void e74(Object a) { add(74, a); }
    };

    /** The setting bbg_game_is_show_ui read as "false" (the activities read it by name): the headless mode. */
    @Implements(Resources.class)
    public static class HeadlessUi extends ShadowResources {
        @RealObject Resources real;

        /**
         * Returns "false" only for the show-UI setting; every other id goes to the real
         * Resources.getString.
         */
        @Implementation
        protected String getString(int id) {
            // The reflector call runs the framework's own getString, not this shadow's, so other
            // strings resolve as usual and the call does not loop back into this method.
            return id == R.string.bbg_game_is_show_ui ? "false" : reflector(Real.class, real).getString(id);
        }
    }

    @ForType(Resources.class)
    interface Real {
        @Direct String getString(int id);
    }

    @AfterClass
    public static void down() { Host.stopServer(); }

    /**
     * The lifecycle callback is registered before startGame, so the game's own creation already
     * sets latest. Events are cleared before the receiver registers. Init must report code 0
     * before login runs. The Twitter session is cleared last, so each test starts with no account
     * on the device.
     */
    @Before
    public void up() throws Exception {
        server = Host.server();
        Host.installPlayServices();
        Host.app().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity a, Bundle b) { latest = a; }
            public void onActivityStarted(Activity a) { }
            public void onActivityResumed(Activity a) { }
            public void onActivityPaused(Activity a) { }
            public void onActivityStopped(Activity a) { }
            public void onActivitySaveInstanceState(Activity a, Bundle b) { }
            public void onActivityDestroyed(Activity a) { }
        });
        game = Host.startGame();
        events.clear();
        DraviZaSdk.defaultSdk().registerSDKEventReceiver(recorder);
        SDKJapan.sdkInit();
        Host.awaitUnity("\"code\":0");
        login();
        twitterAccount(null, null);
    }

    /**
     * Unregistering stops this test's receiver from recording events fired during later tests. The
     * game is then taken through pause and stop before it is destroyed.
     */
    @After
    public void tearDown() {
        DraviZaSdk.defaultSdk().unregisterSDKEventReceiver(recorder);
        game.pause().stop().destroy();
    }

    /**
     * Formats an event as its number, a colon and the arguments joined by commas. For example,
     * add(71, "1", "dave") stores "71:1,dave", and add(53) stores "53:".
     */
    static void add(int event, Object... args) { events.add(event + ":" + TextUtils.join(",", args)); }

    /** Waits for the event and returns its text, forgetting the events so far. */
    static String event(int n) throws Exception {
        // A one-element array, so the lambda can write the match back out.
        String[] found = new String[1];
        Host.await(() -> {
            // Keeps the last matching entry when the event fired more than once.
            for (String e : events) if (e.startsWith(n + ":")) found[0] = e;
            return found[0] != null;
        });
        // Clears every recorded event, matching or not, so the next call only sees later events.
        events.clear();
        return found[0];
    }

    void login() throws Exception {
        Host.elapse(1000);
        // Clearing Unity's messages first means the code 10 that is awaited comes from this login,
        // not an earlier one.
        com.unity3d.player.UnityPlayer.messages.clear();
        SDKJapan.sdkLogin();
        Host.awaitUnity("\"code\":10");
    }

    /**
     * The id of the user the SDK currently has stored as logged in; a new login or an inheritance
     * changes it.
     */
    String uid() { return LocalStore.getCurrentLoginUser(Host.app()).getId(); }

    /** The device's Twitter account (none when token is null), known to Twitter with that screen name. */
    void twitterAccount(String token, String name) {
        // A null token leaves the session null, which means the device has no Twitter account.
        TwitterSession s = null;
        if (token != null) {
            // The server learns the token, the secret "s" plus the token, and the screen name. The
            // session below uses the same token and secret with user id 1, so the two match.
            server.addTwitterAccount(token, "s" + token, name);
            s = new TwitterSession(new TwitterAuthToken(token, "s" + token), 1, name);
        }
        TwitterCore.getInstance().getSessionManager().setActiveSession(s);
    }

    static String text(Activity a, int id) { return ((TextView) a.findViewById(id)).getText().toString(); }

    static void click(Activity a, int id) { a.findViewById(id).performClick(); }

    static String toast() {
        Toast t = ShadowToast.getLatestToast();
        // Inheritance toasts use a custom view; the text is taken from its tx_inheritance_toast
        // view when that view exists, and otherwise from a plain toast's text.
        TextView v = t.getView() == null ? null : t.getView().findViewById(R.id.tx_inheritance_toast);
        return v != null ? v.getText().toString() : ShadowToast.getTextOfLatestToast();
    }

    /**
     * Waits until the activity is finishing and returns it, so calls can be chained.
     */
    static Activity finished(Activity a) throws Exception {
        Host.await(a::isFinishing);
        return a;
    }

    /** obtainTwitter's screen, once its bind button reads the label; then bind → confirm → the Twitter activity. */
    Activity twitterFromBindScreen(String label) throws Exception {
        SDKJapan.obtainTwitter();
        Activity bind = Host.launchNext(game.get());
        Button b = bind.findViewById(R.id.btn_twitter_bind);
        // The label is set after the screen opens; waiting for the expected text shows whether the
        // account is currently bound or not.
        Host.await(() -> b.getText().toString().equals(label));
        click(bind, R.id.btn_twitter_bind);
        // Confirming starts the Twitter activity from the bind screen, so the next launch is taken
        // from that screen.
        click(bind, R.id.btn_inheritance_twitter_confirm);
        return Host.launchNext(bind);
    }

    /**
     * The status query reports event 73 with an empty value before any code exists and with the
     * code after one is created. With no user logged in, it reports event 74 ending in 110112. On
     * the form, a five-character password only toasts an error and the form stays open. "abc123"
     * shows the code and password, which can be copied. Reset followed by back keeps the code;
     * reset followed by confirm opens a new activity with a password field.
     */
    @Test
    public void inheritanceCodeIsCreatedShownCopiedAndResetAndItsStatusQueried() throws Exception {
        DraviZaSdk.defaultSdk().obtainInheritancesStatus(game.get(), null);
        Host.launchNext(game.get());
        assertEquals("73:", event(73));

        SDKJapan.obtainTwitter();
        Activity bind = Host.launchNext(game.get());
        click(bind, R.id.btn_inheritances_release);
        Activity form = Host.launchNext(bind);
        ((EditText) form.findViewById(R.id.edit_password)).setText("abc12");
        click(form, R.id.btn_inheritance_release_confirm);
        assertEquals(form.getString(R.string.draviza_input_password_error), toast());
        assertFalse(form.isFinishing());
        ((EditText) form.findViewById(R.id.edit_password)).setText("abc123");
        click(form, R.id.btn_inheritance_release_confirm);
        Host.await(() -> form.findViewById(R.id.tx_release_inheritance_id) != null);
        // The code the server stored for the logged-in user is the one the form must show.
        String code = server.user(uid()).inheritanceCode;
        assertEquals(code, text(form, R.id.tx_release_inheritance_id));
        assertEquals("abc123", text(form, R.id.tx_release_password));
        click(form, R.id.btn_inheritance_id_copy);
        assertEquals(code, ((ClipboardManager) form.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
        click(form, R.id.btn_inheritance_reset);
        click(form, R.id.btn_inheritance_reset_back);
        assertEquals(code, text(form, R.id.tx_release_inheritance_id));
        click(form, R.id.btn_inheritance_reset);
        click(form, R.id.btn_inheritance_reset_confirm);
        // A newly created activity shows that the form was replaced.
        Host.await(() -> latest != form);
        assertNotNull(latest.findViewById(R.id.edit_password));

        DraviZaSdk.defaultSdk().obtainInheritancesStatus(game.get(), null);
        Host.launchNext(game.get());
        assertEquals("73:" + code, event(73));
        SDKJapan.sdkLogout();
        DraviZaSdk.defaultSdk().obtainInheritancesStatus(game.get(), null);
        Host.launchNext(game.get());
        assertTrue(event(74).endsWith(":110112"));
    }

    /**
     * Bind and unbind each fail while the device has no session, reporting events 62 and 64 that
     * contain 540102. With alice's session they succeed: the server first records the name and
     * then clears it.
     */
    @Test
    public void twitterIsBoundAndUnbound() throws Exception {
        finished(twitterFromBindScreen(Host.app().getString(R.string.bbg_text_twitter_bind)));
        assertTrue(event(62).contains("540102"));
        twitterAccount("t1", "alice");
        finished(twitterFromBindScreen(Host.app().getString(R.string.bbg_text_twitter_bind)));
        assertEquals(Host.app().getString(R.string.bbg_text_twitter_bind_success), toast());
        assertEquals("alice", server.user(uid()).twitterName);

        // After binding, the bind screen's button reads the unbind label followed by the screen
        // name in parentheses.
        String unbind = Host.app().getString(R.string.bbg_text_twitter_unbind) + "(alice)";
        twitterAccount(null, null);
        finished(twitterFromBindScreen(unbind));
        assertTrue(event(64).contains("540102"));
        twitterAccount("t1", "alice");
        finished(twitterFromBindScreen(unbind));
        assertEquals(Host.app().getString(R.string.bbg_text_twitter_unbind_success), toast());
        assertNull(server.user(uid()).twitterName);
    }

    /** Enters code and password into inheritancesAccount's form and confirms. */
    static Activity enter(Activity form, String code, String password) {
        ((EditText) form.findViewById(R.id.edit_inheritance_code)).setText(code);
        ((EditText) form.findViewById(R.id.edit_password)).setText(password);
        // Returns the same form, so a failing attempt can be checked on it or passed to
        // finished().
        click(form, R.id.btn_inheritance_account_confirm);
        return form;
    }

    /**
     * A code is requested for user A. After logout and login the device has a new user. The code
     * "short" is rejected with the password error toast, and the form stays open. A wrong password
     * finishes the form with the server's message. The right code and password switch the device
     * back to user A, which also holds after another login.
     */
    @Test
    public void anotherDeviceLogsInWithTheCode() throws Exception {
        String uidA = uid();
        AccountLoginManager.getInstance().requestInheritanceCode(game.get(), "pass123", new StringCallback() {
            public void onSuccess(String code) { events.add("code:" + code); }
            public void onFailure(int code, String message) { events.add("code failed:" + code); }
        });
        Host.await(() -> !events.isEmpty());
        // Drops the five-character "code:" prefix; for example, "code:XYZ" gives "XYZ".
        String code = events.get(0).substring(5);
        SDKJapan.sdkLogout();
        login();
        assertNotEquals(uidA, uid());

        SDKJapan.inheritancesAccount();
        Activity form = enter(Host.launchNext(game.get()), "short", "pass123");
        assertEquals(form.getString(R.string.draviza_input_password_error), toast());
        assertFalse(form.isFinishing());
        finished(enter(form, code, "wrong99"));
        assertEquals("the inheritance code or password is incorrect", toast());
        SDKJapan.inheritancesAccount();
        finished(enter(Host.launchNext(game.get()), code, "pass123"));
        assertEquals(form.getString(R.string.bbg_text_inheritance_success), toast());
        assertEquals(uidA, uid());
        login();
        assertEquals(uidA, uid());
    }

    /**
     * bob's account is bound to user A before logout. Logging in with carol's account, which is
     * bound to no user, finishes the screen with the server's message and keeps the new user.
     * Logging in with bob's account then switches back to user A.
     */
    @Test
    public void anotherDeviceLogsInWithTwitter() throws Exception {
        String uidA = uid();
        twitterAccount("t2", "bob");
        finished(twitterFromBindScreen(Host.app().getString(R.string.bbg_text_twitter_bind)));
        SDKJapan.sdkLogout();
        login();
        twitterAccount("t3", "carol");
        SDKJapan.inheritancesTwitter();
        Activity tw = Host.launchNext(game.get());
        assertEquals("Twitterでログイン", text(tw, R.id.inheritance_title));
        click(tw, R.id.btn_inheritance_twitter_confirm);
        finished(tw);
        assertEquals("no user is bound to this twitter account", toast());
        assertNotEquals(uidA, uid());

        twitterAccount("t2", "bob");
        SDKJapan.inheritancesTwitter();
        tw = Host.launchNext(game.get());
        click(tw, R.id.btn_inheritance_twitter_confirm);
        finished(tw);
        assertEquals(tw.getString(R.string.bbg_text_inheritance_twitter_success), toast());
        assertEquals(uidA, uid());
    }

    /**
     * Reads the arguments as key and value pairs; for example, params("a", "1", "b", "2") puts a
     * to 1 and b to 2. An odd count throws at kv[i + 1].
     */
    static SDKParams params(String... kv) {
        SDKParams p = new SDKParams();
        for (int i = 0; i < kv.length; i += 2) p.put(kv[i], kv[i + 1]);
        return p;
    }

    /**
     * In headless mode, "abc-123" is refused with event 52 and the password error text. "abc123"
     * gives event 51 with the password and the new code, and the code is copied to the clipboard
     * even without a screen. A wrong password gives event 54 with the fail text formatted with 2,
     * and the right one gives event 53.
     */
    @Test
    @Config(shadows = HeadlessUi.class)
    public void headlessInheritanceReportsThroughEvents() throws Exception {
        DraviZaSdk sdk = DraviZaSdk.defaultSdk();
        sdk.createInheritances(game.get(), params("password_code", "abc-123"));
        finished(Host.launchNext(game.get()));
        assertEquals("52:" + Host.app().getString(R.string.draviza_input_password_error), event(52));
        sdk.createInheritances(game.get(), params("password_code", "abc123"));
        finished(Host.launchNext(game.get()));
        String code = server.user(uid()).inheritanceCode;
        assertEquals("51:abc123," + code, event(51));
        assertEquals(code, ((ClipboardManager) game.get().getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());

        sdk.inheritancesAccount(game.get(), params("inheritances_code", code, "password_code", "abc124"));
        finished(Host.launchNext(game.get()));
        assertEquals("54:" + Host.app().getString(R.string.bbg_text_inheritance_fail, 2), event(54));
        sdk.inheritancesAccount(game.get(), params("inheritances_code", code, "password_code", "abc123"));
        finished(Host.launchNext(game.get()));
        assertEquals("53:", event(53));
    }

    /**
     * In headless mode, the Twitter status is event 71 with 0 and an empty name while unbound, and
     * 1 and dave once bound. Bind and unbind report events 61 and 63 with the name. A Twitter
     * login with dave's account, now unbound, reports event 56 with the not-exist text and 510135.
     * After logout, the status query reports event 72 ending in 110112.
     */
    @Test
    @Config(shadows = HeadlessUi.class)
    public void headlessTwitterReportsThroughEvents() throws Exception {
        SDKJapan.obtainTwitter();
        finished(Host.launchNext(game.get()));
        assertEquals("71:0,", event(71));
        twitterAccount("t4", "dave");
        DraviZaSdk.defaultSdk().bindTwitter(game.get(), null);
        finished(Host.launchNext(game.get()));
        assertEquals("61:dave", event(61));
        SDKJapan.obtainTwitter();
        finished(Host.launchNext(game.get()));
        assertEquals("71:1,dave", event(71));
        DraviZaSdk.defaultSdk().unbindTwitter(game.get(), null);
        finished(Host.launchNext(game.get()));
        assertEquals("63:dave", event(63));

        SDKJapan.inheritancesTwitter();
        finished(Host.launchNext(game.get()));
        assertEquals("56:" + Host.app().getString(R.string.draviza_twitter_account_not_exist) + ": 510135", event(56));
        SDKJapan.sdkLogout();
        SDKJapan.obtainTwitter();
        finished(Host.launchNext(game.get()));
        assertTrue(event(72).endsWith(":110112"));
    }
}
