/*
 * Gson request body naming the caller, the friend to add or remove and the request signature. The
 * JSON keys come from @SerializedName, so renaming the Java fields leaves the wire format
 * unchanged.
 */
package com.calvivo.app.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of newContact and delContact. pass is sent only for the user with id "10".
 */
public class AddDelFriendBody {

    @SerializedName("id")
    @Expose
    public String id;

    @SerializedName("friendid")
    @Expose
    public String friendId;

    @SerializedName("sign")
    @Expose
    public String sign;

    @SerializedName("pass")
    @Expose
    public String pass;

    public AddDelFriendBody(String id, String friendId, String sign, String pass) {
        this.id = id;
        this.friendId = friendId;
        this.sign = sign;
        this.pass = pass;
    }
}
