/*
 * Gathers every server call the app makes. Each method forwards its arguments to the one
 * ApiService taken from ApiClient, often adding VERSION or the device language, and composes
 * RxTransformers.applySchedulers onto the result. A few methods build the request body themselves:
 * either through the body helper, which writes two fields plus a sign, or as a multipart upload.
 * sendMessage, sendSmsCode and sendEmailCode compute that sign here from SALT, while the other
 * methods take it from the caller. Several methods are plain aliases that return another method's
 * Observable.
 */
package app.api;

import com.calvivo.app.App;
import com.calvivo.app.data.AddDelFriendBody;
import com.calvivo.app.data.Alert;
import com.calvivo.app.data.BaseResponse;
import com.calvivo.app.data.Contact;
import com.calvivo.app.data.NewHistoryBody;
import com.calvivo.app.data.SyncContactsBody;
import com.calvivo.app.data.UserInfo;
import com.calvivo.app.data.place.Place;
import com.calvivo.app.data_api.UpdateUserInfo;
import com.calvivo.app.utility_api.ApiService;
import com.google.gson.JsonObject;

import app.security.SecurityUtils;

import io.reactivex.Observable;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import java.io.File;
import java.util.List;
import java.util.Locale;

/**
 * The calls the screens make on the server, each running on the io scheduler and answering on
 * the main thread.
 */
public class ApiRepository {

    /** The app version the server is told. */
    public static final String VERSION = "1.1.3";
    /**
     * Salt for the signs this class makes itself: sendMessage signs the sender's id, sendSmsCode
     * the phone and sendEmailCode the email.
     */
    private static final String SALT = "SIGN_SALT_PLACEHOLDER";

    /**
     * Created on the first call to getInstance and reused after that.
     */
    public static ApiRepository instance;

    /** One ApiService, read by its callers as api, apiService and service. */
    public ApiService api;
    public ApiService apiService;
    public ApiService service;

    public static ApiRepository getInstance() {
        if (instance == null) {
            instance = new ApiRepository();
        }
        return instance;
    }

    /**
     * Builds ApiClient.instance first if nothing has yet, then points all three service fields at
     * its apiService, so at construction they are the same object.
     */
    public ApiRepository() {
        if (ApiClient.instance == null) {
            ApiClient.instance = new ApiClient();
        }
        api = ApiClient.instance.apiService;
        apiService = api;
        service = api;
    }

    /** The user targetId as seen by id. */
    public Observable<UserInfo> getUserInfo(String id, String sign, String targetId) {
        // Besides the caller's values, the server gets VERSION and the language code of the
        // default Locale.
        return api.getUserInfoNew(id, sign, targetId, VERSION, Locale.getDefault().getLanguage())
                .compose(RxTransformers.applySchedulers());
    }

    public Observable<List<UserInfo>> getFriends(String id, String sign) {
        return api.getFriends(id, sign, VERSION).compose(RxTransformers.applySchedulers());
    }

    public Observable<List<Place>> getMyPlaces(String id, String sign) {
        return api.getMyPlaces(id, sign).compose(RxTransformers.applySchedulers());
    }

    public Observable<BaseResponse> getNewMessageCount(String id, String sign) {
        return api.getNewMessageCount(id, sign).compose(RxTransformers.applySchedulers());
    }

    public Observable<Alert> getUserAlert(String id, String sign, String view) {
        return api.getUserAlert(id, sign, view).compose(RxTransformers.applySchedulers());
    }

    public Observable<List<UserInfo>> getUserHistory(String id, String sign, String ownerId) {
        return api.getUserHistory(id, sign, ownerId).compose(RxTransformers.applySchedulers());
    }

    /** Asks user id, by push, for a fresh location to be sent to ownerId. */
    public Observable<BaseResponse> getLocationByPush(String id, String ownerId, String sign) {
        return api.getLocationByPush(id, ownerId, sign).compose(RxTransformers.applySchedulers());
    }

    /**
     * Alias: returns the same Observable that getLocationByPush builds.
     */
    public Observable<BaseResponse> requestLocationUpdate(String id, String ownerId, String sign) {
        return getLocationByPush(id, ownerId, sign);
    }

    public Observable<BaseResponse> startLiveUpdating(String id, String ownerId, String sign) {
        return api.startLiveUpdating(id, ownerId, sign).compose(RxTransformers.applySchedulers());
    }

