/*
 * Exercises the customer-service feature under Robolectric: the FAQ web page, the feedback form
 * with its photo grid and uploads, the standalone FAQ activity with toolbar, mail bridge and
 * payment resends, and the complaint API's callbacks. Each test brings up the server, game and SDK
 * through start, often via open, and tearDown destroys the game and unregisters the receiver.
 * Results flow back two ways: event 101 increments sent, and the Answer callback appends each
 * result to got, which next drains oldest first after waiting. Helpers drive permission dialogs,
 * activity results and grid tiles through Robolectric shadows.
 */
package com.draviza.sdk.customerservice;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.*;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.*;
import android.webkit.WebView;
import android.widget.*;

import com.draviza.sdk.*;
import com.draviza.sdk.api.CustomerServiceApi;
import com.draviza.sdk.api.model.MAPIUser;
import com.draviza.sdk.common.CustomerServiceActivity;
import com.draviza.sdk.customerservice.callback.*;
import com.draviza.sdk.event.*;
import com.draviza.sdk.param.SDKParams;
import com.draviza.sdk.service.DraviZaService;
import com.draviza.sdk.util.LocalStore;
import com.jallenia.zoo.StartActivity;
import com.sdk.SDKJapan;

import org.json.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;

import java.io.*;
import java.lang.reflect.*;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.*;
import java.util.stream.*;

import testsupport.Host;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = CustomerServiceTest.NumericAddress.class)
public class CustomerServiceTest {
    /** As on a device, only address literals are numeric (Robolectric's shadow resolves host names). */
    @Implements(className = "libcore.net.InetAddressUtils", isInAndroidSdk = false, minSdk = 29)
    public static class NumericAddress {
        /**
         * Only strings of digits and dots, or any string with a colon, count as numeric and are
         * resolved; every other host name gives null, so it is treated as a name rather than an
         * address literal.
         */
        @Implementation
        protected static InetAddress parseNumericAddressNoThrow(String address) throws Exception {
            return address.matches("[0-9.]+|.*:.*") ? InetAddress.getByName(address) : null;
        }
    }

    /**
     * Assigned in start; tearDown destroys it, so every test must call start directly or through
     * open.
     */
    private ActivityController<StartActivity> game;
    /**
     * Counts event 101; the submit test waits for it to reach 1 to know the feedback was sent.
     */
    private int sent;
    private final SDKEventReceiver receiver = new SDKEventReceiver() {
        @Subscribe(event = 101)
        void onFeedbackSent() { sent++; }
    };
    /**
     * Callback results in arrival order: "ok", a JSONArray, a JSONObject, or "code:message" for a
     * failure.
     */
    private final List<Object> got = new ArrayList<>();
    /**
     * One object serves all seven callback interfaces; their methods share four signatures, so the
     * kind of result shows only in the value added to got.
     */
    private class Answer implements SubmitComplaintCallback, LoadComplaintsCallback, CancelComplaintCallback,
            ResolveCallback, LoadRepliesCallback, SubmitReplyCallback, UploadCredentialsCallback {
        public void onSuccess() { got.add("ok"); }
        public void onSuccess(JSONArray list) { got.add(list); }
        public void onSuccess(JSONObject credentials) { got.add(credentials); }
        public void onFailure(int code, String message) { got.add(code + ":" + message); }
    }
    private final Answer answer = new Answer();

    /**
     * Waits until a result exists and removes the oldest, so successive calls consume results in
     * the order the callbacks fired.
     */
    private Object next() throws Exception {
        Host.await(() -> !got.isEmpty());
        return got.remove(0);
    }

    @After
    public void tearDown() {
        DraviZaSdk.defaultSdk().unregisterSDKEventReceiver(receiver);
        game.destroy();
    }

    @AfterClass
    public static void down() { Host.stopServer(); }

    /** Starts the stand-in server, the game and the SDK, which stores the FAQ URL. */
    private Activity start() throws Exception {
        Host.server();
        Host.installPlayServices();
        game = Host.startGame();
        DraviZaSdk.defaultSdk().registerSDKEventReceiver(receiver);
        SDKJapan.sdkInit();
        // Init is taken as done once the stored FAQ URL is non-empty; tests read that URL later.
        Host.await(() -> !LocalStore.getFaqUrl(Host.app()).isEmpty());
        return game.get();
    }

    private static void login() throws Exception {
        // Moves the host clock on by 1000 before logging in, then waits for the code 10 result on
        // the game side.
        Host.elapse(1000);
        SDKJapan.sdkLogin();
        Host.awaitUnity("\"code\":10");
    }

