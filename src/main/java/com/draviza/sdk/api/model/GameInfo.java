/*
 * Holds the game's identifiers, server address, AppsFlyer id and device id in static fields, so
 * every GameInfo instance reads the same shared values. The two-argument constructor fills them
 * from string resources looked up by name, from AppsFlyer and from its argument. The no-argument
 * constructor only loads the server address itself, and asks SdkCore to initialise when an
 * identifier is still missing.
 */
package com.draviza.sdk.api.model;

import android.content.Context;

import com.appsflyer.AppsFlyerLib;
import com.draviza.sdk.AppContextHolder;
import com.draviza.sdk.SdkCore;
import com.draviza.sdk.log.LogHelper;
import com.draviza.sdk.util.ResourceLookup;

/**
 * Game related information
 */
public class GameInfo {

    /**
     * These fields are static, so writing them through one constructor changes what the getters of
     * every existing instance return.
     */
    private static String gameId;
    private static String versionId;
    private static String deviceId;
    private static String serverIp;
    private static String packageId;
    private static String appsflyerId;
    private static String gameChannel;
    private static String gameRegion;

    public GameInfo() {
        // The server address is loaded here only on first use, and a value set earlier is kept.
        if (null == serverIp) {
            serverIp = AppContextHolder.getContext().getString(ResourceLookup.getResourceId(AppContextHolder.getContext(), "bbg_server_ip"));
        }
        // gameChannel and versionId are not part of this check.
        if (gameId == null || packageId == null ||
                gameRegion == null || appsflyerId == null || deviceId == null) {
            SdkCore.getInstance().init(AppContextHolder.getContext(), null);
        }
        LogHelper.logInfo(String.format("\ngameId:%s->packageId:%s->gameRegion:%s->appsflyerId:%s->deviceId:%s->serverIp:%s\n",
                gameId, packageId, gameRegion, appsflyerId, deviceId, serverIp));
    }

    public GameInfo(Context ctx, String deviceId) {
        gameId = ctx.getString(ResourceLookup.getResourceId(ctx, "bbg_game_id"));
        packageId = ctx.getString(ResourceLookup.getResourceId(ctx, "bbg_package_id"));
        gameChannel = ctx.getString(ResourceLookup.getResourceId(ctx, "bbg_game_channel"));
        gameRegion = ctx.getString(ResourceLookup.getResourceId(ctx, "bbg_game_region"));
        serverIp = ctx.getString(ResourceLookup.getResourceId(ctx, "bbg_server_ip"));
        // Asks the AppsFlyer SDK for its user id for this install.
        appsflyerId = AppsFlyerLib.getInstance().getAppsFlyerUID(ctx);
        versionId = "1";
        GameInfo.deviceId = deviceId;
    }

    public String getGameId() {
        return gameId;
    }

    public String getGameRegion() {
        return gameRegion;
    }

    public String getPackageId() {
        return packageId;
    }

    public String getGameChannel() {
        return gameChannel;
    }

    public String getAppsflyerId() {
        return appsflyerId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getVersionId() {
        return versionId;
    }

    public String getServerIp() {
        return serverIp;
    }
}
