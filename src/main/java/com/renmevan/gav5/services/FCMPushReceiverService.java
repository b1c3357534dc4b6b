/*
 * Handles Firebase Cloud Messaging events: a refreshed token is registered with the app server,
 * and each data message becomes a system notification. onNewToken loads the auth preferences into
 * a field, makes sure a user UUID is stored there, then starts RegisterTokenTask, which posts the
 * token with that UUID off the main thread. onMessageReceived passes the data payload to
 * showNotification. showNotification picks the target screen from contentType, puts MainActivity
 * beneath that screen, fetches the picture and posts the notification. On Android O and later the
 * post goes through notifyOnChannel, which first creates the channel.
 */
package com.renmevan.gav5.services;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.renmevan.gav5.ExpHowToActivity;
import com.renmevan.gav5.ExpNewsActivity;
import com.renmevan.gav5.GeneralNotificationActivity;
import com.renmevan.gav5.MainActivity;
import com.renmevan.gav5.R;
import com.renmevan.news.prefs.ApiEndpoint;
import com.renmevan.news.prefs.PrefFile;
import com.renmevan.news.prefs.PrefKey;
import com.renmevan.gav5.ejb.beans.RegistrationDTO;
import com.renmevan.gav5.network.ApiClient;
import com.renmevan.gav5.network.dto.GenericDTO;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Date;
import java.util.Map;
import java.util.UUID;

public class FCMPushReceiverService extends FirebaseMessagingService {

    /**
     * Assigned only in onNewToken and read by RegisterTokenTask, so a registration task can run
     * only after onNewToken has set this field.
     */
    private SharedPreferences preferences = null;