    /**
     * Formats a string resource with arguments, as the screens under test do, so expected texts
     * match exactly.
     */
    private static String text(int id, Object... args) { return Host.app().getString(id, args); }

    private static String toast() { return ShadowToast.getTextOfLatestToast(); }

    /** Opens the customer-service screen from the game, first without and then with a logged-in user. */
    private FragmentActivity open() throws Exception {
        String role = "{\"serverId\":\"s1\",\"serverName\":\"Sv\",\"roleId\":\"r9\",\"roleName\":\"Hero\"}";
        Activity game = start();
        SDKJapan.openCustomerService(role);
        // Without a user the call only toasts the account error and starts no activity.
        assertEquals(text(R.string.bbg_tips_account_exception), toast());
        assertNull(shadowOf(game).getNextStartedActivity());
        login();
        SDKJapan.openCustomerService(role);
        return (FragmentActivity) Host.launchNext(game);
    }

    /**
     * Writes a side by side JPEG at quality 100 to the cache dir. Plain images are one colour and
     * compress small; noise sets every pixel to a random opaque colour (alpha forced to ff) so the
     * file stays large. Seeding Random with side makes each image the same on every run;
     * image(2100, true) is the one too large to upload.
     */
    private static File image(int side, boolean noise) throws Exception {
        int[] px = new int[side * side];
        Random r = new Random(side);
        for (int i = 0; i < px.length; i++) px[i] = noise ? 0xff000000 | r.nextInt() : 0xff336699;
        File f = File.createTempFile("pick", ".jpg", Host.app().getCacheDir());
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(px, side, side, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        return f;
    }

    /** Taps the add tile (storage permission granted) and picks the image in the gallery. */
    private static void addPhoto(Activity cs, RecyclerView grid, File picked) {
        // The add tile is the item holding the empty string; clicking it requests the gallery, and
        // the picked file is returned as the result of that request.
        tile(grid, items(grid).indexOf("")).findViewById(R.id.comment_image).performClick();
        shadowOf(cs).receiveResult(started(cs), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
    }

    /** The next screen asked for, past the system's permission dialogs. */
    private static Intent started(Activity cs) {
        // Skips permission-request intents recorded among started activities so the real next
        // screen is returned.
        Intent next;
        do next = shadowOf(cs).getNextStartedActivityForResult().intent;
        while (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.getAction()));
        return next;
    }

    /** The system's permission dialog answers the last request. */
    private static void answerPermission(Activity cs, boolean granted) {
        // Granting also updates the app's permission state, while the dispatched result carries 0
        // for granted or -1 for denied under the last request's code.
        if (granted) shadowOf(Host.app()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        Intent answer = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[]{WRITE_EXTERNAL_STORAGE})
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{granted ? 0 : -1});
        shadowOf(cs).internalCallDispatchActivityResult("@android:requestPermissions:",
                shadowOf(cs).getLastRequestedPermission().requestCode, Activity.RESULT_OK, answer);
    }

    private static void clickOk() {
        // Presses the newest dialog's positive button and idles the main looper so work posted by
        // the click runs before the next assertion.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static RecyclerView.ViewHolder at(RecyclerView grid, int position) {
        return grid.findViewHolderForAdapterPosition(position);
    }

    private static View tile(RecyclerView grid, int position) {
        return at(grid, position).itemView;
    }

    @SuppressWarnings("unchecked")
    private static List<String> items(RecyclerView grid) {
        // The adapter's list backs the grid; an empty string marks the add tile.
        return ((ItemListAdapter<String>) grid.getAdapter()).getItems();
    }

