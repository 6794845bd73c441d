/*
 * Builds and posts the milk entry reminder notification. Tapping it opens MainActivity in a new
 * task and dismisses the notification. On Android O and above the channel is created before
 * notify, because notifications on those versions are shown only through an existing channel.
 */
package com.meltarel.milkrecordkeepingapp.util

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.provider.Settings
import androidx.core.app.NotificationCompat
import com.meltarel.milkrecordkeepingapp.R
import com.meltarel.milkrecordkeepingapp.activities.MainActivity

class NotificationHelper(context: Context) {

    private var mContext: Context? = context

    fun createNotification() {
        val notificationIntent = Intent(mContext, MainActivity::class.java)
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // Request code 0 with FLAG_UPDATE_CURRENT makes repeated reminders reuse one PendingIntent
        // and update it, rather than create new ones.
        val pendingIntent = PendingIntent.getActivity(mContext, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT)
        val builder = NotificationCompat.Builder(mContext!!, NOTIFICATION_CHANNEL_ID)
        builder.setSmallIcon(R.mipmap.ic_launcher)

        builder.setContentTitle("Milk Entry Reminder")
                .setContentText("Have you made today milk Entry ?")
                .setAutoCancel(true)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
                .setContentIntent(pendingIntent)
        val notificationManager = mContext!!.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager


        // Once a channel with this ID exists, later createNotificationChannel calls keep its
        // original importance, lights and vibration, so repeated reminders run this block without
        // changing those settings.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            val name = "NOTIFICATION_CHANNEL_NAME"
            val importance = NotificationManager.IMPORTANCE_HIGH
            val mNotificationChannel = NotificationChannel(NOTIFICATION_CHANNEL_ID, name, importance)
            mNotificationChannel.enableLights(true)
            mNotificationChannel.lightColor = Color.RED
            mNotificationChannel.enableVibration(true)
            // The values are alternating off and on durations in milliseconds, starting with a 100
            // ms wait before the first vibration.
            mNotificationChannel.vibrationPattern = longArrayOf(100, 200, 300, 400, 500, 400, 300, 200, 400)
            builder.setChannelId(NOTIFICATION_CHANNEL_ID)
            notificationManager.createNotificationChannel(mNotificationChannel)
        }
        // The fixed notification ID 0 makes each new reminder replace the previous one instead of
        // stacking.
        notificationManager.notify(0, builder.build())
    }

    companion object {
        private const val NOTIFICATION_CHANNEL_ID = "10001"
    }

}
