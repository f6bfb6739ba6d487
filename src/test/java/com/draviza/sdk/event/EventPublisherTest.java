/*
 * Checks that events published by integer code reach receivers. The game activity's receiver
 * forwards them to Unity until the activity is destroyed. A subscribed method gets the published
 * arguments by position and always runs on the main looper, even when the publisher is a
 * background thread. Missing arguments default, extra ones are dropped, other codes are skipped,
 * and a detached receiver hears nothing.
 */
package com.draviza.sdk.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.draviza.sdk.DraviZaSdk;
import com.jallenia.zoo.StartActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import testsupport.Host;

@RunWith(RobolectricTestRunner.class)
public class EventPublisherTest {

    /**
     * Records each delivery of code 71 as "type:account:onMain", where the last part shows whether
     * the handler ran on the main looper.
     */
    static class Receiver extends SDKEventReceiver {
        final List<String> got = new ArrayList<>();

        /**
         * The handler is private, so it can only be reached through the annotation's event code;
         * code 72 below must not reach it.
         */
        @Subscribe(event = 71)
        private void status(int type, String account) {
            got.add(type + ":" + account + ":" + (Looper.myLooper() == Looper.getMainLooper()));
        }
    }

    /** The game's receiver (registered by StartActivity) hears events by code until the game ends. */
    @Test
    public void gameReceiverGetsEventsUntilDestroyed() throws Exception {
        ActivityController<StartActivity> game = Host.startGame();
        // No argument is given for the event's parameter, and the game still answers Unity with
        // code 101.
        EventPublisher.instance().publish(8); // no argument for its ResultModel parameter
        Host.awaitUnity("{\"code\":101}");
        EventPublisher.instance().publish(4, "tok", "extra"); // extra argument ignored
        Host.awaitUnity("\"token\":\"tok\"");
        // Once the game is destroyed, the cleared message list must stay empty even after the main
        // looper runs every queued delivery.
        game.pause().stop().destroy();
        UnityPlayer.messages.clear();
        EventPublisher.instance().publish(8);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(UnityPlayer.messages.isEmpty());
    }

    @Test
    public void argumentsByPositionOnMainThreadAndNothingAfterDetach() throws Exception {
        Receiver r = new Receiver();
        DraviZaSdk.defaultSdk().registerSDKEventReceiver(r);
        try {
            EventPublisher.instance().publish(71, 1, "tw");
            EventPublisher.instance().publish(71);
            EventPublisher.instance().publish(72, 2, "other code");
            // A background publisher shows that delivery is moved to the main looper rather than
            // run on the calling thread.
            Thread worker = new Thread(new Runnable() {
                @Override
                public void run() {
                    EventPublisher.instance().publish(71, 0, "bg");
                }
            });
            worker.start();
            worker.join();
            shadowOf(Looper.getMainLooper()).idle();
            // Trace: "1:tw" comes from the first publish; "0:null" comes from publish(71) with no
            // arguments, where the int defaults to 0 and the String to null; code 72 adds nothing;
            // "0:bg" comes from the worker.
            assertEquals(Arrays.asList("1:tw:true", "0:null:true", "0:bg:true"), r.got);
            r.detach();
            EventPublisher.instance().publish(71, 1, "tw");
            // After detach, the count stays at the three deliveries made before it.
            assertEquals(3, r.got.size());
        } finally {
            // Unregistering in finally keeps a failed assertion from leaving this receiver on the
            // shared default SDK.
            DraviZaSdk.defaultSdk().unregisterSDKEventReceiver(r);
        }
    }
}
