/*
 * Handles Firebase Cloud Messaging events: it reports refreshed device tokens to the backend and
 * turns data pushes into bus events, scheduled work or system notifications. onMessageReceived
 * reads the type and info keys of the data payload, decodes info with the shared ApiClient's Gson,
 * posts the result on RxEventBus, and shows a notification only when the matching presenter is not
 * registered on the bus. Backend calls go through ApiRepository, signed with AppHelper.md5 of the
 * user id and a fixed suffix, and failures end in handleError.
 */
package com.calvivo.app.fcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import app.api.ApiClient;
import app.api.ApiRepository;
import app.events.RxEventBus;
import app.livetracking.LiveTrackingPresenter;
import app.map.tracking.LiveTrackingPresenterImpl;
import app.ui.messages.ChatPresenter;
import app.location.WorkScheduler;
import app.util.AppHelper;
import app.util.Logger;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;

import com.calvivo.app.App;
import com.calvivo.app.R;
import com.calvivo.app.data.PreferencesData;
import com.calvivo.app.data.PushMessage;
import com.calvivo.app.data.UpdateLocationPush;
import com.calvivo.app.ui.main.MainActivity;
import com.google.firebase.messaging.FirebaseMessagingService;

public class CustomFcmListenerService extends FirebaseMessagingService {

