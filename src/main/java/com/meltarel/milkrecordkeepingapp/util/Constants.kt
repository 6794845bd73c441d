package com.meltarel.milkrecordkeepingapp.util

import com.meltarel.milkrecordkeepingapp.models.Country

class Constants {

    companion object {
        // Bundle keys
        const val KEY_MILK_MAN_INFO = "key_milk_man_info"
        const val KEY_DATE = "key_date"
        const val KEY_BILLING_MONTH = "key_billing_month"
        const val KEY_BILLING_YEAR = "key_billing_year"
        const val KEY_MILK_ENTRY = "key_milk_entry"
        const val KEY_PAYMENT = "key_payment"

        // Shared preference keys of the saved user
        const val PREF_KEY_USER_FULL_NAME = "pref_key_user_full_name"
        const val PREF_KEY_USER_PHONE_NO = "pref_key_user_phone_no"
        const val PREF_KEY_USER_CITY_OR_VILLAGE = "pref_key_user_city_or_village"

        /**
         * Times of day appended to a "yyyy-MM-dd" date to give the "yyyy-MM-dd HH:mm:ss" form the
         * database stores.
         */
        const val START_TIME_OF_DAY = "00:00:00"
        const val END_TIME_OF_DAY = "23:59:59"

        // Symbols of the currency setting's choices 0..3
        const val CURRENCY_SYMBOL_Pakistan = "Rs"
        const val CURRENCY_SYMBOL_India = "₹"
        const val CURRENCY_SYMBOL_Bangladesh = "৳"
        const val CURRENCY_SYMBOL_Sri_Lanka = "Rs"

        // Firestore collections
        const val DB_COLLECTION_USERS = "users"
        const val DB_COLLECTION_TEST_USERS = "test_users"

        const val APP_LINK = "https://play.google.com/store/apps/details?id=com.meltarel.milkrecordkeepingapp"

        const val TEST_DEVICE_QMobile_Infinity_E = "62C2F1DB961E29354BE52EDAFCBDAF8E"

        /**
         * Country codes of the login screen, the first one selected by default.
         */
        val countryCodesArrayList = arrayListOf(
                Country("Pakistan", "+92"),
                Country("India", "+91"),
                Country("Bangladesh", "+880"),
                Country("Sri Lanka", "+94"))
    }
}
