/*
 * Tests the game activity's device handling, the daily notice alarm and the Unitylibs helpers. The
 * first test feeds orientation angles, battery broadcasts and focus changes into a started game.
 * It then checks that after destroy nothing more reaches Unity or AndroidTools. The second test
 * schedules the one-minute alarm through BootBroadcast and fires it twice against notices stored
 * in preferences. The third reads battery and Wi-Fi values and shows a toast through Unitylibs.
 */
package com.jallenia.zoo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.view.View;
import android.view.WindowManager;

import com.draviza.sdk.event.EventPublisher;
import com.example.admin.unitylib.Unitylibs;
import com.jallenia.zoo.pushserver.BootBroadcast;
import com.jallenia.zoo.pushserver.TimerNotification;
import com.jallenia.zoo.pushserver.TimerReceiver;
import com.sdk.SDKJapan;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import testsupport.Host;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {
    private ActivityController<StartActivity> game;

    @After
    public void down() {
        if (game != null) {
            game.pause().stop().destroy();
        }
    }

    /**
     * Builds a battery broadcast; level and scale give a percentage, so (30, 60) means 50.
     */
    private static Intent battery(int level, int scale) {
        return new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", level).putExtra("scale", scale);
    }

    @AfterClass
    public static void stop() {
        Host.stopServer();
    }

    @Test
    public void startActivityHandlesDeviceAndUnregistersOnDestroy() throws Exception {
        Host.server();
        Host.installPlayServices();
        game = Host.startGame();
        StartActivity a = game.get();
        SDKJapan.sdkInit();
        Host.awaitUnity("SDKManager.OnSDKActionResult({\"code\":0})");

        UnityPlayer.messages.clear();
        // Seven angles yield only three messages, so angles that don't change the reported
        // orientation send nothing; deviceOrientation ends at 90.
        for (int angle : new int[] {85, 95, 180, 5, 275, 265, 90}) {
            a.mOrientationListener.onOrientationChanged(angle);
        }
        assertEquals(Arrays.asList("GameManager.OnChangeDeviceOrientation(2)",
                "GameManager.OnChangeDeviceOrientation(1)", "GameManager.OnChangeDeviceOrientation(2)"),
                UnityPlayer.messages);
        assertEquals(90f, AndroidTools.deviceOrientation, 0);

        Host.app().sendBroadcast(battery(30, 60));
        ShadowLooper.idleMainLooper();
        // 30 of 60 gives 50 percent.
        assertEquals(50f, AndroidTools.batteryLevel, 0);

        assertTrue((a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES,
                a.getWindow().getAttributes().layoutInDisplayCutoutMode);
        // The log line shows that the notch (display cutout) branch ran.
        assertTrue(ShadowLog.getLogsForTag("Unity").toString().contains("use android notch mode."));

        View decor = a.getWindow().getDecorView();
        // Clearing the flags and then losing focus leaves them cleared; regaining focus sets
        // hide-navigation again.
        decor.setSystemUiVisibility(0);
        game.windowFocusChanged(false);
        assertEquals(0, decor.getSystemUiVisibility());
        game.windowFocusChanged(true);
        assertTrue((decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0);

        game.pause().stop().destroy();
        game = null;
        UnityPlayer.messages.clear();
        // After destroy, neither an event nor a battery broadcast has any effect: Unity gets no
        // message and the level stays 50.
        EventPublisher.instance().publish(1);
        Host.app().sendBroadcast(battery(10, 100));
        ShadowLooper.idleMainLooper();
        assertTrue(UnityPlayer.messages.isEmpty());
        assertEquals(50f, AndroidTools.batteryLevel, 0);
    }

    @Test
    public void minuteAlarmPostsEachDueNoticeOncePerDay() throws Exception {
        // A Unitylibs activity stands as the current Unity activity for the notification calls.
        UnityPlayer.currentActivity = Robolectric.buildActivity(Unitylibs.class).setup().get();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) Host.app().getSystemService(Context.ALARM_SERVICE));
        // Only BOOT_COMPLETED schedules the alarm; any other action schedules nothing.
        new BootBroadcast().onReceive(Host.app(), new Intent("other"));
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        TimerNotification.ShowNotification();
        // Runs five seconds of main-looper time, so anything ShowNotification posted has run
        // before the boot.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        new BootBroadcast().onReceive(Host.app(), new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getScheduledAlarms().get(0);
        // The alarm first fires at the current elapsed time, wakes the device and repeats every
        // 60000 ms.
        assertEquals(SystemClock.elapsedRealtime(), alarm.triggerAtTime);
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.type);
        assertEquals(60000, alarm.interval);
        // Each firing sends action alarm.notify to TimerReceiver.
        Intent tick = shadowOf(alarm.operation).getSavedIntent();
        assertEquals("alarm.notify", tick.getAction());
        assertEquals(TimerReceiver.class.getName(), tick.getComponent().getClassName());

        Calendar c = Calendar.getInstance();
        // Builds today's date in the stored form "year:month:date:", where Calendar.MONTH counts
        // from 0.
        String today = c.get(Calendar.YEAR) + ":" + c.get(Calendar.MONTH) + ":" + c.get(Calendar.DATE) + ":";
        SharedPreferences prefs = Host.app().getSharedPreferences(Host.app().getPackageName(), Context.MODE_PRIVATE);
        // The creation time is 0:0:1 today. Notice 1 at 0:0:0 is before creation and notice 3 at
        // 23:59:59 is not due yet, so neither posts. Notice 2 is due. Notice 4 is marked passed,
        // but its last day differs from today (date % 28 + 1 never equals the date; for example,
        // 28 gives 1), so it posts again.
        prefs.edit().putInt("NoticeMaxCnt", 4).putString("Create", today + "0:0:1")
                .putString("NoticeTitle1", "Early").putString("NoticeMsg1", "before create").putString("NoticeTime1", "0:0:0")
                .putString("NoticeTitle2", "Lunch").putString("NoticeMsg2", "stamina full").putString("NoticeTime2", "0:0:1")
                .putString("NoticeTitle3", "Late").putString("NoticeMsg3", "not yet").putString("NoticeTime3", "23:59:59")
                .putString("NoticeTitle4", "Bonus").putString("NoticeMsg4", "rearmed").putString("NoticeTime4", "0:0:1").putBoolean("NoticePass4", true).putInt("NoticeLastDay4", c.get(Calendar.DATE) % 28 + 1)
                .commit();
        // The second firing posts nothing new, so each due notice posts once per day, for two in
        // all.
        for (int i = 0; i < 2; i++) {
            alarms.fireAlarm(alarms.peekNextScheduledAlarm());
            ShadowLooper.idleMainLooper();
        }

        List<Notification> posted = shadowOf((NotificationManager) Host.app()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        Set<String> notices = new HashSet<>();
        for (Notification n : posted) {
            notices.add(n.extras.getCharSequence(Notification.EXTRA_TITLE) + "/" + n.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
        assertEquals(2, posted.size());
        assertEquals(new HashSet<>(Arrays.asList("Lunch/stamina full", "Bonus/rearmed")), notices);
        Notification n = posted.get(0);
        // Tapping a notice opens StartActivity, and the notice cancels itself.
        assertEquals(StartActivity.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        assertTrue((n.flags & Notification.FLAG_AUTO_CANCEL) != 0);
    }

    @Test
    public void unitylibsAnswersBatteryWifiAndShowsToast() {
        Unitylibs libs = Robolectric.buildActivity(Unitylibs.class).setup().get();
        // Before any battery broadcast the level is 0; 1 of 3 then gives a whole 33, not 33.33.
        assertEquals(0f, libs.getBatteryData(), 0);
        libs.sendBroadcast(battery(1, 3));
        ShadowLooper.idleMainLooper();
        assertEquals(33f, libs.getBatteryData(), 0);

        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setRssi(-61);
        shadowOf((WifiManager) libs.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        // The signal strength comes back as the raw RSSI.
        assertEquals(-61, libs.obtainWifiStrength());

        // ShowDialog shows the message as a toast once the main looper runs.
        libs.ShowDialog("title", "Server maintenance at 15:00");
        ShadowLooper.idleMainLooper();
        assertEquals("Server maintenance at 15:00", ShadowToast.getTextOfLatestToast());
    }
}
