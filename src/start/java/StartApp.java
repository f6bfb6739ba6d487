import android.app.Activity;

import com.jallenia.zoo.StartActivity;
import com.sdk.SDKJapan;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testsupport.Host;

/**
 * The start: launches the app under Robolectric with the stand-in server and store, then plays the
 * Unity engine's part, calling SDKJapan as the engine would. Every message to Unity is printed as
 * object.method(message). Not a test: it asserts nothing, and `mvn test` does not run it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void run() throws Exception {
        Host.server();
        Host.installPlayServices();
        Host.installStore().addProduct("gem_100", "100 gems", "JPY", 120000000L);
        StartActivity game = Host.startGame().get();

        SDKJapan.sdkInit();
        Host.awaitUnity("{\"code\":0}");
        SDKJapan.sdkLogin();
        Host.awaitUnity("\"code\":10");
        SDKJapan.recordUserRole("{\"serverId\":\"1\",\"serverName\":\"S1\",\"roleId\":\"r100\",\"roleName\":\"Hero\",\"level\":\"12\"}");

        Host.elapse(1000);
        Host.elapse(1000);
        SDKJapan.pay("{\"serverId\":\"1\",\"orderId\":\"cp-" + System.currentTimeMillis() + "\",\"serverName\":\"S1\","
                + "\"roleId\":\"r100\",\"roleIdToServer\":\"r100\",\"roleName\":\"Hero\",\"level\":\"12\",\"vip\":\"0\","
                + "\"productId\":\"p1\",\"chanelProductIdAndroid\":\"gem_100\",\"money\":\"120\",\"productName\":\"100 gems\","
                + "\"productDesc\":\"gems\",\"extension\":\"\",\"payNotifyUrl\":\"\",\"diamond\":\"100\"}");
        final Activity pay = Host.launchNext(game);
        Host.await(() -> Host.launchNext(pay) != null);
        Host.awaitUnity("\"code\":101");

        SDKJapan.openCustomerService("{\"serverId\":\"1\",\"serverName\":\"S1\",\"roleId\":\"r100\",\"roleName\":\"Hero\"}");
        System.out.println("opened: " + Host.launchNext(game).getClass().getName());
        SDKJapan.obtainTwitter();
        System.out.println("opened: " + Host.launchNext(game).getClass().getName());
        System.out.println("channel id: " + SDKJapan.getChannelId());

        SDKJapan.sdkLogout();
        Host.awaitUnity("\"code\":30");
        System.out.println(UnityPlayer.messages.size() + " messages sent to Unity");
        Host.stopServer();
    }
}
