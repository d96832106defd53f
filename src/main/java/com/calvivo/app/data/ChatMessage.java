/*
 * Adds sender, receiver, text, read flag and send time to the BaseResponse fields, with getters
 * that supply defaults for display.
 */
package com.calvivo.app.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Gson-mapped chat message. readFl is "0" until the receiver has read it.
 */
public class ChatMessage extends BaseResponse {

    @SerializedName("idfrom")
    @Expose
    public String userIdFrom;

    @SerializedName("idto")
    @Expose
    public String userIdTo;

    @SerializedName("body")
    @Expose
    public String body;

    @SerializedName("readfl")
    @Expose
    public String readFl;

    @SerializedName("time")
    @Expose
    public Date time;

    public String getUserIdFrom() {
        return userIdFrom;
    }

    public String getUserIdTo() {
        return userIdTo;
    }

    public String getBody() {
        return body;
    }

    public String getReadFl() {
        // A missing flag is treated as "1", so a message without one never shows as unread.
        return readFl == null ? "1" : readFl;
    }

    public String getViewTime() {
        if (time == null)
            return "";
        // The time first goes through UserDialog.sentTime, the same conversion that dialog times
        // get, then prints in the device's zone, e.g. 31.12.2020 13:45.
        return new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.getDefault()).format(UserDialog.sentTime(time));
    }
}
