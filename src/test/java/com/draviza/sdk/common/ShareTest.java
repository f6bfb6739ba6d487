/*
 * Drives the SDK's share entry point through the Facebook, LINE and Twitter actions under
 * Robolectric. Each test checks what reaches the platform's dialog or composer and which numbered
 * SDK events come back. The up method starts the server, game and SDK and registers a receiver
 * that records event numbers in a static list; after undoes the static state again. The share
 * helper builds the parameters and returns the activity the SDK starts, and awaitEvents polls
 * until enough events arrived, so list assertions run only once the asynchronous results are in.
 */
package com.draviza.sdk.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.draviza.sdk.DraviZaSdk;
import com.draviza.sdk.event.SDKEventReceiver;
import com.draviza.sdk.event.Subscribe;
import com.draviza.sdk.param.SDKParams;
import com.facebook.internal.FacebookDialogBase;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;
import com.jallenia.zoo.StartActivity;
import com.sdk.SDKJapan;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.tweetcomposer.ComposerActivity;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import testsupport.Host;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    /**
     * Static, so it is shared by every receiver instance; up clears it before each test so the
     * order-sensitive list comparisons only see the current test's events.
     */
    static final List<String> events = new ArrayList<>();
    /**
     * Each handler appends its event number; 45 and 47 also append their message, so tests can
     * assert the failure text, while 43 drops its message.
     */
    final SDKEventReceiver receiver = new SDKEventReceiver() {
        @Subscribe(event = 42) void fbOk() { events.add("42"); }
        @Subscribe(event = 43) void fbFail(String m) { events.add("43"); }
        @Subscribe(event = 44) void twOk() { events.add("44"); }
        @Subscribe(event = 45) void twFail(String m) { events.add("45 " + m); }
        @Subscribe(event = 46) void lineOk() { events.add("46"); }
        @Subscribe(event = 47) void lineFail(String m) { events.add("47 " + m); }
    };
    /**
     * Set anew in up and destroyed in after; share uses its activity as the launching context.
     */
    ActivityController<StartActivity> game;

    @AfterClass
    public static void down() { Host.stopServer(); }

    @Before
    public void up() throws Exception {
        // Order matters: server and Play services are set up before the game starts and the SDK is
        // initialised against them; the server is stopped only once per class, in down.
        Host.server();
        Host.installPlayServices();
        game = Host.startGame();
        SDKJapan.sdkInit();
        // Blocks until the init result with code 0 reaches the game side, so no share starts
        // before the SDK is ready.
        Host.awaitUnity("\"code\":0");
        // Both lists are static and would otherwise still hold the previous test's events and
        // posts.
        events.clear();
        ShareDialog.posts.clear();
        DraviZaSdk.defaultSdk().registerSDKEventReceiver(receiver);
    }

    @After
    public void after() {
        // The dialog answer and the Twitter session are static and changed by facebookShare and
        // twitterShare; without this reset the next test would inherit a cancelled answer or an
        // active session.
        FacebookDialogBase.userAnswer = Activity.RESULT_OK;
        TwitterCore.getInstance().getSessionManager().setActiveSession(null);
        DraviZaSdk.defaultSdk().unregisterSDKEventReceiver(receiver);
        game.destroy();
    }

    /**
     * keyValues is read in key, value pairs, so an odd count would index past the end; returns the
     * activity that the share call started, e.g. the share screen that finishes once done.
     */
    private Activity share(String action, String... keyValues) throws Exception {
        SDKParams p = new SDKParams();
        p.put("social_action", action);
        for (int i = 0; i < keyValues.length; i += 2) {
            p.put(keyValues[i], keyValues[i + 1]);
        }
        DraviZaSdk.defaultSdk().share(game.get(), p);
        return Host.launchNext(game.get());
    }

    /**
     * Polls through Host.await until at least count events were recorded; extra events don't fail
     * it, so exact lists are compared afterwards.
     */
    private void awaitEvents(final int count) throws Exception {
        Host.await(new Callable<Boolean>() {
            public Boolean call() { return events.size() >= count; }
        });
    }

    @Test
    public void facebookShare() throws Exception {
        // A content URL makes a link post: the tag gets a leading #, and the quote stays a
        // separate field.
        Activity a = share("action_facebook_share", "facebook_share_content_url", "https://g.example/p",
                "facebook_share_tag", "game", "facebook_share_quote", "Hi");
        awaitEvents(1);
        ShareLinkContent link = (ShareLinkContent) ShareDialog.posts.get(0);
        assertEquals("https://g.example/p", link.getContentUrl().toString());
        assertEquals("#game", link.getShareHashtag().getHashtag());
        assertEquals("Hi", link.getQuote());
        assertTrue(a.isFinishing());

        // With an image URI instead the post is a photo, and the quote is folded into the hashtag
        // after the tag: "game" and "Hi" give "#game Hi".
        share("action_facebook_share", "facebook_share_image_uri", "content://pics/1",
                "facebook_share_tag", "game", "facebook_share_quote", "Hi");
        awaitEvents(2);
        SharePhotoContent photo = (SharePhotoContent) ShareDialog.posts.get(1);
        assertEquals("#game Hi", photo.getShareHashtag().getHashtag());
        assertEquals("content://pics/1", photo.getPhotos().get(0).getImageUrl().toString());

        // The user backs out of the dialog, then the dialog fails.
        FacebookDialogBase.userAnswer = Activity.RESULT_CANCELED;
        a = share("action_facebook_share", "facebook_share_quote", "Hi");
        FacebookDialogBase.userAnswer = Activity.RESULT_FIRST_USER;
        share("action_facebook_share", "facebook_share_quote", "Hi");
        // Four events in all: the two earlier successes, then 43 for both the cancelled and the
        // failed dialog; neither adds a post, so posts stays at two.
        awaitEvents(4);
        assertEquals(Arrays.asList("42", "42", "43", "43"), events);
        assertEquals(2, ShareDialog.posts.size());
        assertTrue(a.isFinishing());
    }

    @Test
    public void facebookRemoteShareAndInvite() throws Exception {
        // With no parameters the SDK fills the link itself: a share page on the server, a hashtag
        // starting with #game and a non-empty quote.
        share("action_facebook_remote_share");
        awaitEvents(1);
        ShareLinkContent link = (ShareLinkContent) ShareDialog.posts.get(0);
        assertTrue(link.getContentUrl().toString().startsWith(Host.server().url() + "/pages/share"));
        assertTrue(link.getShareHashtag().getHashtag().startsWith("#game"));
        assertTrue(link.getQuote().length() > 0);

        // The request list is static, so it is cleared first; the invite fires no event here, so
        // the test waits for the activity to finish instead.
        GameRequestDialog.requests.clear();
        Activity a = share("action_facebook_invite", "facebook_invite_content", "Join me");
        Host.await(() -> a.isFinishing());
        GameRequestContent invite = GameRequestDialog.requests.get(0);
        assertEquals("Join me", invite.getMessage());
        assertEquals(GameRequestContent.Filters.APP_NON_USERS, invite.getFilters());

        // With the server stopped the remote share fails, giving 43 after the earlier 42.
        Host.stopServer();
        share("action_facebook_remote_share");
        awaitEvents(2);
        assertEquals(Arrays.asList("42", "43"), events);
    }

    @Test
    public void lineShare() throws Exception {
        share("action_line_share", "line_share_quote", "Hi", "line_share_content_url", "https://g.example/p",
                "line_share_tag", "game");
        // No app handles LINE yet, so the failure event 47 with its message is already recorded
        // when share returns; no wait is needed.
        assertEquals(Arrays.asList("47 LINEでシェアできませんでした"), events);

        Host.installViewer("jp.naver.line.android", "line");
        Activity a = share("action_line_share", "line_share_quote", "Hi", "line_share_content_url", "https://g.example/p",
                "line_share_tag", "game");
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals("line://msg/text/Hi https://g.example/p #game", view.getData().toString());
        assertEquals("46", events.get(1));
    }

    @Test
    public void twitterShare() throws Exception {
        // An active Twitter session is set before sharing; after clears it again.
        TwitterCore.getInstance().getSessionManager().setActiveSession(
                new TwitterSession(new TwitterAuthToken("tk", "sec"), 7L, "player"));
        Activity t = share("action_twitter_share", "twitter_share_content_url", "https://g.example/p",
                "twitter_share_quote", "Hi", "twitter_share_tag", "game", "twitter_share_pic", "content://pics/1");
        // The share activity finishes and starts the composer, which launchNext then brings up;
        // posted is cleared just before that launch.
        Host.await(() -> t.isFinishing());
        ComposerActivity.posted.clear();
        Host.launchNext(t);
        awaitEvents(1);
        Bundle tweet = ComposerActivity.posted.get(0);
        // Quote and URL are joined with two spaces, the tag goes with # into the hashtag array,
        // and the picture becomes the image URI extra.
        assertEquals("Hi  https://g.example/p", tweet.getString(ComposerActivity.EXTRA_TEXT));
        assertEquals("#game", tweet.getStringArray(ComposerActivity.EXTRA_HASHTAGS)[0]);
        assertEquals("content://pics/1", tweet.getParcelable(ComposerActivity.EXTRA_IMAGE_URI).toString());

        // A share with only a tag yields a 45 whose message carries 110002.
        share("action_twitter_share", "twitter_share_tag", "game");
        awaitEvents(2);
        // The two composer broadcasts, sent to the app's own package, each produce a 45 whose
        // message carries -1 for upload failure and -2 for cancel.
        for (String action : new String[] {"UPLOAD_FAILURE", "TWEET_COMPOSE_CANCEL"}) {
            Host.app().sendBroadcast(new Intent("com.twitter.sdk.android.tweetcomposer." + action)
                    .setPackage(Host.app().getPackageName()));
        }
        awaitEvents(4);
        assertEquals(Arrays.asList("44", "45 Twitterへのシェアに失敗しました（110002）",
                "45 Twitterへのシェアに失敗しました（-1）", "45 Twitterへのシェアに失敗しました（-2）"), events);
    }
}
