/*
 * Builds the request that sends a user's overall visibility setting together with per-friend flags
 * under the key groups. It is signed with AppHelper.md5 over the user id and a fixed suffix,
 * computed once in the constructor, so setId does not update sign.
 */
package com.calvivo.app.data_api;

import app.util.AppHelper;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import com.calvivo.app.data.UserInfo;

import java.util.List;

public class UpdateVisibilityUser {
    @Expose
    @SerializedName("Id")
    public String id;

    /**
     * A null userInfo leaves every field null, the friend list included; otherwise the list is
     * stored by reference, so changes the caller makes to it before serialization are sent.
     */
    public UpdateVisibilityUser(UserInfo userInfo,List<FriendVisibility>friendVisibilityList) {
        if (userInfo!= null) {
            this.sign = AppHelper.md5(userInfo.getId() + "SIGN_SALT_PLACEHOLDER");
            this.id = userInfo.getId();
            this.visibilityStatus=userInfo.getVisibilityStatus();
            this.friendVisibilityList=friendVisibilityList;
        }
    }

    @Expose
    @SerializedName("VisFl")
    public String visibilityStatus;

    @Expose
    @SerializedName("sign")
    public String sign;

    @Expose
    @SerializedName("groups")
    public List<FriendVisibility> friendVisibilityList;

    public List<FriendVisibility> getFriendVisibilityList() {
        return friendVisibilityList;
    }

    public String getId() {
        return id;
    }

    public String getSign() {
        return sign;
    }

    public String getVisibilityStatus() {
        return visibilityStatus;
    }

    public void setFriendVisibilityList(List<FriendVisibility> friendVisibilityList) {
        this.friendVisibilityList = friendVisibilityList;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public void setVisibilityStatus(String visibilityStatus) {
        this.visibilityStatus = visibilityStatus;
    }
}
