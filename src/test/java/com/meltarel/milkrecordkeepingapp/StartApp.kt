package com.meltarel.milkrecordkeepingapp

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.meltarel.milkrecordkeepingapp.activities.MainActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Starts the app in its host, Robolectric: the host creates App and MainActivity from the
 * manifest, as Android does. Prints what the screen shows. Run by the README's start command.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        println("Title: " + activity.findViewById<TextView>(R.id.tv_title).text)
        println("Screen: " + activity.mNavController.currentDestination?.label)
        printViews(activity.findViewById(R.id.nav_host_fragment))
    }

    private fun printViews(view: View) {
        if (!view.isShown) return
        when (view) {
            is EditText -> println("Field ${view.resources.getResourceEntryName(view.id)}: '${view.text}' (${view.hint ?: ""})")
            is TextView -> if (view.text.isNotBlank()) println("${view.javaClass.simpleName}: ${view.text}")
            is ViewGroup -> for (i in 0 until view.childCount) printViews(view.getChildAt(i))
        }
    }
}
