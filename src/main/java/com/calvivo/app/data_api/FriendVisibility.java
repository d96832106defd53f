/*
 * Carries one friend's visibility flag under the keys Id and show; the UserInfo constructor maps
 * isShow() true to 1 and false to 0, while the other constructor takes any int unchanged.
 */
package com.calvivo.app.data_api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import com.calvivo.app.data.UserInfo;

public class FriendVisibility {
    @Expose
    @SerializedName("Id")
    public String id;

    @Expose
    @SerializedName("show")
    public int show;

    public FriendVisibility(UserInfo userInfo) {
        this.id = userInfo.getId();
        this.show = userInfo.isShow() ? 1 : 0;
    }

    public FriendVisibility(String id, int show) {
        this.id = id;
        this.show = show;
    }


}
