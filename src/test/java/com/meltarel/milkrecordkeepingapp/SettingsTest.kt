/*
 * Opens settings from the navigation drawer and picks the second currency from the preference's
 * list dialog. It then checks the stored preference value, and App.currencySymbol before and after
 * the application's onCreate runs again.
 */
package com.meltarel.milkrecordkeepingapp

import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceManager
import org.junit.Assert.assertEquals
import org.junit.Test

class SettingsTest : AppTestBase() {
    @Test
    fun chosenCurrencyIsSavedAndItsSymbolUsedFromTheNextStart() {
        signIn()
        activity.mNavView.menu.performIdentifierAction(R.id.item_settings, 0)
        idle()
        assertEquals(R.id.settingsFragment, destination())
        assertEquals("Settings", view<TextView>(R.id.tv_title).text)

        val settings = currentFragment() as PreferenceFragmentCompat
        settings.listView.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        idle()
        // PreferenceFragmentCompat shows its list dialog as a DialogFragment under this fixed tag,
        // which is how the test reaches the choices.
        val choices = (settings.parentFragmentManager.findFragmentByTag("androidx.preference.PreferenceFragment.DIALOG") as DialogFragment)
            .dialog as AlertDialog
        val list = choices.listView
        assertEquals(listOf("Pakistan", "India", "Bangladesh", "Sri Lanka"), List(list.count) { list.getItemAtPosition(it).toString() })
        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1))
        idle()

        assertEquals("1", PreferenceManager.getDefaultSharedPreferences(activity).getString("currency_setting", null))
        // The new symbol is only taken up when App.onCreate runs, so until then Rs stays.
        assertEquals("Rs", App.currencySymbol)
        activity.application.onCreate()
        assertEquals("₹", App.currencySymbol)
    }
}
