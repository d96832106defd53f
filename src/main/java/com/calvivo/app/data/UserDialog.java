/*
 * Implements Serializable so a dialog can be passed as an intent extra. The getters turn missing
 * values into display defaults. The display times here and in ChatMessage all go through sentTime,
 * so one change to UserInfo's time handling moves all of them together.
 */
package com.calvivo.app.data;

import android.text.format.DateUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

/**
 * Gson-mapped dialog with one other user: who it is with, the last message and how many of its
 * messages are unread.
 */
public class UserDialog implements Serializable {

    @SerializedName("userid")
    @Expose
    public String userId;

    @SerializedName("Name")
    @Expose
    public String username;

    @SerializedName("picUrl")
    @Expose
    public String picUrl;

    @SerializedName("body")
    @Expose
    public String lastMessage;

    @SerializedName("LastTime")
    @Expose
    public Date lastTime;

    @SerializedName("newcount")
    @Expose
    public String newCount;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public String getLastMessage() {
        return lastMessage;
    }

    public String getNewCount() {
        // A missing count shows as "0" rather than null.
        return newCount == null ? "0" : newCount;
    }

    public CharSequence getViewLastTime() {
        if (lastTime == null)
            return "";
        // Gives relative text such as "5 minutes ago", measured against now with a resolution of
        // one minute.
        return DateUtils.getRelativeTimeSpanString(sentTime(lastTime).getTime(), System.currentTimeMillis(),
                DateUtils.MINUTE_IN_MILLIS);
    }

    /** A time the server sent (a dialog's, a message's), read as UserInfo.getLastTime reads it. */
    static Date sentTime(Date time) {
        // A throwaway UserInfo is used only for its setLastTime/getLastTime pair, so whatever
        // conversion that pair applies is reused here.
        UserInfo sent = new UserInfo();
        sent.setLastTime(time);
        return sent.getLastTime();
    }
}
