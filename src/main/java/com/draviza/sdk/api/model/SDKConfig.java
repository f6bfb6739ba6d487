/*
 * A serializable bean of URLs and one flag, filled only through its setters.
 */
package com.draviza.sdk.api.model;

import java.io.Serializable;

/**
 * Client config from the server, stored serialized.
 */
public class SDKConfig implements Serializable {
    /**
     * Kept fixed so a stored config still deserializes after compatible field changes.
     */
    private static final long serialVersionUID = 1L;

    private String bhmtUrl;
    private String fbAppFansUrl;
    private String fbWebFansUrl;
    private String gameManualUrl;
    /**
     * Defaults to false, so a config that never had its setter called has it off.
     */
    private boolean windowEnable;

    public void setBhmtUrl(String bhmtUrl) {
        this.bhmtUrl = bhmtUrl;
    }

    public void setFbAppFansUrl(String fbAppFansUrl) {
        this.fbAppFansUrl = fbAppFansUrl;
    }

    public void setFbWebFansUrl(String fbWebFansUrl) {
        this.fbWebFansUrl = fbWebFansUrl;
    }

    public void setGameManualUrl(String gameManualUrl) {
        this.gameManualUrl = gameManualUrl;
    }

    public void setWindowEnable(boolean windowEnable) {
        this.windowEnable = windowEnable;
    }
}
