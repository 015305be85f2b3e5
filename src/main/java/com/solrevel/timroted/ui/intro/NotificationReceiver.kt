/*
 * Posts one fixed notification for each broadcast received, whatever the intent holds. onReceive
 * first ensures the notification channel exists on Android O and later. It then builds the
 * notification with that same channel id and posts it through NotificationManagerCompat. The order
 * matters because on O and later a notification posted to a channel that does not exist is not
 * shown.
 */
package com.solrevel.timroted.ui.intro

import android.annotation.TargetApi
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import android.support.v4.app.NotificationCompat
import android.support.v4.app.NotificationManagerCompat
import com.solrevel.timroted.R

class NotificationReceiver : BroadcastReceiver() {

    companion object {
        /**
         * Reusing one id means each broadcast replaces the notification already shown instead of
         * adding another.
         */
        private const val NOTIFICATION_ID = 12
        /**
         * Shared by createChannel and createBuilder; both must match so the notification lands in
         * the registered channel.
         */
        private const val CHANNEL_ID = "app_channel_id"
    }

    private fun getChannelName(context: Context): String {
        return context.getString(R.string.channel_name)
    }

    private fun getChannelDescription(context: Context): String {
        return context.getString(R.string.channel_description)
    }

    private fun registerChannelIfNeeded(context: Context) {
        // Channels exist only from API 26; older versions skip registration and the builder's
        // channel id has no effect there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = createChannel(
                name = getChannelName(context),
                importance = NotificationManager.IMPORTANCE_DEFAULT,
                description = getChannelDescription(context)
            )
            val manager =
                context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            registerChannel(manager, channel)
        }
    }

    @TargetApi(Build.VERSION_CODES.O)
    private fun registerChannel(
        notificationManager: NotificationManager,
        channel: NotificationChannel
    ) {
        // Runs on every broadcast; registering an id that already exists does not create a second
        // channel.
        notificationManager.createNotificationChannel(channel)
    }

    @TargetApi(Build.VERSION_CODES.O)
    private fun createChannel(
        name: String,
        importance: Int,
        description: String
    ): NotificationChannel {
        return NotificationChannel(CHANNEL_ID, name, importance).apply {
            this.description = description
        }
    }

    private fun createBuilder(context: Context): NotificationCompat.Builder {
        return NotificationCompat.Builder(context, CHANNEL_ID)
    }

    private fun buildNotification(context: Context): NotificationCompat.Builder {
        // Priority applies only before O; from O on the channel importance decides how the
        // notification is shown.
        return createBuilder(context)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(context.getString(R.string.notification_title))
                .setContentText(context.getString(R.string.notification_content))
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
    }

    private fun getCompatManager(context: Context): NotificationManagerCompat {
        return NotificationManagerCompat.from(context)
    }

    private fun postNotification(context: Context, builder: NotificationCompat.Builder) {
        notifyCompat(getCompatManager(context), builder)
    }

    private fun notifyCompat(manager: NotificationManagerCompat, builder: NotificationCompat.Builder) {
        manager.notify(NOTIFICATION_ID, builder.build())
    }

    private fun deliverNotification(context: Context) {
        postNotification(context, buildNotification(context))
    }

    private fun ensureChannel(context: Context) {
        registerChannelIfNeeded(context)
    }

    private fun showNotification(context: Context) {
        ensureChannel(context)
        deliverNotification(context)
    }

    override fun onReceive(context: Context, intent: Intent?) {
        // intent is never read and may be null; only context drives the work.
        showNotification(context)
    }
}
