/*
 * Declares the app's HTTP endpoints as a Retrofit interface: each method's verb annotation gives a
 * path resolved against the Retrofit base URL, and Retrofit generates the implementation. Every
 * GET except getAndroidStatus sends a sign value and its other inputs as URL query parameters, all
 * typed as String, so callers format ids, numbers and coordinates themselves. The POST methods
 * instead send a single body: a typed data object, a Gson JsonObject or a file. Every method
 * returns an RxJava Observable that sends its request only on subscription and then emits the
 * parsed reply once, or an error.
 */
package com.calvivo.app.utility_api;

import com.google.gson.JsonObject;

import com.calvivo.app.data.AddDelFriendBody;
import com.calvivo.app.data.Alert;
import com.calvivo.app.data.BaseResponse;
import com.calvivo.app.data.ChatMessage;
import com.calvivo.app.data.Event;
import com.calvivo.app.data.NewHistoryBody;
import com.calvivo.app.data.SearchUserBody;
import com.calvivo.app.data.SyncContactsBody;
import com.calvivo.app.data.UserDialog;
import com.calvivo.app.data.UserInfo;
import com.calvivo.app.data.place.Place;
import com.calvivo.app.data_api.AuthRegUserInfo;
import com.calvivo.app.data_api.SocAuthUserInfo;
import com.calvivo.app.data_api.UpdateUserInfo;
import com.calvivo.app.data_api.UpdateVisibilityUser;

import io.reactivex.Observable;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import java.util.List;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

/**
 * Retrofit builds a proxy from this interface, so every method needs a verb annotation and every
 * argument a parameter annotation, or Retrofit rejects the method when it is first used.
 */
public interface ApiService {
    /**
     * The only GET here with no query parameters at all, not even sign; the reply is parsed as a
     * UserInfo.
     */
    @GET("getAndroidStatus")
    @Headers("Content-Type: application/x-www-form-urlencoded")
    Observable<UserInfo> getAndroidStatus();

    /**
     * The whole Event object becomes the request body through Retrofit's configured converter, so
     * its serialized field names are part of what the server receives.
     */
    @POST("newEvent")
    @Headers("Content-Type: application/x-www-form-urlencoded")
    Observable<BaseResponse> addEvent(@Body Event event);

    /**
     * Query values are URL-encoded and appended in argument order, e.g. id=5&sign=...; a null
     * argument drops its parameter from the URL instead of sending an empty value.
     */
    @GET("checkPremium")
    @Headers("Content-Type: application/x-www-form-urlencoded")
    Observable<UserInfo> checkPremium(@Query("id") String inputId, @Query("sign") String inputSign);

    /**
     * The first argument fills id1 and the second fills id2, the same pairing getChatMessages
     * uses, so swapping the two arguments swaps the ids the server receives.
     */
    @GET("delUserMessage")
    @Headers("Content-Type: application/x-www-form-urlencoded")
    Observable<BaseResponse> deleteUserDialog(@Query("id1") String inputUserId,
                                     @Query("id2") String inputRecipientId,
                                     @Query("sign") String inputSign);

    /**
     * The visibility change travels as a serialized UpdateVisibilityUser body, not as query
     * parameters.
     */
    @POST("updateUserVis")
    @Headers("Content-Type: application/x-www-form-urlencoded")
    Observable<BaseResponse> updateUserVisibility(@Body UpdateVisibilityUser updateVisibility);

    /**
     * Like checkPremium and setPremium, this replies with a full UserInfo rather than a bare
     * status.
     */
    @GET("setAndroidPremium")
    @Headers("Content-Type: application/x-www-form-urlencoded")
    Observable<UserInfo> setAndroidPremium(@Query("id") String inputUserId,
                                  @Query("purchaseToken") String inputPurchaseToken,
                                  @Query("packageName") String inputPackageName,
                                  @Query("subscriptionId") String inputSubscriptionId,
                                  @Query("sign") String inputSign);

    /**
     * Same query as setAndroidPremium plus status, sent to a separate path; which of the two a
     * caller uses decides which server handler runs.
     */
    @GET("setAndroidPremiumNew")
    @Headers("Content-Type: application/x-www-form-urlencoded")
    Observable<UserInfo> setAndroidPremiumNew(@Query("id") String inputUserId,
                                     @Query("purchaseToken") String inputPurchaseToken,
                                     @Query("packageName") String inputPackageName,
                                     @Query("subscriptionId") String inputSubscriptionId,
                                     @Query("sign") String inputSign,
                                     @Query("status") String status);

