package com.meltarel.milkrecordkeepingapp.fragments

import android.os.Bundle
import androidx.preference.PreferenceFragmentCompat
import com.meltarel.milkrecordkeepingapp.R
import com.meltarel.milkrecordkeepingapp.activities.BaseActivity

/**
 * App settings. The currency choice is saved as the string "0".."3" under currency_setting, which
 * App reads on the next start.
 */
class SettingsFragment : PreferenceFragmentCompat() {

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(R.xml.root_preferences, rootKey)
    }

    override fun onResume() {
        super.onResume()
        (activity as BaseActivity).updateTitle(R.string.title_settings)
        (activity as BaseActivity).showBackButton()
    }
}
