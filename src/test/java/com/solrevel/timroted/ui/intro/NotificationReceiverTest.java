/*
 * Sends the broadcast that NotificationReceiver handles and checks that a channel "app_channel_id"
 * exists with the app's channel name and description, and that notification id 12 is posted on it
 * with the title, text and launcher icon; a second broadcast must still leave one notification.
 */
package com.solrevel.timroted.ui.intro;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import com.solrevel.timroted.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotificationReceiverTest {

    @Test
    public void broadcastPostsTheNotificationAndASecondReplacesIt() {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        app.sendBroadcast(new Intent(app, NotificationReceiver.class));
        // The broadcast is delivered through the main looper, so the looper must be idled before
        // the manager is read.
        shadowOf(Looper.getMainLooper()).idle();

        NotificationChannel channel = manager.getNotificationChannel("app_channel_id");
        // The channel is read back by its id, so the receiver must create it under exactly
        // "app_channel_id".
        assertEquals(app.getString(R.string.channel_name), channel.getName());
        assertEquals(app.getString(R.string.channel_description), channel.getDescription());
        Notification notification = shadowOf(manager).getNotification(12);
        assertEquals("app_channel_id", notification.getChannelId());
        assertEquals(app.getString(R.string.notification_title), notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(app.getString(R.string.notification_content), notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.mipmap.ic_launcher, notification.getSmallIcon().getResId());

        app.sendBroadcast(new Intent(app, NotificationReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();
        // A count of one after two broadcasts means the second post reused id 12 and replaced the
        // first instead of adding one.
        assertEquals(1, shadowOf(manager).size());
    }
}
