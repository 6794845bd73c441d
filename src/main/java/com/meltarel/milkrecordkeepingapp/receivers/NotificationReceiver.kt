/*
 * Handles a broadcast by building and posting the milk entry reminder notification through
 * NotificationHelper, using the receiving context.
 */
package com.meltarel.milkrecordkeepingapp.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.meltarel.milkrecordkeepingapp.util.NotificationHelper

class NotificationReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        NotificationHelper(context!!).createNotification()
    }
}
