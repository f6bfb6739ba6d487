/*
 * A plain bean of the signed-in user's fields with getters and setters; it is persisted through
 * Java serialization, so its field set and serialVersionUID decide whether a stored user can still
 * be read back.
 */
package com.draviza.sdk.api.model;

import java.io.Serializable;

/**
 * The signed-in user, as the login response gives it. Stored serialized as the current user.
 */
public class MAPIUser implements Serializable {
    /**
     * Fixed at 1 so a stored user still deserializes after compatible changes such as adding a
     * field; an incompatible change, such as changing a field's type, makes reading the stored
     * user fail.
     */
    private static final long serialVersionUID = 1L;

    private String id;
    private String account;
    private String token;
    private String refreshToken;
    private String openType;
    private int isCreate;
    private String email;
    /**
     * A long primitive, so a user built or deserialized without it reads 0 rather than null.
     */
    private long gameId;
    private String mobile;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public String getOpenType() {
        return openType;
    }

    public void setOpenType(String openType) {
        this.openType = openType;
    }

    public int getIsCreate() {
        return isCreate;
    }

    public void setIsCreate(int isCreate) {
        this.isCreate = isCreate;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setGameId(long gameId) {
        this.gameId = gameId;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }
}
