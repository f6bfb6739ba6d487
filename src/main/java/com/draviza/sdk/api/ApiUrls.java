/*
 * Builds the absolute endpoint URLs used by the SDK's API classes. Each getter joins a fixed path
 * to a server address that is read once from a GameInfo. The single instance is created lazily
 * through the nested holder class, and its constructor fills the static fields before any getter
 * can run. Paths that end in a slash are prefixes, and callers complete them with an id.
 */
package com.draviza.sdk.api;

import com.draviza.sdk.api.model.GameInfo;

public class ApiUrls {
    /**
     * This field is static, but only the private constructor assigns it, so the instance getters
     * always read it after it is set.
     */
    private static String serverIp;
    private static GameInfo gameInfo;

    private ApiUrls() {
        gameInfo = new GameInfo();
        serverIp = gameInfo.getServerIp();
    }

    private static class InstanceHolder {
        /**
         * Class initialization of this holder runs the constructor once, on the first getInstance
         * call, with no explicit locking.
         */
        private final static ApiUrls instance = new ApiUrls();
    }

    public GameInfo getGameInfo() {
        return gameInfo;
    }

    public static ApiUrls getInstance() {
        return InstanceHolder.instance;
    }

    public String getRolesUrl() {
        return serverIp + "/users/roles";
    }

    public String getClientConfigUrl() {
        return serverIp + "/users/client/configure";
    }

    public String getAccountsUrl() {
        return serverIp + "/users/accounts";
    }

    public String getOrdersUrl() {
        return serverIp + "/orders";
    }

    /**
     * The trailing slash lets verifyPay append an order number and "/payments". For example, order
     * "A1" gives serverIp + "/orders/A1/payments".
     */
    public String getOrdersPathUrl() {
        return serverIp + "/orders/";
    }

    public String getRefreshTokenUrl() {
        return serverIp + "/users/refresh_token";
    }

    public String getExpPackagesUrl() {
        return serverIp + "/users/exppackages";
    }

    public String getExpPackageReportUrl() {
        return serverIp + "/users/exppackages/report";
    }

    public String getSignInUrl() {
        return serverIp + "/users/signin";
    }

    public String getInheritanceCreateUrl() {
       return serverIp + "/users/inheritances/create";
    }

    public String getInheritanceCodesUrl() {
        return serverIp + "/users/inheritances/codes";
    }

    public String getInheritanceTwitterUrl() {
        return serverIp + "/users/inheritances/twitter";
    }

    public String getTwitterBindStatusUrl() {
        return serverIp + "/users/getUserTwitterBindStatus";
    }

    public String getInheritanceInfoUrl() {
        return serverIp + "/users/getUserInheritanceInfo";
    }

    //CustomerService APIs
    public String getReplicationsUrl() {
        return serverIp + "/complaints/replications";
    }

    public String getReplicationDetailUrl() {
        return serverIp + "/complaints/replications/";
    }

    public String getReplicationUpdateUrl() {
        return serverIp + "/complaints/replications/";
    }

    public String getFilesTokenUrl() {
        return serverIp + "/users/client/filesToken";
    }

    public String getComplaintsUrl() {
        return serverIp + "/complaints";
    }

    public String getComplaintsListUrl() {
        return serverIp + "/complaints";
    }

    /**
     * This returns the same string as getComplaintUpdateUrl. cancelComplaint appends an id here
     * and sends a DELETE, while resolveComplaint appends one to the other prefix and sends a POST.
     */
    public String getComplaintDetailUrl() {
        return serverIp + "/complaints/";
    }

    public String getComplaintUpdateUrl() {
        return serverIp + "/complaints/";
    }
}
