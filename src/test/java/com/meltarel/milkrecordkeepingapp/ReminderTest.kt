/*
 * Starts the app, sends a broadcast aimed at NotificationReceiver and checks through Robolectric's
 * NotificationManager shadow that one notification is posted. It must carry the reminder title and
 * text, use a channel that now exists, and have a tap intent that targets MainActivity.
 */
package com.meltarel.milkrecordkeepingapp

import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import com.meltarel.milkrecordkeepingapp.activities.MainActivity
import com.meltarel.milkrecordkeepingapp.receivers.NotificationReceiver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class ReminderTest : AppTestBase() {
    @Test
    fun reminderBroadcastPostsTheMilkEntryNotification() {
        startApp()
        activity.sendBroadcast(Intent(activity, NotificationReceiver::class.java))
        idle()

        val manager = activity.getSystemService(NotificationManager::class.java)
        // single() fails if the receiver posted no notification or more than one.
        val reminder = shadowOf(manager).allNotifications.single()
        assertEquals("Milk Entry Reminder", reminder.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("Have you made today milk Entry ?", reminder.extras.getString(Notification.EXTRA_TEXT))
        assertEquals("10001", reminder.channelId)
        assertNotNull(manager.getNotificationChannel("10001"))
        assertEquals(MainActivity::class.java.name, shadowOf(reminder.contentIntent).savedIntent.component?.className)
    }
}