    @Test
    public void openShowsFaqAndFeedbackThatSubmitsWithPhotos() throws Exception {
        FragmentActivity cs = open();
        WebView faq = cs.findViewById(R.id.web);
        // The web view loads the URL stored at init; onPageFinished is then called by hand, after
        // which network images are no longer blocked.
        assertEquals(LocalStore.getFaqUrl(cs), shadowOf(faq).getLastLoadedUrl());
        shadowOf(faq).getWebViewClient().onPageFinished(faq, faq.getUrl());
        assertFalse(faq.getSettings().getBlockNetworkImage());
        RecyclerView grid = cs.findViewById(R.id.add_photo_list);
        TextView type = cs.findViewById(R.id.question_type_tv);
        EditText content = cs.findViewById(R.id.input_content_et);
        View submit = cs.findViewById(R.id.submit_button);

        // Validation order: the type is checked first, then the content, where whitespace only
        // counts as empty.
        submit.performClick();
        assertEquals(text(R.string.mapi_question_choose_question_type), toast());
        cs.findViewById(R.id.question_type_layout).performClick();
        // Item 3 of the type dialog is suggestion feedback, later stored as type SUGGEST.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        assertEquals(text(R.string.bbg_text_suggestions_feedback), type.getText().toString());
        content.setText("  \n ");
        submit.performClick();
        assertEquals(text(R.string.bbg_tips_feedback_content_can_not_empty), toast());

        shadowOf(Host.app()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        addPhoto(cs, grid, image(300, false));
        // Each picked photo goes before the add tile: one photo gives two items, two give three.
        Host.await(() -> items(grid).size() == 2);
        addPhoto(cs, grid, image(200, false));
        Host.await(() -> items(grid).size() == 3 && grid.getChildCount() == 3);
        // Each item is localPath@uploadedUrl; the key is the URL past the image host and the
        // bucket is the endpoint resource's host, so the server's stored bytes must equal the
        // local file.
        String[] photo = items(grid).get(0).split("@"), photo2 = items(grid).get(1).split("@");
        String key = photo[1].substring("http://image.feedback-host.example/".length());
        String bucket = Uri.parse(text(R.string.bbg_oss_endpoint)).getHost();
        assertArrayEquals(Files.readAllBytes(new File(photo[0]).toPath()), Host.server().object(bucket, key));
        // The add tile at position 2 shows no delete button.
        assertEquals(View.GONE, tile(grid, 2).findViewById(R.id.delete_comment_image).getVisibility());

        content.setText(" The gems I bought did not arrive ");
        submit.performClick();
        Host.await(() -> sent == 1);
        Map<String, Object> c = Host.server().user(LocalStore.getCurrentLoginUser(cs).getId()).complaints.get(0);
        // The stored complaint has trimmed content, the picture URLs in grid order joined by ;,
        // the device fields, and the role and server ids and names from the role JSON.
        assertEquals("SUGGEST|The gems I bought did not arrive|" + photo[1] + ";" + photo2[1] + "|android|" + Build.VERSION.SDK_INT
                + "|" + Build.MODEL + "|r9|Hero|s1|Sv", Stream.of("type", "content", "picUrl", "os", "osVersion", "model", "roleId",
                "roleName", "serverId", "serverName").map(k -> c.get(k) + "").collect(Collectors.joining("|")));
        // After a successful send the form resets: empty text, placeholder type, and a grid
        // holding only the add tile.
        assertEquals("", content.getText().toString());
        assertEquals(text(R.string.mapi_question_choose_question_type), type.getText().toString());
        assertEquals(Collections.singletonList(""), items(grid));
    }

    @Test
    public void photoGridPermissionSizeDragAndDeleteRules() throws Exception {
        FragmentActivity cs = open();
        RecyclerView grid = cs.findViewById(R.id.add_photo_list);
        View addTile = tile(grid, 0).findViewById(R.id.comment_image);

        // The request is interrupted: the system answers with empty arrays, and nothing happens.
        addTile.performClick();
        // A cancelled result with no data stands for an interrupted request; no dialog may follow.
        shadowOf(cs).internalCallDispatchActivityResult("@android:requestPermissions:",
                shadowOf(cs).getLastRequestedPermission().requestCode, Activity.RESULT_CANCELED, null);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // Denied for good: the settings screen is offered; denied once: the reason is shown before asking again.
        addTile.performClick();
        // A denial with no rationale counts as permanent: OK in the dialog opens the app details
        // settings screen.
        answerPermission(cs, false);
        clickOk();
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started(cs).getAction());
        // With the rationale flag set, the storage reason is shown first; OK asks again, and a
        // grant then opens the gallery.
        shadowOf(cs.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE, true);
        addTile.performClick();
        assertEquals(text(R.string.bbg_text_need_storage_permission), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        clickOk();
        answerPermission(cs, true);
        shadowOf(cs).receiveResult(started(cs), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image(200, false))));
        Host.await(() -> items(grid).size() == 2);

        // The 2100 pixel noise JPEG is rejected with the too-large toast and the grid keeps its
        // two items.
        addPhoto(cs, grid, image(2100, true));
        Host.await(() -> text(R.string.bbg_tips_upload_image_too_large).equals(toast()));
        assertEquals(2, items(grid).size());