    public static final String TAG = CustomFcmListenerService.class.getName();

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        // The token is stored before the profile check, so it is kept even when no user is signed
        // in and no request is sent.
        PreferencesData.setFCMToken(token);
        ApiRepository apiRepository=ApiRepository.getInstance();
        String userId=PreferencesData.getProfileId();
        if (userId!=null) {
            apiRepository.updateFcmToken(userId,token,AppHelper.md5(userId + "SIGN_SALT_PLACEHOLDER"))
                    .subscribe(baseResponse -> {
                        Logger.logError("TOKEN123","FCM: send \n"+userId+
                                "\n"+"baseResponse"+baseResponse.getError()+" - "+
                                baseResponse.isSuccess()+" - "+baseResponse.getId());
                    }, throwable -> {
                        handleError(throwable);
                    });
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Logger.logError(TAG, "onMessageReceived");

        Logger.logError(TAG, "from " + remoteMessage.getFrom());

        // Only data payloads are processed; a push with just a notification part goes straight to
        // the log at the end.
        if (remoteMessage.getData().size() > 0) {
            // This return leaves the whole method, so a data payload without type also skips the
            // notification-body log below.
            if (!remoteMessage.getData().containsKey("type")) return;

            Logger.logError(TAG, "Message data payload: " + remoteMessage.getData());

            try {
                // Creates the shared ApiClient if none exists yet, so its Gson is available even
                // when nothing else in the process has built one.
                if (ApiClient.instance == null) {
                    ApiClient.instance = new ApiClient();
                }
                ApiClient apiClient = ApiClient.instance;
                Gson gson = apiClient.getGson();

                String type = (remoteMessage.getData().get("type")).toString();
                Logger.logError(TAG, "type: " + type);

                // A payload without info makes get return null and toString throw, which the catch
                // below logs, so no type is handled.
                String infoStr = (remoteMessage.getData().get("info")).toString();
                Logger.logError(TAG, "info: " + infoStr);

                // Types other than 0 to 3 match no case and are ignored without a log.
                switch (type) {
                    case "0"://new message
                        fetchUnreadCount();
                        PushMessage pushMessage = gson.fromJson(infoStr, PushMessage.class);
                        // The decoded message is posted under event code 400 whether or not a
                        // notification follows.
                        RxEventBus.getInstance().share(400, pushMessage);
                        // If app is running in ChatPresenter, don't show notification
                        if (!RxEventBus.getInstance().isRegistered(ChatPresenter.class)) {
                            showNewMessageNotification(App.instance, pushMessage);
                        }
                        break;
                    // Types 1 and 3 only start work through WorkScheduler and ignore info, though
                    // info must still be present to reach this switch.
                    case "1":
                        WorkScheduler.startLocationNow();
                        break;
                    case "2"://location
                        UpdateLocationPush updateLocationPush = gson.fromJson(infoStr, UpdateLocationPush.class);
                        RxEventBus.getInstance().share(405, updateLocationPush);
                        // If app is running in Live Tracking MapView, don't show notification
                        if (!RxEventBus.getInstance().isRegistered(LiveTrackingPresenter.class) &&
                                !RxEventBus.getInstance().isRegistered(LiveTrackingPresenterImpl.class)) {
                            showLocationNotification(App.instance, updateLocationPush);
                        }
                        break;
                    case "3"://live tracking
                        WorkScheduler.startLiveTracking();
                        break;
                }
            } catch (Exception ex) {
                // Catches decoding errors, a missing info key and a notification id that is not an
                // integer; each is only logged, and the push is dropped.
                Logger.logError(TAG, ex.getMessage()); 
            }
        }


        if (remoteMessage.getNotification() != null) {
            Logger.logError(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }

    }

    /**
     * Requests the unread message count, stores the response in PreferencesData and posts its
     * getId() under event code 401.
     */
    public void fetchUnreadCount() {
        ApiRepository apiRepository = ApiRepository.getInstance();
        String memberId = PreferencesData.getProfileId();

        apiRepository.getNewMessageCount(memberId,
                AppHelper.md5(memberId + "SIGN_SALT_PLACEHOLDER"))
                .subscribe(response -> {
                    PreferencesData.setLastMessageCount(response);
                    RxEventBus.getInstance().share(401, response.getId());
                }, this::handleError);
    }

    public final void showNewMessageNotification(Context context, PushMessage message) {
        if (message == null) return;
        Logger.logError(TAG, "new message notification " + message.getId());

        Intent notificationIntent = new Intent(this, MainActivity.class);
        notificationIntent.putExtra("NEW_MESSAGE", message);
        // A pending intent per sender, so an older notification keeps its own message.
        notificationIntent.setAction("NEW_MESSAGE/" + message.getId());
        // With CLEAR_TOP and SINGLE_TOP, a MainActivity already on top receives the intent through
        // onNewIntent instead of a new instance being created.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // FLAG_UPDATE_CURRENT puts the newest extras into a sender's existing pending intent;
        // every request code is 0, so only the action keeps senders apart.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        String CHANNEL_ID = "NEW_NOTIFICATION";// The id of the channel.
        CharSequence name = "NEW_NOTIFICATION";
        int importance = NotificationManager.IMPORTANCE_DEFAULT;
        // Channels exist only from Android O, and creating one whose id already exists keeps the
        // existing channel, so repeating this on every push adds nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, importance);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(mChannel);
            }
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, null);
        builder.setChannelId(CHANNEL_ID);
        builder.setContentTitle(message.getName());
        builder.setContentText(message.getMessage());
        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
        style.bigText(message.getMessage());
        builder.setStyle(style);
        builder.setSmallIcon(R.drawable.ic_new_event);
        builder.setContentIntent(contentIntent);
        builder.setTicker(message.getMessage());
        builder.setAutoCancel(true);
        builder.setDefaults(Notification.DEFAULT_ALL);
        Notification notification = builder.build();
        notification.flags |= Notification.FLAG_SHOW_LIGHTS;
        // The sender id doubles as the notification id, so a new message from sender 42 replaces
        // that sender's earlier notification while other senders keep theirs; a non-numeric id
        // throws NumberFormatException.
        notificationManager.notify(Integer.parseInt(message.getId()), notification);
    }

    public final void showLocationNotification(Context context, UpdateLocationPush message) {
        if (message == null) return;
        Logger.logError(TAG, "update location notification " + message.getId());

        Intent notificationIntent = new Intent(this, MainActivity.class);
        notificationIntent.putExtra("LOCATION_UPDATE", message);
        // A pending intent per user, so cancelling the current one leaves other notifications working.
        notificationIntent.setAction("LOCATION_UPDATE/" + message.getId());
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // FLAG_CANCEL_CURRENT discards this user's previous pending intent and creates a new one
        // that carries the new extras.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Location notifications reuse the chat channel id, so both follow the same channel
        // settings.
        String CHANNEL_ID = "NEW_NOTIFICATION";// The id of the channel.
        CharSequence name = "NEW_NOTIFICATION";
        int importance = NotificationManager.IMPORTANCE_DEFAULT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, importance);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(mChannel);
            }
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, null);
        builder.setChannelId(CHANNEL_ID);
        builder.setContentTitle(message.getName());
        builder.setContentText(message.getMessage());
        builder.setContentIntent(contentIntent);
        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
        style.bigText(message.getMessage());
        builder.setStyle(style);
        builder.setSmallIcon(R.drawable.ic_map_marker);
        builder.setTicker(message.getMessage());
        builder.setAutoCancel(true);
        builder.setDefaults(Notification.DEFAULT_ALL);
        Notification notification = builder.build();
        notification.flags |= Notification.FLAG_SHOW_LIGHTS;
        // Keyed by user id, so each user has at most one location notification, and that id must
        // also parse as an integer.
        notificationManager.notify(Integer.parseInt(message.getId()), notification);
    }

    /**
     * Receives failures from both backend calls in this class; its body is empty, so an error ends
     * here with no further effect.
     */
    public void handleError(Throwable error) {
    }
}