    /**
     * status is a String, so the caller chooses its exact text form.
     */
    @GET("setPremium")
    @Headers("Content-Type: application/x-www-form-urlencoded")
    Observable<UserInfo> setPremium(@Query("id") String inputId,
                           @Query("status") String inputStatus,
                           @Query("sign") String inputSign);

    /**
     * The server reads eventId, not id; query names must match the server exactly, so the
     * annotation string matters and the Java parameter name does not.
     */
    @GET("delEvent")
    @Headers("Content-Type: application/x-www-form-urlencoded")
    Observable<BaseResponse> deleteEvent(@Query("eventId") String eventId,
                                @Query("sign") String inputSign);

    /**
     * Uses lowercase userid, unlike id or userId elsewhere; the result is parsed as a
     * BaseResponse, not a bare number.
     */
    @GET("getnewmessage")
    @Headers("Content-Type: application/x-www-form-urlencoded")
    Observable<BaseResponse> getNewMessageCount(@Query("userid") String inputUserId,
                                       @Query("sign") String inputSign);

    /**
     * startLiveUpdating sends the same id, ownerid and sign parameters, but to a different path.
     */
    @GET("getLocationbyPush")
    @Headers("Content-Type: application/x-www-form-urlencoded")
    Observable<BaseResponse> getLocationByPush(@Query("id") String inputUserId,
                                      @Query("ownerid") String inputRecipientId,
                                      @Query("sign") String inputSign);

    /**
     * Six query values; any passed as null are left out of the URL entirely rather than sent
     * empty.
     */
    @GET("userLocationbyName")
    @Headers("Content-Type: application/x-www-form-urlencoded")
    Observable<BaseResponse> getUserLocationByName(@Query("id") String inputUserId,
                                          @Query("name") String inputUserName,
                                          @Query("secretKey") String inputSecretKey,
                                          @Query("sign") String inputSign,
                                          @Query("email") String inputMail,
                                          @Query("phNumber") String inputPhone);

    /**
     * page is a String, so the caller formats the page number, e.g. page 2 is sent as page=2; the
     * JSON array reply becomes a List.
     */
    @GET("getUserMessage")
    @Headers("Content-Type: application/x-www-form-urlencoded")
    Observable<List<ChatMessage>> getChatMessages(@Query("id1") String inputUserId,
                                         @Query("id2") String inputRecipientId,
                                         @Query("page") String inputPage,
                                         @Query("sign") String inputSign);

    /**
     * This GET changes server state; the Observable is cold, so each subscription, including a
     * retry, sends the request again.
     */
    @GET("setold")
    @Headers("Content-Type: application/x-www-form-urlencoded")
    Observable<BaseResponse> setOldMessage(@Query("id") String inputUserId,
                                  @Query("sign") String inputSign);

    /**
     * Takes a raw Gson JsonObject, so its field names are built by the caller and not checked at
     * compile time; sendSMSCode, blockUser, unblockUser and sendEmailCode work the same way.
     */
    @POST("NewMessage")
    @Headers("Content-Type: application/x-www-form-urlencoded")
    Observable<BaseResponse> sendMessage(@Body JsonObject formBody);

    /**
     * Posts the Place object as the body; newPlace sends the same type to a different path.
     */
    @POST("updPlace")
    @Headers("Content-Type: application/x-www-form-urlencoded")
    Observable<BaseResponse> updatePlace(@Body Place placeData);

    @POST("upload")
    Observable<String> uploadFile(@Body RequestBody fileMultipart);

    @Multipart
    @POST("uploadImage")
    Observable<String> uploadImage(@Part MultipartBody.Part imageMultipart);

    /**
     * An empty JSON array in the reply yields an empty list, not an error.
     */
    @GET("getContMapUser")
    @Headers("Content-Type: application/x-www-form-urlencoded")
    Observable<List<UserInfo>> getNearFriends(@Query("id") String inputUserId,
                                     @Query("sign") String inputSign);