        addPhoto(cs, grid, image(240, false));
        Host.await(() -> items(grid).size() == 3 && grid.getChildCount() == 3);
        // The drag callback is read from ItemTouchHelper's private mCallback field, the helper
        // being the grid's first item decoration.
        Field field = ItemTouchHelper.class.getDeclaredField("mCallback");
        field.setAccessible(true);
        ItemTouchHelper.Callback drag = (ItemTouchHelper.Callback) field.get(grid.getItemDecorationAt(0));
        String first = items(grid).get(0);
        // Moving a photo onto the add tile is refused; moving between photos swaps them.
        assertFalse(drag.onMove(grid, at(grid, 0), at(grid, 2)));
        assertTrue(drag.onMove(grid, at(grid, 0), at(grid, 1)));
        assertEquals(first, items(grid).get(1));

        // A third photo replaces the add tile, so the grid then holds three photos and no empty
        // item.
        addPhoto(cs, grid, image(260, false));
        Host.await(() -> !items(grid).contains("") && grid.getChildCount() == 3);
        List<String> full = new ArrayList<>(items(grid));
        // With no add tile every position can be a target: moving the last photo to the front
        // shifts the others right.
        assertTrue(drag.onMove(grid, at(grid, 2), at(grid, 0)));
        assertEquals(Arrays.asList(full.get(2), full.get(0), full.get(1)), items(grid));
        // Deleting from the full grid brings the add tile back at the end; deleting again leaves
        // one photo and the tile.
        tile(grid, 0).findViewById(R.id.delete_comment_image).performClick();
        assertEquals(Arrays.asList(full.get(0), full.get(1), ""), items(grid));
        tile(grid, 0).findViewById(R.id.delete_comment_image).performClick();
        assertEquals(Arrays.asList(full.get(1), ""), items(grid));
    }

    @Test
    public void faqScreenToolbarMailAndPaymentResend() throws Exception {
        start();
        // Two stored payment results; creating the page starts DraviZaService once per order, in
        // list order, with its order number and token.
        Host.app().getSharedPreferences("sp_payment_result_list", 0).edit().putString("sp_payment_result_list",
                "[{\"orderNum\":\"o1\",\"payToken\":\"t1\"},{\"orderNum\":\"o2\",\"payToken\":\"t2\"}]").commit();
        SDKParams params = new SDKParams();
        for (String[] kv : new String[][]{{"role_id", "r9"}, {"role_name", "Hero"}, {"role_level", "12"}, {"zone_name", "Sv"}})
            params.put(kv[0], kv[1]);
        CustomerServiceActivity page = Robolectric.buildActivity(CustomerServiceActivity.class, new Intent(game.get(),
                CustomerServiceActivity.class).putExtra("sdk_params", new SDKParams(params))).setup().get();
        for (String order : new String[]{"o1", "o2"}) {
            Intent resend = shadowOf(Host.app()).getNextStartedService();
            assertEquals(DraviZaService.class.getName() + "|handle_payment_result_action|" + order + "t" + order.charAt(1), resend.getComponent()
                    .getClassName() + "|" + resend.getAction() + "|" + resend.getStringExtra("orderNum") + resend.getStringExtra("payToken"));
        }

        // The page builds its views in code, so they are found by position: the decor view's last
        // child holds the web view and the toolbar, whose buttons 0, 1, 2 and 4 go back, reload,
        // go forward and close.
        ViewGroup root = (ViewGroup) page.getWindow().getDecorView(), container = (ViewGroup) root.getChildAt(root.getChildCount() - 1);
        WebView web = (WebView) container.getChildAt(0);
        ViewGroup bar = (ViewGroup) container.getChildAt(1);
        String faq = LocalStore.getFaqUrl(page), manual = Host.server().url() + "/pages/manual";
        assertEquals(faq, shadowOf(web).getLastLoadedUrl());
        shadowOf(web).pushEntryToHistory(faq); // the user follows a link of the page
        shadowOf(web).pushEntryToHistory(manual);
        // With faq then manual in the history, back returns to faq and forward goes to manual
        // again.
        bar.getChildAt(0).performClick();
        assertEquals(faq, web.getUrl());
        bar.getChildAt(2).performClick();
        assertEquals(manual, web.getUrl());
        bar.getChildAt(1).performClick();
        assertEquals(1, shadowOf(web).getReloadInvocations());

        // The bridge registered as androidJs is called by reflection; a mail app with a mailto
        // SENDTO filter is registered so the intent can resolve.
        Object js = shadowOf(web).getJavascriptInterface("androidJs");
        Method send = js.getClass().getMethod("androidSendEmail", String.class, String.class);
        send.setAccessible(true);
        ComponentName mailApp = new ComponentName("com.example.mail", "com.example.mail.Compose");
        IntentFilter mailto = new IntentFilter(Intent.ACTION_SENDTO);
        mailto.addCategory(Intent.CATEGORY_DEFAULT);
        mailto.addDataScheme("mailto");
        shadowOf(page.getPackageManager()).addActivityIfNotPresent(mailApp);
        shadowOf(page.getPackageManager()).addIntentFilterForActivity(mailApp, mailto);
        send.invoke(js, "support@example.com", "Inquiry");
        Intent mail = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals("mailto:support@example.com|Inquiry", mail.getDataString() + "|" + mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // The body lists role id, name, level and zone from the page's sdk_params, each formatted
        // from its resource and ending in a newline.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains(text(R.string.draviza_role_id, "r9") + "\n" + text(R.string.draviza_role_name,
                "Hero") + "\n" + text(R.string.draviza_role_level, "12") + "\n" + text(R.string.draviza_zone_name, "Sv") + "\n"));

        bar.getChildAt(4).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void complaintApi() throws Exception {
        Activity a = start();
        CustomerServiceApi api = CustomerServiceApi.getInstance();
        // Without a login all four calls fail with 510135 and the account message, already
        // recorded by the time the calls return.
        String noUser = "510135:" + text(R.string.bbg_tips_account_exception);
        api.submitComplaint(a, "OTHERS", "text", "", null, null, null, null, answer);
        api.submitReply(a, 1, "text", answer);
        api.loadReplies(a, 1, answer);
        api.resolveComplaint(a, 1, answer);
        assertEquals(Arrays.asList(noUser, noUser, noUser, noUser), got);
        got.clear();

        login();
        MAPIUser user = LocalStore.getCurrentLoginUser(a);
        // Role fields may be null; the complaint sent without a role id comes back with no
        // roleName key.
        api.submitComplaint(a, "ACCOUNT", "I lost my data", "", "r9", "Hero", "s1", "Sv", answer);
        assertEquals("ok", next());
        api.submitComplaint(a, "OTHERS", "Second", "", null, "Hero", null, "Sv", answer);
        assertEquals("ok", next());
        api.loadComplaints(a, user, answer);
        JSONArray list = (JSONArray) next();
        // loadComplaints lists newest first, so index 1 is the first complaint.
        JSONObject first = list.getJSONObject(1), second = list.getJSONObject(0);
        assertEquals("I lost my data|r9|Second|false", first.get("content") + "|" + first.get("roleId") + "|"
                + second.get("content") + "|" + second.has("roleName"));

        api.submitReply(a, first.getLong("id"), "Any news?", answer);
        assertEquals("ok", next());
        api.loadReplies(a, first.getLong("id"), answer);
        JSONObject reply = ((JSONArray) next()).getJSONObject(0);
        assertEquals("Any news?|0", reply.get("content") + "|" + reply.get("fromUser"));
        // rateReply takes no callback, so the test polls loadReplies until star reads 5; each poll
        // consumes its own result through next.
        api.rateReply(a, reply.getLong("id"), 5, user.getToken());
        Host.await(() -> {
            api.loadReplies(a, first.getLong("id"), answer);
            return ((JSONArray) next()).getJSONObject(0).getInt("star") == 5;
        });

        api.resolveComplaint(a, first.getLong("id"), answer);
        assertEquals("ok", next());
        api.cancelComplaint(a, second.getLong("id"), user, answer);
        assertEquals("ok", next());
        // The server's list is also newest first, so the cancelled second complaint is at 0 and
        // the resolved first one at 1.
        List<Map<String, Object>> stored = Host.server().user(user.getId()).complaints;
        assertEquals("CANCELLED|RESOLVED", stored.get(0).get("status") + "|" + stored.get(1).get("status"));
        api.loadUploadCredentials(a, user, answer);
        assertTrue(((JSONObject) next()).has("securityToken"));

        // A token the server never issued makes calls fail with 110113, which appears twice: once
        // as the code and again inside the message.
        user.setToken("not-issued-by-the-server");
        LocalStore.saveCurrentLoginUser(a, user);
        String expired = "110113:110113:" + text(R.string.bbg_tips_account_exception);
        api.loadComplaints(a, user, answer);
        assertEquals(expired, next());
        api.loadReplies(a, first.getLong("id"), answer);
        assertEquals(expired, next());
    }
}
