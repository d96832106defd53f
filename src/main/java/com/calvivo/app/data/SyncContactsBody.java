/*
 * Gson request body; each Contact in the list is serialised through its own annotated fields, and
 * the constructor stores the given list itself.
 */
package com.calvivo.app.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Body of syncCont: the caller and the phone's contacts, whose numbers and e-mails the server
 * matches against its users.
 */
public class SyncContactsBody {

    @SerializedName("id")
    @Expose
    public String id;

    @SerializedName("sign")
    @Expose
    public String sign;

    @SerializedName("contacts")
    @Expose
    public List<Contact> contacts;

    public SyncContactsBody(String id, String sign, List<Contact> contacts) {
        this.id = id;
        this.sign = sign;
        this.contacts = contacts;
    }
}
