/*
 * Gson request body carrying the caller, the owner whose history is wanted, the request signature,
 * a product id and a status. Every value is passed in as a string through the constructor, and the
 * JSON keys come from the annotations.
 */
package com.calvivo.app.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of newHistory: the caller asks to start keeping the owner's location history.
 */
public class NewHistoryBody {

    @SerializedName("userid")
    @Expose
    public String userId;

    @SerializedName("ownerid")
    @Expose
    public String ownerId;

    @SerializedName("sign")
    @Expose
    public String sign;

    @SerializedName("productId")
    @Expose
    public String productId;

    @SerializedName("status")
    @Expose
    public String status;

    public NewHistoryBody(String userId, String ownerId, String sign, String productId, String status) {
        this.userId = userId;
        this.ownerId = ownerId;
        this.sign = sign;
        this.productId = productId;
        this.status = status;
    }
}