    /**
     * The phone parameter is phNum here but phNumber in getUserLocationByName; each spelling must
     * match what its endpoint reads.
     */
    @GET("passRecovery")
    @Headers("Content-Type: application/x-www-form-urlencoded")
    Observable<BaseResponse> recoveryPassword(@Query("email") String inputEmail,
                                     @Query("sign") String inputSign,
                                     @Query("phNum") String inputPhoneNumber);

    /**
     * The history entry is sent as a serialized NewHistoryBody.
     */
    @POST("newHistory")
    @Headers("Content-Type: application/x-www-form-urlencoded")
    Observable<BaseResponse> newHistory(@Body NewHistoryBody newHistoryData);

    /**
     * The first parameter is userId in camel case, as in getUserPlaces, getMyPlaces and
     * getUserDialogs.
     */
    @GET("getUserEvent")
    @Headers("Content-Type: application/x-www-form-urlencoded")
    Observable<List<Event>> getUserEvents(@Query("userId") String inputUserId,
              @Query("sign") String inputSign);

    /**
     * The four coordinate arguments map in order to xmin, ymin, xmax and ymax, e.g. 10, 20, 30, 40
     * sends xmin=10&ymin=20&xmax=30&ymax=40, so swapping two arguments silently changes the area;
     * getNearPlaces and getNearUsers use the same four.
     */
    @GET("getNearEvent")
    @Headers("Content-Type: application/x-www-form-urlencoded")
    Observable<List<Event>> getNearEvent(@Query("id") String inputUserId,
                                @Query("sign") String inputSign,
                                @Query("xmin") String inputCoordCalcIf0,
                                @Query("ymin") String inputCoordCalcIf1,
                                @Query("xmax") String inputCoordCalcIf2,
                                @Query("ymax") String inputCoordCalcIf3
                                );

    /**
     * Replies with a UserInfo rather than a BaseResponse.
     */
    @GET("remove")
    @Headers("Content-Type: application/x-www-form-urlencoded")
    Observable<UserInfo> removeAccount(@Query("id") String inputUserId,
                              @Query("sign") String inputSign);

    /**
     * All seven values are Strings, so the decimal format the caller picks for coordinates,
     * timestamp and battery level is exactly what reaches the server.
     */
    @GET("setcoord")
    @Headers("Content-Type: application/x-www-form-urlencoded")
    Observable<BaseResponse> sendCoordinates(@Query("id") String inputUserId,
                                    @Query("x") String inputX,
                                    @Query("y") String inputY,
                                    @Query("timestamp") String inputTimeStamp,
                                    @Query("app") String inputApp,
                                    @Query("sign") String inputSign,
                                    @Query("battery") String inputBatteryLevel);

    /**
     * Identical parameters to sendCoordinates, sent to setcoordandroid instead.
     */
    @GET("setcoordandroid")
    @Headers("Content-Type: application/x-www-form-urlencoded")
    Observable<BaseResponse> sendCoordinatesAndroid(@Query("id") String inputUserId,
                                    @Query("x") String inputX,
                                    @Query("y") String inputY,
                                    @Query("timestamp") String inputTimeStamp,
                                    @Query("app") String inputApp,
                                    @Query("sign") String inputSign,
                                    @Query("battery") String inputBatteryLevel);

    /**
     * view is sent as given; the reply is parsed as a single Alert.
     */
    @GET("getuseralert")
    @Headers("Content-Type: application/x-www-form-urlencoded")
    Observable<Alert> getUserAlert(@Query("id") String inputUserId,
                          @Query("sign") String inputSign,
                          @Query("view") String inputView);

    /**
     * Sends the token and version alongside the usual id and sign.
     */
    @GET("updToken")
    @Headers("Content-Type: application/x-www-form-urlencoded")
    Observable<BaseResponse> updateFCMToken(@Query("id") String inputUserId,
                                   @Query("token") String inputFcmToken,
                                   @Query("sign") String inputSign,
                                   @Query("version") String inputVersion);

    /**
     * The place id travels under the name eventId; unfollowPlace uses the same three parameter
     * names.
     */
    @GET("followPlace")
    @Headers("Content-Type: application/x-www-form-urlencoded")
    Observable<BaseResponse> followPlace(@Query("userId") String inputUserId,
                                @Query("sign") String inputSign,
                                @Query("eventId") String inputPlaceId);

