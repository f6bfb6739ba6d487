/*
 * Robolectric tests of SDKJapan's link and event paths, each run on a freshly launched
 * StartActivity whose started intents are read through its ShadowActivity. They check which intent
 * a review request or campaign link starts, depending on the apps installed by Host. They also
 * check how addLogEvent names events for Facebook and for Firebase, the latter only once Play
 * services are present. A last test checks that dispatched SDK events reach a registered
 * receiver's annotated methods until it is unregistered.
 */
package com.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;

import com.draviza.sdk.DraviZaSdk;
import com.draviza.sdk.event.SDKEventReceiver;
import com.draviza.sdk.event.Subscribe;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.jallenia.zoo.StartActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import testsupport.Host;

@RunWith(RobolectricTestRunner.class)
public class StoreLinksAndEventsTest {
    ActivityController<StartActivity> game;
    ShadowActivity shadow;

    @Before
    public void up() {
        game = Host.startGame();
        shadow = shadowOf(game.get());
    }

    @After
    public void after() {
        game.destroy();
    }

    @Test
    public void reviewOpensStoreAppElseWebElseNothing() throws Exception {
        // With no app able to view https or market links, no activity is started.
        SDKJapan.ResquestReview();
        assertNull(shadow.getNextStartedActivity());

        // Apps are added cumulatively: first only a web viewer, so the request falls back to the
        // https store page.
        Host.installViewer("com.example.browser", "https");
        SDKJapan.ResquestReview();
        assertEquals("https://play.google.com/store/apps/details?id=com.jp.tyzd.google",
                shadow.getNextStartedActivity().getData().toString());

        // Once a store app handles market links, the market URL is used and the intent is pinned
        // to that package.
        Host.installViewer("com.android.vending", "market");
        SDKJapan.ResquestReview();
        Intent store = shadow.getNextStartedActivity();
        assertEquals("market://details?id=com.jp.tyzd.google", store.getData().toString());
        assertEquals("com.android.vending", store.getPackage());
    }

    @Test
    public void campaignLinkEncodesRoleValues() {
        // The JSON values hold a space, an ampersand, a hash and non-ASCII text to exercise URL
        // encoding.
        SDKJapan.JumpExternalLinks("{\"serverId\":\"s 1\",\"roleLevel\":\"12\",\"roleId\":\"r&1\",\"roleName\":\"名前#A\"}");
        Intent view = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The space becomes %20, not +, the & and # are escaped, and non-ASCII text appears as
        // percent-encoded UTF-8. The parameter order is roleId, roleName, roleLevel, serverId,
        // whatever the JSON order.
        assertEquals("https://campaign.example/campaign?roleId=r%261&roleName=%E5%90%8D%E5%89%8D%23A"
                + "&roleLevel=12&serverId=s%201", view.getData().toString());
    }

    @Test
    public void logEventsMapNamesAndNeedPlayServicesForFirebase() {
        AppEventsLogger.events.clear();
        FirebaseAnalytics.events.clear();
        Bundle b = new Bundle();
        // Before Play services are installed, the rated event still reaches Facebook under its
        // mapped name, but Firebase gets nothing.
        DraviZaSdk.defaultSdk().addLogEvent(game.get(), "event_rated", null); // an event without parameters
        assertEquals(AppEventsConstants.EVENT_NAME_RATED, AppEventsLogger.events.get(0).first);
        assertTrue(FirebaseAnalytics.events.isEmpty());

        Host.installPlayServices();
        // Columns: the SDK name, the expected Facebook name and the expected Firebase name. A name
        // with no mapping, like stage_clear, passes through unchanged to both.
        String[][] names = {
                {"event_complete_registration", AppEventsConstants.EVENT_NAME_COMPLETED_REGISTRATION, FirebaseAnalytics.Event.SIGN_UP},
                {"event_tutorial_completion", AppEventsConstants.EVENT_NAME_COMPLETED_TUTORIAL, FirebaseAnalytics.Event.TUTORIAL_COMPLETE},
                {"event_level_achieved", AppEventsConstants.EVENT_NAME_ACHIEVED_LEVEL, FirebaseAnalytics.Event.LEVEL_UP},
                {"event_achievement_unlocked", AppEventsConstants.EVENT_NAME_UNLOCKED_ACHIEVEMENT, FirebaseAnalytics.Event.UNLOCK_ACHIEVEMENT},
                {"event_rated", AppEventsConstants.EVENT_NAME_RATED, FirebaseAnalytics.Event.POST_SCORE},
                {"stage_clear", "stage_clear", "stage_clear"}};
        for (int i = 0; i < names.length; i++) {
            DraviZaSdk.defaultSdk().addLogEvent(game.get(), names[i][0], b);
            // Offset by one because the Facebook list already holds the rated event from before;
            // the Firebase list started empty, so it uses i.
            Pair<String, Bundle> fb = AppEventsLogger.events.get(i + 1);
            assertEquals(names[i][1], fb.first);
            assertEquals(names[i][2], FirebaseAnalytics.events.get(i).first);
            // Identity comparison: both loggers must receive the very Bundle passed in, not a
            // copy.
            assertTrue(fb.second == b && FirebaseAnalytics.events.get(i).second == b);
        }
    }

    @Test
    public void sdkEventReachesReceiverHandler() {
        final List<Object> got = new ArrayList<>();
        SDKEventReceiver receiver = new SDKEventReceiver() {
            // The handler is chosen by the event number, and the arguments after it are passed in
            // order as the method's parameters.
            @Subscribe(event = 71) void status(int type, String account) { got.add(type); got.add(account); }
            @Subscribe(event = 72) void fail(String message) { got.add(message); }
        };
        DraviZaSdk.defaultSdk().registerSDKEventReceiver(receiver);
        DraviZaSdk.defaultSdk().sendSdkEvent(71, 1, "player");
        DraviZaSdk.defaultSdk().unregisterSDKEventReceiver(receiver);
        // Sent after unregistering, so it must not arrive: got keeps only the two values from the
        // first send.
        DraviZaSdk.defaultSdk().sendSdkEvent(71, 0, "gone");
        assertEquals(2, got.size());
        assertEquals(1, got.get(0));
        assertEquals("player", got.get(1));
    }
}
