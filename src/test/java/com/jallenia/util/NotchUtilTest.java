/*
 * Checks NotchUtil's answers for each device brand. answers() sets the build brand and returns
 * whether there is a notch, its current state, the switch state, the height and the width.
 * Settings, system features and properties set in a test stay in force for the later calls in that
 * test. The HUAWEI size comes from the HwNotchSizeUtil stub, which reports a notch of {120, 90}.
 */
package com.jallenia.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.provider.Settings;

import com.jallenia.notchtools.helper.SystemProperties;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSystemProperties;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xxhdpi")
public class NotchUtilTest {
    private Activity activity;

    @Before
    public void up() {
        // NotchUtil reads the game activity through UnityPlayer.currentActivity.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
    }

    /** hasNotchInScreen, hasNotchInScreen_CurrentState, IsNotchSwitchOpen, height, width. */
    private static String answers(String brand) {
        ShadowBuild.setBrand(brand);
        return NotchUtil.hasNotchInScreen() + " " + NotchUtil.hasNotchInScreen_CurrentState() + " "
                + NotchUtil.IsNotchSwitchOpen() + " " + NotchUtil.getNotchPixelSize_height() + " "
                + NotchUtil.getNotchPixelSize_width();
    }

    @Test
    public void notchQueriesByBrand() {
        assertEquals("false false false 0 0", answers("google"));
        // The stub's {120, 90} comes back as height 90 and width 120.
        assertEquals("true true false 90 120", answers("HUAWEI"));
        // With display_notch_status set to 1, honor reports the notch as not currently shown and
        // the switch as open.
        Settings.Secure.putInt(activity.getContentResolver(), "display_notch_status", 1);
        assertEquals("true false true 90 120", answers("honor"));

        // OPPO without the feature reports no notch but still a height of 80; with the feature,
        // lowercase "oppo" reports a notch.
        assertEquals("false false false 80 0", answers("OPPO"));
        shadowOf(activity.getPackageManager()).setSystemFeature("com.oppo.feature.screen.heteromorphism", true);
        assertEquals("true true false 80 0", answers("oppo"));
        assertEquals("false false false 81 0", answers("vivo"));

        assertEquals("false false false 72 0", answers("Xiaomi"));
        // ro.miui.notch "1" makes Xiaomi report a notch; force_black 1 then hides it, and the
        // brand "MI" is handled the same way.
        ShadowSystemProperties.override("ro.miui.notch", "1");
        assertEquals("true true false 72 0", answers("Xiaomi"));
        Settings.Global.putInt(activity.getContentResolver(), "force_black", 1);
        assertEquals("true false true 72 0", answers("MI"));
    }

    @Test
    public void withoutTheGameActivityTheAnswersAreNoNotch() {
        // Without an activity the answers fall back to no notch and zero size, except OPPO's
        // height of 80.
        UnityPlayer.currentActivity = null;
        assertEquals("false false false 0 0", answers("HUAWEI"));
        assertEquals("false false false 0 0", answers("Xiaomi"));
        assertEquals("false false false 0 0", answers("vivo"));
        assertEquals("false false false 80 0", answers("OPPO"));
    }

    @Test
    public void systemPropertiesGetTrimsAndNeverGivesNull() {
        // The padded value comes back trimmed, and an absent key or a null key gives "" instead of
        // null.
        ShadowSystemProperties.override("ro.game.region", "  jp ");
        assertEquals("jp", SystemProperties.getInstance().get("ro.game.region"));
        assertEquals("", SystemProperties.getInstance().get("ro.game.absent"));
        assertEquals("", SystemProperties.getInstance().get(null));
    }
}
