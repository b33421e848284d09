/*
 * Plain holder for guest account data: uid, guest token, code and two deletion timestamps. Nothing
 * here parses or validates the values. The same five values have static counterparts in
 * CurrentUser and SilentAccount.
 */
package com.prinoria.sdk.module.login.bean;

public class GuestUser {
    private String mUid;
    private String mGuestToken;
    private String mCode;
    /**
     * Timestamps stay strings as given; nothing here parses or compares them.
     */
    private String mDeleteRequestTs;
    private String mDeleteCommitTs;

    public String getCode() {
        return mCode;
    }

    public String getDeleteCommitTs() {
        return mDeleteCommitTs;
    }

    public String getDeleteRequestTs() {
        return mDeleteRequestTs;
    }

    public String getGuestToken() {
        return mGuestToken;
    }

    public String getUid() {
        return mUid;
    }

    public void setCode(String code) {
        mCode = code;
    }

    public void setDeleteCommitTs(String deleteCommitTs) {
        mDeleteCommitTs = deleteCommitTs;
    }

    public void setDeleteRequestTs(String deleteRequestTs) {
        mDeleteRequestTs = deleteRequestTs;
    }

    public void setGuestToken(String guestToken) {
        mGuestToken = guestToken;
    }

    public void setUid(String uid) {
        mUid = uid;
    }
}
