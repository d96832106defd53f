/*
 * Builds the body of a sign-up or login request, which Gson writes under the keys in each
 * @SerializedName. Each constructor fills the credential fields and then sets sign to
 * AppHelper.md5 over the email, the password and a fixed suffix. The setters do not recompute
 * sign, so a later change to email or pass must be followed by a new setSign.
 */
package com.calvivo.app.data_api;

import android.text.TextUtils;

import app.util.AppHelper;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AuthRegUserInfo {
    @Expose
    @SerializedName("name")
    public String name;
    @Expose
    @SerializedName("Email")
    public String email;
    @Expose
    @SerializedName("PhNumber")
    public String phone;
    @Expose
    @SerializedName("pass")
    public String pass;
    @Expose
    @SerializedName("sign")
    public String sign;



    public AuthRegUserInfo(String phone, String email, String pass) {
        this.phone = phone;
        this.email = email;
        this.pass = pass;

        sign = AppHelper.md5(email + pass + "SIGN_SALT_PLACEHOLDER");
    }

    public AuthRegUserInfo( String name, String email, String pass, boolean sign) {
        this.name = name;
        this.pass = pass;
        // An empty or null login leaves email, phone and sign all unset, and only name and pass
        // are kept.
        if (!TextUtils.isEmpty(email)) {
            if (AppHelper.isValidEmail(email)) {
                this.email = email;
            } else if (AppHelper.isValidPhone(email)) {
                this.phone = email;
                this.email = "noemail";
            }
            // If the login passes neither check, email and phone stay null, but a signature is
            // still computed from this.email.
            this.sign = AppHelper.md5(this.email + pass + "SIGN_SALT_PLACEHOLDER");
        }
    }

    public AuthRegUserInfo(String login, String pass) {
        this.pass = pass;
        if (!TextUtils.isEmpty(login)) {
            if (AppHelper.isValidEmail(login)) {
                this.email = login;
            } else if (AppHelper.isValidPhone(login)) {
                this.phone = login;
                this.email = "noemail";
            }
            // Unlike the constructor with a name, a null or empty pass counts as an empty string
            // here, so an email login with no password signs only the email and the suffix.
            this.sign = AppHelper.md5(this.email + (TextUtils.isEmpty(pass) ? "" : pass) + "SIGN_SALT_PLACEHOLDER");
        }
    }


    public String getEmail() {
        return email;
    }

    public String getName() {
        return name;
    }

    public String getPass() {
        return pass;
    }

    public String getPhone() {
        return phone;
    }

    public String getSign() {
        return sign;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPass(String pass) {
        this.pass = pass;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

}
