/*
 * Holds one comment as Gson maps it from JSON: its id and sign, the author's id, name and picture,
 * the id of its event, and the body text.
 */
package com.calvivo.app.data.place;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Comment {
    public static final String TAG = Comment.class.getName();

    @SerializedName("id")
    @Expose
    public String id;

    @SerializedName("sign")
    @Expose
    public String sign;

    @SerializedName("userid")
    @Expose
    public String userId;

    @SerializedName("username")
    @Expose
    public String userName;

    @SerializedName("eventid")
    @Expose
    public String eventId;

    @SerializedName("body")
    @Expose
    public String body;

    @SerializedName("userPic")
    @Expose
    public String userPic;
}
