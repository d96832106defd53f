/*
 * Wraps the list of user records found under the JSON key "response"; the list stays null when
 * that key is absent.
 */
package com.calvivo.app.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class VkResponse {

    @SerializedName("response")
    @Expose()
    public List<VKUserInfo> mUserInfoList = null;

    public List<VKUserInfo> getUserInfoList() {
        return mUserInfoList;
    }

    public void setUserInfoList(List<VKUserInfo> userInfoList) {
        this.mUserInfoList = userInfoList;
    }

}
