package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;

import com.draviza.sdk.R;
import com.draviza.sdk.pay.google.IabHelper;
import com.jallenia.zoo.StartActivity;
import com.unity3d.player.UnityPlayer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;

import java.time.Duration;
import java.util.concurrent.Callable;

import standin.billing.StoreBillingService;
import standin.server.SdkServer;

/** The device and the outside parties for a run or a test: server, Play services, store, the game activity. */
public class Host {
    public static SdkServer server;

    /** Starts the stand-in SDK server on the port of the app's bbg_server_ip setting. */
    public static SdkServer server() throws Exception {
        if (server == null) {
            server = SdkServer.start(Uri.parse(app().getString(R.string.bbg_server_ip)).getPort());
        }
        return server;
    }

    public static void stopServer() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The device has Google Play services installed, as a typical phone does. */
    public static void installPlayServices() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.google.android.gms";
        shadowOf(app().getPackageManager()).installPackage(info);
    }

    /** Installs an app whose activity opens VIEW links of the scheme (the package's own app, e.g. LINE or a store). */
    public static void installViewer(String packageName, String scheme) throws Exception {
        ComponentName cn = new ComponentName(packageName, packageName + ".ViewActivity");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(cn);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(cn, filter);
    }

    /** Registers the billing stand-in as the device's Google and DMM store service. */
    public static StoreBillingService installStore() {
        return installStore(new StoreBillingService(app()));
    }

    /** Registers the given billing stand-in (a test's paying subclass) as the device's store service. */
    public static <T extends StoreBillingService> T installStore(T store) {
        ShadowPackageManager pm = shadowOf(app().getPackageManager());
        String[][] services = {
                {IabHelper.BILLING_PACKAGE, IabHelper.BILLING_BIND_ACTION},
                {com.draviza.sdk.pay.dmm.IabHelper.DMM_BILLING_PACKAGE,
                        com.draviza.sdk.pay.dmm.IabHelper.DMM_BILLING_BIND_ACTION}};
        for (String[] s : services) {
            ComponentName cn = new ComponentName(s[0], StoreBillingService.class.getName());
            pm.addServiceIfNotPresent(cn);
            pm.addIntentFilterForService(cn, new IntentFilter(s[1]));
            shadowOf(app()).setComponentNameAndServiceForBindService(cn, store);
        }
        return store;
    }

    /** Starts the game activity as the launcher would: create, start, resume, focus. */
    public static ActivityController<StartActivity> startGame() {
        UnityPlayer.messages.clear();
        return Robolectric.buildActivity(StartActivity.class).setup();
    }

    /**
     * Plays the device's activity manager for one request of the caller: starts the activity it asked
     * for and, when that one ends with a result, hands the result back. Returns null when it asked for none.
     */
    public static Activity launchNext(Activity caller) throws Exception {
        ShadowActivity.IntentForResult next = shadowOf(caller).getNextStartedActivityForResult();
        if (next == null) {
            return null;
        }
        Class<? extends Activity> type = Class.forName(next.intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity started = Robolectric.buildActivity(type, next.intent).setup().get();
        if (started.isFinishing() && next.requestCode >= 0) {
            shadowOf(caller).receiveResult(next.intent, shadowOf(started).getResultCode(), shadowOf(started).getResultIntent());
        }
        return started;
    }

    /** Lets time pass, on the wall clock too (the SDK drops calls within 1 s of another), running what falls due. */
    public static void elapse(long millis) throws InterruptedException {
        Thread.sleep(millis);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper, with its clock, until the condition holds (at most 15 s of real time). */
    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(5);
        }
    }

    /** Waits for a message to Unity that contains the text, and returns it. */
    public static String awaitUnity(final String part) throws Exception {
        final String[] found = new String[1];
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                synchronized (UnityPlayer.messages) {
                    for (String m : UnityPlayer.messages) {
                        if (m.contains(part)) {
                            found[0] = m;
                            return true;
                        }
                    }
                }
                return false;
            }
        });
        return found[0];
    }

    /** How many messages to Unity contain the text. */
    public static int count(String part) {
        int n = 0;
        synchronized (UnityPlayer.messages) {
            for (String m : UnityPlayer.messages) {
                if (m.contains(part)) {
                    n++;
                }
            }
        }
        return n;
    }
}