    @Override
    public void onNewToken(String token) {
        preferences = getSharedPreferences(PrefFile.AUTH.getFileName(), MODE_PRIVATE);

        // Any exception is printed and swallowed, and the token then goes unregistered.
        try {
            Log.w("Refreshed token", "token:" + token);

            // A UUID is generated only when none is stored and is reused after that. apply()
            // updates the in-memory copy at once, so the getString in sendRegistration sees the
            // UUID before the disk write finishes.
            String userUUIDString = preferences.getString(PrefKey.USER_UUID.getKey(), null);
            if (userUUIDString == null) {
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString(PrefKey.USER_UUID.getKey(), UUID.randomUUID().toString());
                editor.apply();
            }

            registerToken(token);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> dataMap = remoteMessage.getData();

        showNotification(dataMap);
    }

    private void showNotification(Map<String, String> dataMap) {

        // Every value comes from the data payload, and a missing key yields null. contentType
        // picks the screen: H how-to, N news, G general; a message of any other kind, or of none,
        // has no screen to open and posts nothing.
        String contentType = dataMap.get("contentType");
        String contentUrl = dataMap.get("contentURL");
        String messageTitle = dataMap.get("messageTitle");
        String messageBody = dataMap.get("messageBody");
        String imageUrl = dataMap.get("imageURL");
        String disableAds = dataMap.get("disableAds");
        String messageId = dataMap.get("id");

        Intent notificationIntent = null;

        // The H and N branches fill the same extras and differ only in the target activity. The G
        // branch leaves out TOTAL_VIEWS.
        if ("H".equalsIgnoreCase(contentType)) {
            notificationIntent = new Intent(this, ExpHowToActivity.class);
            notificationIntent.putExtra("ID", messageId);
            notificationIntent.putExtra("NAME", messageTitle);
            notificationIntent.putExtra("TIME", dataMap.get("date"));
            notificationIntent.putExtra("FEED_IMAGE", imageUrl);
            notificationIntent.putExtra("DATA_URL", contentUrl);
            notificationIntent.putExtra("DESC", messageBody);
            notificationIntent.putExtra("SHOW_BUTTON", dataMap.get("showButton"));
            notificationIntent.putExtra("BUTTON_TEXT", dataMap.get("buttonText"));
            notificationIntent.putExtra("BUTTON_LINK", dataMap.get("buttonLink"));
            notificationIntent.putExtra("BUTTON_BACKUP_LINK", dataMap.get("buttonBackupLink"));
            // totalViews must be present and numeric. Long.parseLong throws NumberFormatException
            // on null or on text such as "12k". The exception leaves showNotification uncaught, so
            // nothing is posted.
            notificationIntent.putExtra("TOTAL_VIEWS", Long.parseLong(dataMap.get("totalViews")));
            // True only for a non-null value equal to "true" in any case. "TRUE" gives true; "yes"
            // or a missing key gives false.
            notificationIntent.putExtra("DISABLE_ADS", disableAds != null && (disableAds.equalsIgnoreCase("true") ? true : false));
        } else if ("N".equalsIgnoreCase(contentType)) {
            notificationIntent = new Intent(this, ExpNewsActivity.class);
            notificationIntent.putExtra("ID", messageId);
            notificationIntent.putExtra("NAME", messageTitle);
            notificationIntent.putExtra("TIME", dataMap.get("date"));
            notificationIntent.putExtra("FEED_IMAGE", imageUrl);
            notificationIntent.putExtra("DATA_URL", contentUrl);
            notificationIntent.putExtra("DESC", messageBody);
            notificationIntent.putExtra("SHOW_BUTTON", dataMap.get("showButton"));
            notificationIntent.putExtra("BUTTON_TEXT", dataMap.get("buttonText"));
            notificationIntent.putExtra("BUTTON_LINK", dataMap.get("buttonLink"));
            notificationIntent.putExtra("BUTTON_BACKUP_LINK", dataMap.get("buttonBackupLink"));
            notificationIntent.putExtra("TOTAL_VIEWS", Long.parseLong(dataMap.get("totalViews")));
            notificationIntent.putExtra("DISABLE_ADS", disableAds != null && (disableAds.equalsIgnoreCase("true") ? true : false));
        } else if ("G".equalsIgnoreCase(contentType)) {
            notificationIntent = new Intent(this, GeneralNotificationActivity.class);
            notificationIntent.putExtra("ID", messageId);
            notificationIntent.putExtra("NAME", messageTitle);
            notificationIntent.putExtra("TIME", dataMap.get("date"));
            notificationIntent.putExtra("FEED_IMAGE", imageUrl);
            notificationIntent.putExtra("DATA_URL", contentUrl);
            notificationIntent.putExtra("DESC", messageBody);
            notificationIntent.putExtra("SHOW_BUTTON", dataMap.get("showButton"));
            notificationIntent.putExtra("BUTTON_TEXT", dataMap.get("buttonText"));
            notificationIntent.putExtra("BUTTON_LINK", dataMap.get("buttonLink"));
            notificationIntent.putExtra("BUTTON_BACKUP_LINK", dataMap.get("buttonBackupLink"));
            notificationIntent.putExtra("DISABLE_ADS", disableAds != null && (disableAds.equalsIgnoreCase("true") ? true : false));
        }
        if (notificationIntent == null) {
            return;
        }
        // Added for all three kinds. With CLEAR_TOP, if an instance of the target screen is
        // already in the task, the activities above it are cleared.
        notificationIntent.putExtra("IS_FROM_NOTIF", true);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // The request code changes with the millisecond clock, so each notification gets its own
        // PendingIntent. With a repeated code and the same target, FLAG_UPDATE_CURRENT would
        // overwrite the extras of an earlier notification still on screen.
        int requestId = ("geekapp" + System.currentTimeMillis()).hashCode();

        Intent mainIntent = new Intent(this, MainActivity.class);
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // The array order builds the back stack: MainActivity sits beneath the content screen, so
        // Back from that screen returns to the main one.
        PendingIntent contentIntent = PendingIntent.getActivities(this, requestId, new Intent[]{mainIntent, notificationIntent}, PendingIntent.FLAG_UPDATE_CURRENT);

        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.BigPictureStyle notifBuilderStyle = new NotificationCompat.BigPictureStyle();
        notifBuilderStyle.setBigContentTitle(messageTitle);
        notifBuilderStyle.setSummaryText(messageBody);

        Bitmap bitmap = null;
        try (InputStream imageStream = (InputStream) new URL(imageUrl).getContent()) {
            // The image is fetched synchronously on the calling thread, and its stream closed. An
            // IOException is only logged and bitmap stays null.
            bitmap = BitmapFactory.decodeStream(imageStream);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // decodeStream returns null for data it cannot decode, so bitmap can be null here even
        // when no exception was thrown.
        notifBuilderStyle.bigPicture(bitmap);

        // The same id is given to the builder and, on O and later, to the channel created in
        // notifyOnChannel. The two must match for the notification to be shown there.
        String channelId = getResources().getString(R.string.fcm_notification_default_channel_id);

        NotificationCompat.Builder notifBuilder = new NotificationCompat.Builder(this, channelId)
                .setSmallIcon(R.drawable.ic_launcher)
                .setAutoCancel(true)
                .setChannelId(channelId)
                .setSound(notification)
                .setContentTitle(messageTitle)
                .setContentText(messageBody)
                .setTicker(messageTitle)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setStyle(notifBuilderStyle)
                .setContentIntent(contentIntent);

        NotificationManager notifyMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Seconds since the epoch, taken modulo Integer.MAX_VALUE to fit an int. At
        // 1,700,000,000,123 ms the id is 1,700,000,000. Two messages in the same second share an
        // id, and the later replaces the earlier.
        int notificationId = (int) (new Date().getTime() / 1000 % Integer.MAX_VALUE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notifyOnChannel(notifyMgr, channelId, notificationId, notifBuilder);
        } else {
            notifyMgr.notify(notificationId, notifBuilder.build());
        }
    }

    /**
     * Creates the channel before every post, because from API 26 a notification on a missing
     * channel is not shown. Re-creating an existing channel keeps its importance and lights, so
     * IMPORTANCE_HIGH and the red light apply only when the channel is first made. Its own SDK
     * check makes the method do nothing on older versions. Any exception is printed and the
     * notification is dropped.
     */
    @TargetApi(26)
    public void notifyOnChannel(NotificationManager notifyMgr, String channelId, int notificationId, NotificationCompat.Builder notifBuilder) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                CharSequence name = "Notification";
                String description = "Today's Awesome News";
                int importance = NotificationManager.IMPORTANCE_HIGH;
                NotificationChannel channel = new NotificationChannel(channelId, name, importance);
                channel.setDescription(description);
                channel.enableLights(true);
                channel.setLightColor(Color.RED);

                notifyMgr.createNotificationChannel(channel);

                // notificationId is a unique int for each notification that you must define
                notifyMgr.notify(notificationId, notifBuilder.build());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An AsyncTask instance can be executed only once, so each token gets a new task.
     */
    private void registerToken(String token) {
        RegisterTokenTask task = new RegisterTokenTask();
        task.execute(token);
    }

    /**
     * doInBackground runs sendRegistration off the main thread. onPostExecute then passes the
     * result to onRegistrationResult on the main thread, which ignores it.
     */
    private class RegisterTokenTask extends AsyncTask<String, Integer, String> {

        Gson gson = new Gson();

        protected String doInBackground(String... tokens) {

            return sendRegistration(tokens);
        }

        protected void onPostExecute(String string) {

            onRegistrationResult(string);
        }

        /**
         * Puts tokens[0] into a RegistrationDTO inside a GenericDTO whose feature is "gcm_update".
         * It serializes that with Gson and posts it to the server_url resource along with the
         * stored user UUID. Any exception is swallowed, and the result is always the empty string.
         */
        protected String sendRegistration(String... tokens) {

            try {
                GenericDTO requestDto = new GenericDTO();
                requestDto.setFeature(ApiEndpoint.GCM.getActionName());

                RegistrationDTO registrationDTO = new RegistrationDTO();
                registrationDTO.setGcmRegId(tokens[0]);

                requestDto.setObj(registrationDTO);

                String jsonRequest = gson.toJson(requestDto);

                new ApiClient().post(getResources().getString(R.string.server_url), jsonRequest, preferences.getString(PrefKey.USER_UUID.getKey(), null));
            } catch (Exception e) {
                // registration failures are ignored
            }

            return "";
        }

        protected void onRegistrationResult(String result) {

        }
    }
}