    public Observable<BaseResponse> getUserLocationByName(String id, String name, String secretKey,
                                                          String sign, String email, String phone) {
        return api.getUserLocationByName(id, name, secretKey, sign, email, phone)
                .compose(RxTransformers.applySchedulers());
    }

    /** Opens history access; asked as newHistory, addHistory and requestHistory. */
    public Observable<BaseResponse> newHistory(NewHistoryBody body) {
        return api.newHistory(body).compose(RxTransformers.applySchedulers());
    }

    public Observable<BaseResponse> addHistory(NewHistoryBody body) {
        return newHistory(body);
    }

    public Observable<BaseResponse> requestHistory(NewHistoryBody body) {
        return newHistory(body);
    }

    public Observable<BaseResponse> addFriend(String id, String friendId, String sign, String pass) {
        // The four values travel together as one AddDelFriendBody rather than as separate
        // parameters.
        return api.addFriend(new AddDelFriendBody(id, friendId, sign, pass))
                .compose(RxTransformers.applySchedulers());
    }

    public Observable<BaseResponse> blockUser(String id, String userId, String sign) {
        // Blocking and unblocking send the same three-field JSON body (id, friendid and sign);
        // only the endpoint differs.
        return api.blockUser(body("id", id, "friendid", userId, sign)).compose(RxTransformers.applySchedulers());
    }

    public Observable<BaseResponse> unblockUser(String id, String userId, String sign) {
        return api.unblockUser(body("id", id, "friendid", userId, sign)).compose(RxTransformers.applySchedulers());
    }

    public Observable<BaseResponse> sendMessage(String fromId, String toId, String text) {
        // The caller passes no sign: it is computed here over fromId with SALT, and the text is
        // added as a fourth property, body, after the helper's three.
        JsonObject body = body("idfrom", fromId, "idto", toId, SecurityUtils.sign(fromId, SALT));
        body.addProperty("body", text);
        return api.sendMessage(body).compose(RxTransformers.applySchedulers());
    }

    /** Has the server text code to phone; its reply's id carries the code back. */
    public Observable<BaseResponse> sendSmsCode(String phone, int code) {
        // The code travels as its decimal string, so 4821 is sent as "4821". The sign covers only
        // the phone number.
        JsonObject body = body("PhNumber", phone, "code", String.valueOf(code), SecurityUtils.sign(phone, SALT));
        return api.sendSMSCode(body).compose(RxTransformers.applySchedulers());
    }

    /** Has the server mail code to email; its reply's id carries the code back. */
    public Observable<BaseResponse> sendEmailCode(String email, int code) {
        JsonObject body = body("Email", email, "code", String.valueOf(code), SecurityUtils.sign(email, SALT));
        return api.sendEmailCode(body).compose(RxTransformers.applySchedulers());
    }

    public Observable<UserInfo> setPremiumStatus(String id, String purchaseToken, String subscriptionId,
                                                 String sign, String status) {
        // The app's package name is read from App.instance and sent with the purchase token and
        // subscription id.
        return api.setAndroidPremiumNew(id, purchaseToken, App.instance.getPackageName(), subscriptionId, sign, status)
                .compose(RxTransformers.applySchedulers());
    }

    public Observable<BaseResponse> updateFcmToken(String id, String token, String sign) {
        return api.updateFCMToken(id, token, sign, VERSION).compose(RxTransformers.applySchedulers());
    }

    public Observable<BaseResponse> updateUser(UpdateUserInfo info) {
        return api.updateUser(info).compose(RxTransformers.applySchedulers());
    }

    /** Uploads the file as the multipart part "file"; the reply holds its URL after 9 characters. */
    public Observable<String> uploadFile(File file) {
        RequestBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse("image/*"), file))
                .build();
        return api.uploadFile(body).compose(RxTransformers.applySchedulers());
    }

    /**
     * The id, sign and contacts go as one SyncContactsBody, and the reply is the list of users the
     * server returns.
     */
    public Observable<List<UserInfo>> syncContacts(String id, String sign, List<Contact> contacts) {
        return api.syncContacts(new SyncContactsBody(id, sign, contacts)).compose(RxTransformers.applySchedulers());
    }

    private static JsonObject body(String key1, String value1, String key2, String value2, String sign) {
        // Gson's addProperty stores a null value as JSON null, so a null id still yields all three
        // keys.
        JsonObject body = new JsonObject();
        body.addProperty(key1, value1);
        body.addProperty(key2, value2);
        body.addProperty("sign", sign);
        return body;
    }
}