    @GET("unfollowPlace")
    @Headers("Content-Type: application/x-www-form-urlencoded")
    Observable<BaseResponse> unfollowPlace(@Query("userId") String inputUserId,
                                  @Query("sign") String inputSign,
                                  @Query("eventId") String inputPlaceId);

    @POST("newPlace")
    @Headers("Content-Type: application/x-www-form-urlencoded")
    Observable<BaseResponse> newPlace(@Body Place newPlaceData);

    /**
     * Same area parameters as getNearEvent, with the reply parsed into Place objects.
     */
    @GET("getNearPlaces")
    @Headers("Content-Type: application/x-www-form-urlencoded")
    Observable<List<Place>> getNearPlaces(@Query("id") String inputUserId,
                                 @Query("sign") String inputSign,
                                 @Query("xmin") String inputCoordCalcIf0,
                                 @Query("ymin") String inputCoordCalcIf1,
                                 @Query("xmax") String inputCoordCalcIf2,
                                 @Query("ymax") String inputCoordCalcIf3);

    @GET("getUserPlaces")
    @Headers("Content-Type: application/x-www-form-urlencoded")
    Observable<List<Place>> getUserPlaces(@Query("userId") String inputUserId,
                                 @Query("sign") String inputSign);

    @GET("getDialogs")
    @Headers("Content-Type: application/x-www-form-urlencoded")
    Observable<List<UserDialog>> getUserDialogs(@Query("userId") String inputUserId,
                                   @Query("sign") String inputSign);

    /**
     * Same parameters as getUserPlaces, sent to a different path.
     */
    @GET("getMyPlaces")
    @Headers("Content-Type: application/x-www-form-urlencoded")
    Observable<List<Place>> getMyPlaces(@Query("userId") String inputUserId,
                                 @Query("sign") String inputSign);

    /**
     * Same area parameters as getNearEvent, with the reply parsed into UserInfo objects.
     */
    @GET("getNearUser")
    @Headers("Content-Type: application/x-www-form-urlencoded")
    Observable<List<UserInfo>> getNearUsers(@Query("id") String inputUserId,
                                   @Query("sign") String inputSign,
                                   @Query("xmin") String inputCoordCalcIf0,
                                   @Query("ymin") String inputCoordCalcIf1,
                                   @Query("xmax") String inputCoordCalcIf2,
                                   @Query("ymax") String inputCoordCalcIf3);

    /**
     * Shares AuthRegUserInfo with registration and registrationWithoutConfirm; only the path
     * differs, so the same object shape must fit all three.
     */
    @POST("auth")
    @Headers("Content-Type: application/x-www-form-urlencoded")
    Observable<BaseResponse> authorization(@Body AuthRegUserInfo authUserInfo);

    /**
     * Social sign-in posts its own SocAuthUserInfo body type.
     */
    @POST("socauth")
    @Headers("Content-Type: application/x-www-form-urlencoded")
    Observable<BaseResponse> authorizationSocial(@Body SocAuthUserInfo authUserInfo);

    @GET("getUser")
    @Headers("Content-Type: application/x-www-form-urlencoded")
    Observable<UserInfo> getUserInfo(@Query("id") String inputUserId,
                            @Query("sign") String inputSign,
                            @Query("version") String inputVersion);

    /**
     * id and userid are separate parameters that differ only in case; passing one value for the
     * other sends the wrong id. getUserInfoNew2 takes the same five.
     */
    @GET("getUserNew")
    @Headers("Content-Type: application/x-www-form-urlencoded")
    Observable<UserInfo> getUserInfoNew(@Query("id") String inputUserId,
                               @Query("sign") String inputSign,
                               @Query("userid") String inputTargetUserId,
                               @Query("version") String inputVersion,
                               @Query("lang") String inputLang);

    @GET("getUserNew2")
    @Headers("Content-Type: application/x-www-form-urlencoded")
    Observable<UserInfo> getUserInfoNew2(@Query("id") String inputUserId,
                               @Query("sign") String inputSign,
                               @Query("userid") String inputTargetUserId,
                               @Query("version") String inputVersion,
                               @Query("lang") String inputLang);

