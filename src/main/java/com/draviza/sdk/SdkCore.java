/*
 * Singleton that holds SDK state loaded by init: region, sender id and game id come from string
 * resources, and the advertising id is stored once its asynchronous fetch finishes. It also keeps
 * a synchronized list of event receivers. Login chooses DMM or guest from a channel resource,
 * while logout and customer service depend on the current user in LocalStore. Results go out
 * through EventPublisher under SDKEventKey codes. addLogEvent translates SDK event names into
 * Facebook and Firebase event names.
 */
package com.draviza.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.draviza.sdk.api.AccountLoginManager;
import com.draviza.sdk.api.GameApiManager;
import com.draviza.sdk.api.model.GameInfo;
import com.draviza.sdk.api.model.MAPIUser;
import com.draviza.sdk.common.CustomerServiceActivity;
import com.draviza.sdk.common.callback.ConfigCallback;
import com.draviza.sdk.customerservice.MAPICustomerServiceActivity;
import com.draviza.sdk.event.EventPublisher;
import com.draviza.sdk.event.SDKEventKey;
import com.draviza.sdk.event.SDKEventReceiver;
import com.draviza.sdk.exception.ActivityNullPointerException;
import com.draviza.sdk.lib.network.BbgHttpClient;
import com.draviza.sdk.log.LogHelper;
import com.draviza.sdk.open.GameChannel;
import com.draviza.sdk.param.SDKParams;
import com.draviza.sdk.util.DeviceUtil;
import com.draviza.sdk.util.IntegrityChecker;
import com.draviza.sdk.util.LocalStore;
import com.draviza.sdk.util.ResourceLookup;
import com.crashlytics.android.Crashlytics;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.twitter.sdk.android.core.Twitter;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SdkCore {
    /**
     * Null until init runs; the getters below turn null into "".
     */
    private String senderId;
    private String gameId;
    /**
     * Set only inside the advertising-id callback, so while it is still null, getUniqueId returns
     * "" and unregisterReceiver skips cancelling HTTP requests.
     */
    private String uniqueId;
    private String region;
    /**
     * The synchronized wrapper makes single add and remove calls thread-safe, but iteration needs
     * the list's lock, which is why getEventReceivers copies it inside synchronized.
     */
    private List<SDKEventReceiver> eventReceivers = Collections.synchronizedList(new ArrayList<SDKEventReceiver>());

    private static class InstanceHolder {
        static final SdkCore instance = new SdkCore();
    }

    private SdkCore() {

    }

    public void init(Context context, SDKParams params) {
        // The application context is stored so the held reference does not keep the calling
        // Activity alive.
        AppContextHolder.setContext(context.getApplicationContext());
        // Unlike login, no check for a resource id of 0 is made before these getString calls.
        region = context.getString(ResourceLookup.getResourceId(context,"bbg_game_region"));
        senderId =  context.getString(ResourceLookup.getResourceId(context,"gcm_defaultSenderId"));
        gameId = context.getString(ResourceLookup.getResourceId(context,"bbg_game_id"));
        DeviceUtil.fetchAdvertisingId(context, new ConfigCallback() {
            @Override
            public void onConfigLoaded(String advertisingId) {
                // Inside the callback the order is fixed: uniqueId is set and logging and
                // Crashlytics are configured, then ON_INIT_SUCCESS is published, and only after
                // that are loadSuspendConfig and Twitter.initialize called.
                uniqueId = advertisingId;
                boolean testServerEnabled = ResourceLookup.getBooleanResource(context,"bool_test_server_enable");
                // Debug logging is on when the test-server flag resource is true or LogHelper
                // reports debug mode.
                LogHelper.setEnabled(testServerEnabled || LogHelper.checkDebugMode());
                Fabric.with(new Fabric.Builder(context).kits(new Crashlytics()).debuggable(testServerEnabled).build());
                new GameInfo(context, advertisingId);
                EventPublisher.instance().publish(SDKEventKey.ON_INIT_SUCCESS);
                GameApiManager.getInstance().loadSuspendConfig(context);
                Twitter.initialize(context);
            }
        });

    }

    public void login(Activity activity, SDKParams params) throws ActivityNullPointerException {
        ensureActivity(activity);
        // An id of 0 skips the getString call and falls to guest login. A channel string equal to
        // GameChannel.DMM selects DMM, and any other value selects guest.
        int channelResid = ResourceLookup.getResourceId(activity,"bbg_game_channel");
        if (channelResid != 0 && activity.getString(channelResid).equals(GameChannel.DMM)) {
            AccountLoginManager.getInstance().loginWithDmm(activity);
        } else {
            AccountLoginManager.getInstance().loginAsGuest(activity);
        }
        // The device integrity check runs after whichever login was started, on both paths.
        IntegrityChecker.checkDeviceIntegrity(activity);
    }


    public void openCustomerService(Activity activity, SDKParams params) throws ActivityNullPointerException {
        // Here params are checked before the activity, so with both null this throws
        // IllegalArgumentException, not ActivityNullPointerException.
        if (params == null) {
            throw new IllegalArgumentException("sdkParams can't be null");
        }
        ensureActivity(activity);
        // With no stored login user only a toast is shown and no screen opens.
        if (LocalStore.getCurrentLoginUser(activity) == null) {
            Toast.makeText(activity, activity.getString(R.string.bbg_tips_account_exception), Toast.LENGTH_SHORT).show();
        } else {
            // The flag is parsed with Boolean.parseBoolean, so "TRUE" or "true" opens
            // MAPICustomerServiceActivity. Any other text, or a missing resource, opens
            // CustomerServiceActivity.
            int isShowResid = ResourceLookup.getResourceId(activity, "bbg_game_is_show_ui");
            if (isShowResid != 0){
                if (Boolean.parseBoolean(activity.getString(isShowResid))) {
                    activity.startActivity(new Intent(activity, MAPICustomerServiceActivity.class)
                                      .putExtra("sdk_params", new SDKParams(params)));
                } else {
                    activity.startActivity(new Intent(activity, CustomerServiceActivity.class)
                                     .putExtra("sdk_params", new SDKParams(params)));
                }
            } else {
                activity.startActivity(new Intent(activity, CustomerServiceActivity.class)
                                       .putExtra("sdk_params", new SDKParams(params)));
            }
        }
    }

    void submitRoleData(Activity activity, SDKParams params) throws ActivityNullPointerException {
        ensureActivity(activity);
        if (params == null) {
            throw new IllegalArgumentException("sdkParams can't be null");
        }
        // Missing keys become "". Note that submitRoleInfo takes the zone values before roleLevel.
        String roleId = params.get("role_id", "");
        String roleName = params.get("role_name", "");
        String roleLevel = params.get("role_level", "");
        String zoneId = params.get("zone_id", "");
        String zoneName = params.get("zone_name", "");
        GameApiManager.getInstance().submitRoleInfo(activity, roleId, roleName, zoneId, zoneName, roleLevel);
    }


    public void logout(Activity activity, SDKParams params) throws ActivityNullPointerException {
        ensureActivity(activity);
        try {
            // With no user, ON_LOGOUT_FAILED is published with "Account already logout". Otherwise
            // the user and role info are cleared before ON_LOGOUT_SUCCESS. Any exception becomes
            // ON_LOGOUT_FAILED carrying its message, which may be null.
            if (LocalStore.getCurrentLoginUser(activity) == null) {
                EventPublisher.instance().publish(SDKEventKey.ON_LOGOUT_FAILED, "Account already logout");
            } else {
                LocalStore.saveCurrentLoginUser(activity, null);
                LocalStore.clearRoleInfo(activity);
                EventPublisher.instance().publish(SDKEventKey.ON_LOGOUT_SUCCESS);
            }
        } catch (Exception e) {
            EventPublisher.instance().publish(SDKEventKey.ON_LOGOUT_FAILED, e.getMessage());
        }
    }

    public String getSenderId() {
        return senderId == null ? "" : senderId;
    }

    public String getUniqueId() {
        return uniqueId == null ? "" : uniqueId;
    }


    public String getGameId() {
        return gameId == null ? "" : gameId;
    }

    void registerReceiver(SDKEventReceiver eventReceiver) {
        // Nulls are ignored, and the same receiver added twice is stored twice; a single
        // List.remove in unregisterReceiver drops only its first entry.
        if (eventReceiver != null) {
            eventReceivers.add(eventReceiver);
        }
    }

    /**
     * All pending HTTP requests are cancelled on every unregister, even when the receiver is null.
     * Before init has its advertising id (uniqueId) there is no client yet, and none is made.
     */
    void unregisterReceiver(SDKEventReceiver eventReceiver) {
        if (eventReceiver != null) {
            eventReceivers.remove(eventReceiver);
            eventReceiver.detach();
        }
        if (uniqueId != null) {
            BbgHttpClient.getInstance().cancelAll();
        }
    }

    /**
     * Returns a snapshot, so callers can iterate while other threads register or unregister.
     */
    public List<SDKEventReceiver> getEventReceivers() {
        synchronized (eventReceivers) {
            return new ArrayList<>(eventReceivers);
        }
    }

    public void addLogEvent(Activity activity, String event, Bundle params) {
        String appEventName = event;
        String firebaseEventName = event;

        // A null event throws NullPointerException at the String switch. Unlisted names pass
        // unchanged to both loggers. For example, "event_rated" becomes EVENT_NAME_RATED for
        // Facebook and POST_SCORE for Firebase.
        switch (event){
            case "event_complete_registration":
                appEventName = AppEventsConstants.EVENT_NAME_COMPLETED_REGISTRATION;
                firebaseEventName = FirebaseAnalytics.Event.SIGN_UP;
                break;
            case "event_tutorial_completion":
                appEventName = AppEventsConstants.EVENT_NAME_COMPLETED_TUTORIAL;
                firebaseEventName = FirebaseAnalytics.Event.TUTORIAL_COMPLETE;
                break;
            case "event_level_achieved":
                appEventName = AppEventsConstants.EVENT_NAME_ACHIEVED_LEVEL;
                firebaseEventName = FirebaseAnalytics.Event.LEVEL_UP;
                break;
            case "event_achievement_unlocked":
                appEventName = AppEventsConstants.EVENT_NAME_UNLOCKED_ACHIEVEMENT;
                firebaseEventName = FirebaseAnalytics.Event.UNLOCK_ACHIEVEMENT;
                break;
            case "event_rated":
                appEventName = AppEventsConstants.EVENT_NAME_RATED;
                firebaseEventName = FirebaseAnalytics.Event.POST_SCORE;
                break;
        }

        AppEventsLogger logger = AppEventsLogger.newLogger(activity);
        logger.logEvent(appEventName, params);
        // Obtain the FirebaseAnalytics instance.
        if(GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity) == ConnectionResult.SUCCESS) {
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(activity);
            firebaseAnalytics.logEvent(firebaseEventName, params);
        }

        LogHelper.logDebug(",eventAppEvents;" + appEventName
                                + ",eventFirebase:" + firebaseEventName
                                + ",bundle:" + params);
    }

    public void sendSdkEvent(int eventCode, Object... params) {
        EventPublisher.instance().publish(eventCode, params);
    }

    public static SdkCore getInstance() {
        return SdkCore.InstanceHolder.instance;
    }

    public String getCurrentUserType(Activity activity){
        MAPIUser mapiUser = LocalStore.getCurrentLoginUser(activity);
        // With no user the literal string "Null" is returned, not null.
        return mapiUser==null?"Null":mapiUser.getOpenType();
    }

    /**
     * Returns true or throws, and every caller here ignores the return value and relies on the
     * exception.
     */
    boolean ensureActivity(Activity activity) throws ActivityNullPointerException {
        if (activity == null) {
            throw new ActivityNullPointerException("activity can't be null");
        }
        return true;
    }

}
