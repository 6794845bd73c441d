/*
 * Drives the navigation drawer and a few main-screen buttons, then reads what was launched from
 * Robolectric's shadow of the activity. Drawer items are fired through the menu's
 * performIdentifierAction after the drawer is opened from the menu icon. The sign-out test checks
 * that both the drawer item and btn_test land on login with no back stack and the user logged out.
 * The other tests check the share, more apps, update and rate intents, including the web pages
 * used when no store app can open the market URIs.
 */
package com.meltarel.milkrecordkeepingapp

import android.content.Intent
import android.net.Uri
import com.google.android.material.navigation.NavigationView
import com.meltarel.milkrecordkeepingapp.util.Constants
import com.meltarel.milkrecordkeepingapp.util.Utility
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class DrawerTest : AppTestBase() {
    private val storePage = "market://details?id=com.meltarel.milkrecordkeepingapp"
    private val webStorePage = "http://play.google.com/store/apps/details?id=com.meltarel.milkrecordkeepingapp"
    private val developerPage = "market://developer?id=Tech+Innovatives"
    private val webDeveloperPage = "http://play.google.com/store/apps/developer?id=Tech+Innovatives"

    private fun tapDrawerItem(itemId: Int) {
        click(R.id.img_menu)
        view<NavigationView>(R.id.nav_view).menu.performIdentifierAction(itemId, 0)
        idle()
    }

    /**
     * Takes the next started intent off the queue, asserts it is a view intent, and returns its
     * data as a string, or null if nothing was started.
     */
    private fun startedPage(): String? = shadowOf(activity).nextStartedActivity?.also {
        assertEquals(Intent.ACTION_VIEW, it.action)
    }?.dataString

    private fun assertSignedOut() {
        assertEquals(R.id.loginFragment, destination())
        // No previous entry means login is alone on the back stack, so back cannot return to main.
        assertNull(activity.mNavController.previousBackStackEntry)
        assertFalse(Utility.getInstance()!!.isUserLoggedIn())
    }

    @Test
    fun signOutFromTheDrawerOrMainClearsTheUserAndShowsLogin() {
        signIn()
        tapDrawerItem(R.id.item_sign_out)
        assertSignedOut()

        type(R.id.et_name, "Ali")
        type(R.id.et_phone_no, "3001234567")
        click(R.id.btn_continue)
        waitUntil("main screen") { destination() == R.id.mainFragment }
        click(R.id.btn_test)
        assertSignedOut()
    }

    @Test
    fun shareMoreAppsAndUpdateStartTheirIntents() {
        signIn()
        tapDrawerItem(R.id.item_share)
        // While no activity handles a plain-text send, the share item starts nothing.
        assertNull(shadowOf(activity).nextStartedActivity)

        installHandlerFor(Intent(Intent.ACTION_SEND).setType("text/plain"))
        // Once such a handler exists, the same tap starts a send intent that carries the app link
        // in both text extras.
        tapDrawerItem(R.id.item_share)
        val share = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_SEND, share.action)
        assertEquals(Constants.APP_LINK, share.getStringExtra(Intent.EXTRA_TEXT))
        assertEquals(Constants.APP_LINK, share.getStringExtra("sms_body"))

        tapDrawerItem(R.id.item_more_apps)
        assertEquals(developerPage, startedPage())
        tapDrawerItem(R.id.item_update_app)
        assertEquals(storePage, startedPage())
    }

    @Test
    fun withoutAStoreAppTheStorePagesOpenOnTheWeb() {
        signIn()
        // checkActivities(true) makes startActivity throw when no activity matches, so the market
        // URIs fail and only the http pages installed below can open.
        shadowOf(activity.application).checkActivities(true)
        installHandlerFor(Intent(Intent.ACTION_VIEW, Uri.parse(webDeveloperPage)))
        installHandlerFor(Intent(Intent.ACTION_VIEW, Uri.parse(webStorePage)))

        tapDrawerItem(R.id.item_more_apps)
        assertEquals(webDeveloperPage, startedPage())
        tapDrawerItem(R.id.item_update_app)
        assertEquals(webStorePage, startedPage())
        click(R.id.btn_rate_us)
        assertEquals(webStorePage, startedPage())
        // Each tap started exactly one intent, so none is left on the queue.
        assertNull(shadowOf(activity).nextStartedActivity)
    }
}
