/*
 * Checks a cold start. The app's singletons and currency symbol exist, and the first destination
 * is the login screen until a user is saved. After sign-in, a fresh start lands on the main screen
 * with its title.
 */
package com.meltarel.milkrecordkeepingapp

import android.widget.TextView
import androidx.drawerlayout.widget.DrawerLayout
import com.google.android.material.navigation.NavigationView
import com.meltarel.milkrecordkeepingapp.db.DbUtil
import com.meltarel.milkrecordkeepingapp.util.Utility
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test

class AppStartTest : AppTestBase() {
    @Test
    fun startShowsLoginThenMainOnceAUserIsSaved() {
        startApp()
        // With no currency setting saved, as on a fresh install, the symbol is "Rs".
        assertEquals("Rs", App.currencySymbol)
        assertNotNull(Utility.getInstance())
        assertNotNull(DbUtil.getAppDatabase())
        assertEquals(R.id.loginFragment, destination())
        assertEquals("2.5", view<NavigationView>(R.id.nav_view).getHeaderView(0).findViewById<TextView>(R.id.tv_version_name).text)
        assertNotNull(view<DrawerLayout>(R.id.drawer_layout))

        // Restarting without signing in must still show login, so merely opening the app saves no
        // user.
        activity.finish()
        startApp()
        assertEquals(R.id.loginFragment, destination())

        // With a user saved, the next start goes on from login to the main screen.
        signIn()
        activity.finish()
        startApp()
        assertEquals(R.id.mainFragment, destination())
        assertEquals("Milk Record Keeping", view<TextView>(R.id.tv_title).text)
    }
}
