/*
 * Drives FCMPushReceiverService under Robolectric. A new token must lead to a stored user id and
 * reach ContentServer. Each data message of kind H, N or G must post one notification whose tap
 * opens MainActivity with the kind's screen on top of it, while an unknown or null kind posts
 * nothing. message builds the payload these tests share, and only contentType varies between
 * calls.
 */
package com.renmevan.gav5.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;
import com.renmevan.gav5.AppTestSupport;
import com.renmevan.gav5.ExpHowToActivity;
import com.renmevan.gav5.ExpNewsActivity;
import com.renmevan.gav5.GeneralNotificationActivity;
import com.renmevan.gav5.MainActivity;
import com.renmevan.gav5.R;
import com.renmevan.news.prefs.PrefKey;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import contentserver.ContentServer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PushTest extends AppTestSupport {

    /**
     * Every field except contentType is fixed, so the assertions can expect id "12", the title
     * "Breaking" and 77 views. disableAds is the string "TRUE", which must arrive as the boolean
     * extra DISABLE_ADS set to true.
     */
    private static Map<String, String> message(String contentType) {
        Map<String, String> data = new HashMap<>();
        data.put("contentType", contentType);
        data.put("id", "12");
        data.put("messageTitle", "Breaking");
        data.put("messageBody", "Something happened");
        data.put("contentURL", "https://example.org/pages/news-1");
        // The notification test expects EXTRA_PICTURE to be present, so the service must load an
        // image from this address.
        data.put("imageURL", "http://127.0.0.1:18080/images/news-1.png");
        data.put("totalViews", "77");
        data.put("showButton", "t");
        data.put("disableAds", "TRUE");
        return data;
    }

    @Test
    public void newTokenGetsAUserIdAndReachesTheServer() {
        FCMPushReceiverService service = Robolectric.buildService(FCMPushReceiverService.class).create().get();
        service.onNewToken("token-1");
        // The service must have stored a user id under USER_UUID, because the wait below looks up
        // the token by that id.
        String uuid = prefs().getString(PrefKey.USER_UUID.getKey(), null);
        assertNotNull(uuid);
        // Registration is asynchronous, so the test polls until the server holds token-1 for this
        // id.
        waitFor(() -> "token-1".equals(ContentServer.registeredToken(uuid)));
    }

    @Test
    public void eachMessageKindPostsANotificationThatOpensItsScreenOverMain() {
        FCMPushReceiverService service = Robolectric.buildService(FCMPushReceiverService.class).create().get();
        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        // kinds and screens are parallel arrays: H opens ExpHowToActivity, N opens ExpNewsActivity
        // and G opens GeneralNotificationActivity.
        String[] kinds = {"H", "N", "G"};
        Class<?>[] screens = {ExpHowToActivity.class, ExpNewsActivity.class, GeneralNotificationActivity.class};
        for (int i = 0; i < kinds.length; i++) {
            // Cleared each round, so the single-notification check sees only the current message's
            // notification.
            manager.cancelAll();
            service.onMessageReceived(new RemoteMessage(message(kinds[i])));
            List<Notification> posted = shadowOf(manager).getAllNotifications();
            assertEquals(1, posted.size());
            Notification notification = posted.get(0);
            assertEquals(service.getString(R.string.fcm_notification_default_channel_id), notification.getChannelId());
            assertEquals("Breaking", notification.extras.getString(Notification.EXTRA_TITLE));
            assertTrue(notification.extras.containsKey(Notification.EXTRA_PICTURE));
            // The content intent holds two intents, forming a back stack: MainActivity first, then
            // the message's screen on top.
            Intent[] opened = shadowOf(notification.contentIntent).getSavedIntents();
            assertEquals(2, opened.length);
            assertEquals(MainActivity.class.getName(), opened[0].getComponent().getClassName());
            Intent screen = opened[1];
            assertEquals(screens[i].getName(), screen.getComponent().getClassName());
            assertEquals("12", screen.getStringExtra("ID"));
            assertTrue(screen.getBooleanExtra("IS_FROM_NOTIF", false));
            assertTrue(screen.getBooleanExtra("DISABLE_ADS", false));
            // The payload always says totalViews 77, but only G is expected to leave TOTAL_VIEWS
            // at 0. H and N must pass the 77 on as a long extra.
            assertEquals(kinds[i].equals("G") ? 0 : 77, screen.getLongExtra("TOTAL_VIEWS", 0));
        }
    }

    @Test
    public void messageOfAnUnknownKindOrOfNonePostsNothing() {
        FCMPushReceiverService service = Robolectric.buildService(FCMPushReceiverService.class).create().get();
        service.onMessageReceived(new RemoteMessage(message("X")));
        // Here the contentType key maps to null, which stands for a message without a kind.
        service.onMessageReceived(new RemoteMessage(message(null)));
        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        // Checked only after both messages have been delivered, so neither of them may post.
        assertEquals(0, shadowOf(manager).getAllNotifications().size());
    }
}
