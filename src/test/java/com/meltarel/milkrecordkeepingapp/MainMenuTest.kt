/*
 * Covers the main screen. Each button opens its screen and back returns to main. Back pressed at
 * main asks through mExitDialog before exiting. Contact us starts email and dial intents only when
 * something handles them, and ad views are placed in their containers. Launched intents are read
 * from the shadow activity's started queue, so each started() call consumes one.
 */
package com.meltarel.milkrecordkeepingapp

import android.content.Intent
import android.net.Uri
import android.view.ViewGroup
import android.widget.Button
import com.google.android.gms.ads.AdView
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class MainMenuTest : AppTestBase() {
    private val storePage = "market://details?id=com.meltarel.milkrecordkeepingapp"

    private fun started(): Intent? = shadowOf(activity).nextStartedActivity

    /** Back from a screen once its own database loads (shown by the progress spinner) are done. */
    private fun back() {
        // Waits until the swipe refresh indicator stops, so the screen's loads are finished before
        // it is left.
        waitUntil("screen loaded") { !activity.mSwipeRefreshLayout.isRefreshing }
        click(R.id.img_back)
    }

    @Test
    fun mainButtonsOpenTheirScreensAndRateUsOpensTheStore() {
        signIn()
        for ((button, screen) in listOf(
            R.id.btn_milk_mans to R.id.milkMansFragment,
            R.id.btn_milk_man_info to R.id.milkManInfoFragment,
            R.id.btn_daily_entry to R.id.dailyEntryFragment,
            R.id.btn_contact_us to R.id.contactUsFragment,
        )) {
            click(button)
            assertEquals(screen, destination())
            back()
            assertEquals(R.id.mainFragment, destination())
        }
        click(R.id.btn_rate_us)
        val rate = started()!!
        assertEquals(Intent.ACTION_VIEW to storePage, rate.action to rate.dataString)
    }

    @Test
    fun backAtTheStartScreenAsksToExitRateOrCancel() {
        signIn()
        click(R.id.btn_milk_mans)
        waitUntil("screen loaded") { !activity.mSwipeRefreshLayout.isRefreshing }
        activity.onBackPressed()
        idle()
        // The first back press from the milk men screen only returns to main, and the exit dialog
        // stays hidden.
        assertEquals(R.id.mainFragment, destination())
        val dialog = activity.mExitDialog
        assertFalse(dialog.isShowing)

        // A second back press at main shows the dialog instead of leaving.
        activity.onBackPressed()
        idle()
        assertTrue(dialog.isShowing)
        dialog.findViewById<Button>(R.id.btn_cancel).performClick()
        assertFalse(dialog.isShowing)
        // Cancel closes the dialog and keeps the activity running.
        assertFalse(activity.isFinishing)

        // A third press shows the dialog again; rate opens the store page without closing
        // anything, and close then finishes the activity.
        activity.onBackPressed()
        dialog.findViewById<Button>(R.id.btn_rate_us).performClick()
        assertEquals(storePage, started()?.dataString)
        dialog.findViewById<Button>(R.id.btn_close).performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun contactUsEmailsOrDialsOnlyWhenAnAppCanDoIt() {
        startApp()
        click(R.id.btn_help)
        assertEquals(R.id.contactUsFragment, destination())
        click(R.id.btn_email_us)
        click(R.id.btn_call_us)
        // With no email or dial handler installed, neither button starts anything.
        assertNull(started())

        installHandlerFor(Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")))
        installHandlerFor(Intent(Intent.ACTION_DIAL, Uri.parse("tel:+920000000000")))
        click(R.id.btn_email_us)
        val email = started()!!
        assertEquals(Intent.ACTION_SENDTO, email.action)
        assertArrayEquals(arrayOf("support@example.com"), email.getStringArrayExtra(Intent.EXTRA_EMAIL))
        assertEquals("Milk Record Keeping", email.getStringExtra(Intent.EXTRA_SUBJECT))
        click(R.id.btn_call_us)
        val dial = started()!!
        assertEquals(Intent.ACTION_DIAL to "tel:+920000000000", dial.action to dial.dataString)
    }

    @Test
    fun adsFillTheirContainersThroughTheStandIns() {
        signIn()
        val mainAd = view<ViewGroup>(R.id.rectangular_ad_container_main_fragment)
        assertTrue(mainAd.getChildAt(0) is AdView)
        // Back at main shows the exit dialog, which fills its ad container; after cancel the
        // container still holds exactly one ad view.
        activity.onBackPressed()
        val exitAd = activity.mExitDialog.findViewById<ViewGroup>(R.id.rectangular_ad_container_exit_dialog)
        activity.mExitDialog.findViewById<Button>(R.id.btn_cancel).performClick()
        assertEquals(1, exitAd.childCount)
        assertTrue(exitAd.getChildAt(0) is AdView)

        click(R.id.btn_milk_man_info)
        assertTrue(view<ViewGroup>(R.id.banner_container_milkManInfo_fragment).getChildAt(0) is AdView)
        back()
        click(R.id.btn_milk_mans)
        back() // leaving the milk men shows the interstitial, which the stand-in never loads
        assertEquals(R.id.mainFragment, destination())
    }
}
