/*
 * Built with the two fields every search needs, then given one or more criteria through the
 * setters before Gson serialises it. The keys follow the server's spelling, such as "PhNumber" for
 * phone, so the Java names can change freely.
 */
package com.calvivo.app.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of search: the caller and the name, phone or e-mail looked for; unset ones stay out.
 */
public class SearchUserBody {

    @SerializedName("id")
    @Expose
    public String id;

    @SerializedName("sign")
    @Expose
    public String sign;

    @SerializedName("Name")
    @Expose
    public String name;

    @SerializedName("PhNumber")
    @Expose
    public String phone;

    @SerializedName("Email")
    @Expose
    public String email;

    public SearchUserBody(String id, String sign) {
        this.id = id;
        this.sign = sign;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