    /**
     * Adding and removing a friend both post an AddDelFriendBody, to newContact and delContact.
     */
    @POST("newContact")
    @Headers("Content-Type: application/x-www-form-urlencoded")
    Observable<BaseResponse> addFriend(@Body AddDelFriendBody addFriendBody);

    @GET("getContUser")
    @Headers("Content-Type: application/x-www-form-urlencoded")
    Observable<List<UserInfo>> getFriends(@Query("id") String inputUserId,
                                 @Query("sign") String inputSign,
                                 @Query("version") String inputVersion);

    /**
     * The first argument goes out as id here but as userid in getUserHistoryNew, although the Java
     * signatures match.
     */
    @GET("getUserHistory")
    @Headers("Content-Type: application/x-www-form-urlencoded")
    Observable<List<UserInfo>> getUserHistory(@Query("id") String inputUserId,
                                     @Query("sign") String inputSign,
                                     @Query("ownerid") String inputOwnerId);

    @GET("getUserHistoryNew")
    @Headers("Content-Type: application/x-www-form-urlencoded")
    Observable<List<UserInfo>> getUserHistoryNew(@Query("userid") String inputUserId,
                                     @Query("sign") String inputSign,
                                     @Query("ownerid") String inputOwnerId);

    /**
     * Same parameters as getFriends, sent to getContUserNew.
     */
    @GET("getContUserNew")
    @Headers("Content-Type: application/x-www-form-urlencoded")
    Observable<List<UserInfo>> getFriendsNew(@Query("id") String inputUserId,
                                    @Query("sign") String inputSign,
                                    @Query("version") String inputVersion);

    @POST("delContact")
    @Headers("Content-Type: application/x-www-form-urlencoded")
    Observable<BaseResponse> delFriend(@Body AddDelFriendBody addFriendBody);

    @POST("NewUser")
    @Headers("Content-Type: application/x-www-form-urlencoded")
    Observable<BaseResponse> registration(@Body AuthRegUserInfo registrationUserInfo);

    /**
     * Same body as registration, posted to NewNoConfirmUser.
     */
    @POST("NewNoConfirmUser")
    @Headers("Content-Type: application/x-www-form-urlencoded")
    Observable<BaseResponse> registrationWithoutConfirm(@Body AuthRegUserInfo registrationUserInfo);

    @POST("UpdUser")
    @Headers("Content-Type: application/x-www-form-urlencoded")
    Observable<BaseResponse> updateUser(@Body UpdateUserInfo userInfo);

    /**
     * The reply is parsed as a list of UserInfo; syncContactsNew takes the same body type.
     */
    @POST("syncCont")
    @Headers("Content-Type: application/x-www-form-urlencoded")
    Observable<List<UserInfo>> syncContacts(@Body SyncContactsBody syncContactsData);

    @POST("syncContNew")
    @Headers("Content-Type: application/x-www-form-urlencoded")
    Observable<List<UserInfo>> syncContactsNew(@Body SyncContactsBody syncContactsData);

    @POST("sendsmscode")
    @Headers("Content-Type: application/x-www-form-urlencoded")
    Observable<BaseResponse> sendSMSCode(@Body JsonObject smsCodeData);

    /**
     * The search criteria travel as a SearchUserBody and come back as a list of UserInfo.
     */
    @POST("search")
    @Headers("Content-Type: application/x-www-form-urlencoded")
    Observable<List<UserInfo>> searchUser(@Body SearchUserBody searchUserData);

    @POST("block")
    @Headers("Content-Type: application/x-www-form-urlencoded")
    Observable<BaseResponse> blockUser(@Body JsonObject blockUserInfo);

    @POST("unblock")
    @Headers("Content-Type: application/x-www-form-urlencoded")
    Observable<BaseResponse> unblockUser(@Body JsonObject unblockUserInfo);

    @POST("sendCode")
    @Headers("Content-Type: application/x-www-form-urlencoded")
    Observable<BaseResponse> sendEmailCode(@Body JsonObject emailCodeInfo);

    /**
     * Same three parameters as getLocationByPush, with the reply parsed as a BaseResponse.
     */
    @GET("startLiveUpdating")
    @Headers("Content-Type: application/x-www-form-urlencoded")
    Observable<BaseResponse> startLiveUpdating(@Query("id") String inputUserId,
                                      @Query("ownerid") String inputRecipientId,
                                      @Query("sign") String inputSign);
}
