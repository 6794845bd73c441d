/*
 * Keeps the user's profile in SharedPreferences through one shared Utility instance and gathers
 * static helpers in its companion object: currency symbol lookup, year spinner mapping, date
 * string conversion, keyboard and tab control, large-text toasts and logging stubs. The instance
 * must come from createInstance before getInstance or the one-argument showToastLong can use it,
 * because both read the singleton's stored context. Date helpers come in pairs: the conversions to
 * "yyyy-MM-dd" strings feed the month-boundary helpers, and the parse helpers turn stored or
 * displayed strings back into Date objects.
 */
package com.meltarel.milkrecordkeepingapp.util

import android.content.Context
import android.content.SharedPreferences
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.material.tabs.TabLayout
import com.google.firebase.firestore.CollectionReference
import com.meltarel.milkrecordkeepingapp.activities.MainActivity
import com.meltarel.milkrecordkeepingapp.models.User

import java.math.BigDecimal
import java.math.RoundingMode
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

class Utility(context: Context){

    /**
     * The preferences file is named after MainActivity's simple name, so any other code that opens
     * the file by that name reads the same user fields.
     */
    private val sharePref: SharedPreferences = context.getSharedPreferences(MainActivity::class.java.simpleName, Context.MODE_PRIVATE)
    /**
     * One editor is kept and reused for every saveUser call, so the writes build up on it until
     * commit.
     */
    private val editor: SharedPreferences.Editor = sharePref.edit()
    /**
     * The one-argument showToastLong reads this through the singleton, so toasts can be shown
     * without passing a context.
     */
    private var mContext: Context? = null

    init {
        mContext = context
    }

    companion object {
        private var mToast: Toast? = null
        /**
         * Set only by createInstance, and only once, so the context of the first call is the one
         * kept for the life of the process.
         */
        private var __instance: Utility? = null
        /**
         * This is lateinit, so reading it before some caller assigns it throws
         * UninitializedPropertyAccessException.
         */
        lateinit var fireStoreUsersCollectionRef: CollectionReference
        /**
         * Spinner positions map onto this list by index: position 0 is 2020 and position 10 is
         * 2030.
         */
        var yearArrayLIst = arrayListOf(2020, 2021, 2022, 2023, 2024, 2025, 2026, 2027, 2028,
                2029, 2030)

        /**
         * Codes outside 0 to 3 fall through the when and keep the Pakistan default, so 7 also
         * gives the Pakistan symbol.
         */
        fun getCurrencySettingSymbol(value: Int): String {
            var currencySettingSymbol = Constants.CURRENCY_SYMBOL_Pakistan
            when(value){
                0 -> currencySettingSymbol = Constants.CURRENCY_SYMBOL_Pakistan
                1 -> currencySettingSymbol = Constants.CURRENCY_SYMBOL_India
                2 -> currencySettingSymbol = Constants.CURRENCY_SYMBOL_Bangladesh
                3 -> currencySettingSymbol = Constants.CURRENCY_SYMBOL_Sri_Lanka
            }
            return currencySettingSymbol
        }

        /**
         * Later calls return the existing instance and ignore the context they pass in.
         */
        fun createInstance(context: Context): Utility {
            if(__instance == null){
                __instance = Utility(context)
            }
            return __instance!!
        }

        /**
         * Returns null until createInstance has run.
         */
        fun getInstance(): Utility? {
            return __instance
        }

        fun getAdRequestObj(): AdRequest {
            return AdRequest.Builder().build()
        }

        fun getTestDeviceIds(): List<String> {
            val testDeviceList = ArrayList<String>()
            testDeviceList.add(Constants.TEST_DEVICE_QMobile_Infinity_E)
            return testDeviceList
        }

        /**
         * The advertising ID lookup blocks and must not run on the main thread, so it runs on a
         * new thread. Its result only reaches the d logger, and exceptions are printed rather than
         * passed back.
         */
        fun getGAID(context: Context) {
            d(Utility.TAG, ">>>>>>>>> getGAID")

            val thread: Thread = object : Thread() {
                override fun run() {
                    super.run()
                    try {
                        val idInfo = AdvertisingIdClient.getAdvertisingIdInfo(context)
                        d(TAG, ">>>>>>>>> idInfo")
                        if (idInfo != null) {
                            d(TAG, ">>>>>>>>> idInfo -> id = " + idInfo.id)
                        } else {
                            d(TAG, ">>>>>>>>> idInfo -> idInfo is null")
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()

                    }
                }
            }
            thread.start()
        }

        /**
         * The scan checks every entry, so 2023 gives 3, while a year not in the list, such as
         * 2019, gives 0, the same as 2020.
         */
        fun getYearIndexForSpinner(yearValue: Int): Int {
            var yearIndex = 0
            for(index in yearArrayLIst.indices ) {
                if(yearValue == yearArrayLIst[index]){
                    yearIndex = index
                }
            }
            return yearIndex
        }

        /**
         * An index outside 0 to 10 throws IndexOutOfBoundsException.
         */
        fun getYearValueFromIndexOfSpinner(selectedIndex: Int): Int {
            return yearArrayLIst[selectedIndex]
        }

        fun determineAdvertisingInfo(applicationContext: Context){
            d(TAG, ">>>>>>>> determineAdvertisingInfo")
        }

        fun roundFloatValueTo4Persions(floatValue: Float): Float {
            // Rounds to 4 decimal places, so a whole amount such as 12345 keeps every digit:
            // 123.456f stays 123.456 and 0.123456f gives 0.1235. Going through toString keeps the
            // float's short decimal form rather than its exact binary expansion.
            return BigDecimal(floatValue.toString()).setScale(4, RoundingMode.HALF_UP).toFloat()
        }

        /**
         * Null input gives null output. A non-null string that does not match the pattern makes
         * parse throw ParseException, using the default locale and time zone.
         */
        fun convertTimeStamStrToDateObj(dateStr: String?): Date? {
            var date: Date? = null
            // Times are written with "HH" (half past midnight is 00:30:00); "kk" also reads the
            // 24:30:00 of rows written before with the 1-24 hour field as the same day's 00:30.
            dateStr?.let { date = SimpleDateFormat("yyyy-MM-dd kk:mm:ss").parse(dateStr) }
            return date
        }

        @Throws(ParseException::class)
        fun convertUserViewDateStrToDateObj(dateStr: String?): Date? {
            var date: Date? = null
            // Null gives null, and a string such as "31-12-2020" parses to midnight of that day in
            // the default time zone.
            dateStr?.let { date = SimpleDateFormat("dd-MM-yyyy").parse(dateStr) }
            return date
        }

        fun convertDateToTimeStampStrDatePartOnly(date: Date?): String? {
            // Unlike the other converters, a null date gives an empty string rather than null.
            var dateStr: String? = ""
            date?.let { dateStr = SimpleDateFormat("yyyy-MM-dd").format(date) }
            return dateStr
        }

        fun convertDateToUserViewStr(date: Date?): String? {
            var dateStr: String? = null
            date?.let { dateStr = SimpleDateFormat("dd-MM-yyyy").format(date) }
            return dateStr
        }

        fun convertDateToTimeStampStr(date: Date?): String? {
            var dateStr: String? = null
            // HH is the 0 to 23 hour, which is the form convertTimeStamStrToDateObj reads back.
            date?.let { dateStr = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date) }
            return dateStr
        }

        fun convertDateToTimeStampStrWithStartTimeOfTheDay(date: Date?): String? {
            var dateStr: String? = null
            // Only the date part comes from the Date. The time part is the constant appended as
            // is, so the day's actual time is dropped.
            date?.let { dateStr= SimpleDateFormat("yyyy-MM-dd").format(it) + " " + Constants.START_TIME_OF_DAY }
            return dateStr
        }

        fun convertDateToTimeStampStrWithEndTimeOfTheDay(date: Date?): String? {
            var dateStr: String? = null
            date?.let { dateStr = SimpleDateFormat("yyyy-MM-dd").format(it) + " " + Constants.END_TIME_OF_DAY }
            return dateStr
        }

        fun showSoftKeyboard(ctx: Context, view: View) {
            // If the view cannot take focus, no keyboard is requested.
            if (view.requestFocus()) {
                val imm = ctx.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.showSoftInput(view, InputMethodManager.SHOW_FORCED)
            }
        }

        fun hideSoftKeyboard(ctx: Context, view: View) {
            val imm = ctx.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(view.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
        }

        /**
         * This changes the caller's Calendar: its day stays at 1 after the call, while the month
         * and year stay as they were.
         */
        fun getStartDateStrFor1stDayOfTheMonth(c: Calendar): String {
            c.set(Calendar.DAY_OF_MONTH, 1)
            val startdateStrForMonth = convertDateToTimeStampStrDatePartOnly(c.time)!!
            d(TAG, ">>>>>> startdateStrForMonth: " + startdateStrForMonth)
            d(TAG, ">>>>>> startdateStrForMonth: " + startdateStrForMonth)
            return startdateStrForMonth
        }

        fun getEndDateStrForLastDayOfMonth(c: Calendar): String {
            // getActualMaximum gives the length of the Calendar's current month, so February
            // becomes day 29 in a leap year and 28 otherwise. The caller's Calendar keeps that
            // day.
            c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH))
            val endDateStrForMonth = convertDateToTimeStampStrDatePartOnly(c.time)!!
            d(TAG, ">>>>>> endDateStrForMonth: " + endDateStrForMonth)
            d(TAG, ">>>>>> endDateStrForMonth: " + endDateStrForMonth)
            return endDateStrForMonth
        }

        /**
         * This listener only calls the d logger and changes no state.
         */
        private val tabSelectedLogListener = object : TabLayout.OnTabSelectedListener{
            override fun onTabReselected(tab: TabLayout.Tab?) {
                d(TAG, ">>>>>> OnTabSelectedListener -> onTabSelected")
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                d(TAG, ">>>>>> OnTabSelectedListener -> onTabUnselected")
            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                d(TAG, ">>>>>> OnTabSelectedListener -> onTabSelected: index = " + tab?.position + " ")
            }
        }

        fun selectTabItemByPosition(tabIndex: Int, tabLayout: TabLayout) {
            // An index out of range, or a tab that is already selected, leaves the layout
            // untouched. Because of the range check, getTabAt cannot return null below.
            if(tabIndex >= 0 && tabIndex < tabLayout.tabCount){
                if(tabLayout.selectedTabPosition != tabIndex){
                    val tabToFocus: TabLayout.Tab = tabLayout.getTabAt(tabIndex)!!
                    // post defers the selection to a later pass of the view's message queue rather
                    // than selecting during the current call.
                    tabLayout.post(Runnable {
                        tabToFocus.select()
                        // TabLayout adds the same listener object only once, however often this runs.
                        tabLayout.addOnTabSelectedListener(tabSelectedLogListener)
                    })
                }
            }
        }

        fun showToastLong(str: String) {
            // Each toast call replaces mToast, so only the most recent toast is kept. The message
            // text is enlarged by taking the toast's view as a LinearLayout whose first child is
            // the TextView, then setting it to 18.
            mToast = Toast.makeText(__instance?.mContext, str, Toast.LENGTH_LONG)
            val group = mToast!!.view as LinearLayout
            val messageTextView = group.getChildAt(0) as TextView
            messageTextView.textSize = 18f
            mToast?.show()
        }

        fun showToastShort(context: Context, str: String) {
            mToast = Toast.makeText(context, str, Toast.LENGTH_SHORT)
            val group = mToast!!.view as LinearLayout
            val messageTextView = group.getChildAt(0) as TextView
            messageTextView.textSize = 18f
            mToast!!.show()

        }

        fun showToastLong(context: Context, str: String) {
            mToast = Toast.makeText(context, str, Toast.LENGTH_LONG)
            val group = mToast!!.view as LinearLayout
            val messageTextView = group.getChildAt(0) as TextView
            messageTextView.textSize = 18f
            mToast?.show()

        }

        // Logging helpers are no-ops
        fun e(tag: String, str: String) {
        }

        fun e(tag: String, str: String, e: Exception) {
        }

        fun w(tag: String, str: String) {
        }

        fun w(tag: String, s: String, e: Exception?) {
        }

        fun d(tag: String, str: String) {
        }

        fun d(tag: String, e: Exception) {
        }

        /**
         * Resolves to "Utility" and is the tag given to every d call above.
         */
        val TAG: String = Utility::class.java.simpleName
    }

    /**
     * commit writes synchronously before returning. All three keys are overwritten, including with
     * whatever values a blank User carries.
     */
    fun saveUser(user: User) {
        editor.putString(Constants.PREF_KEY_USER_FULL_NAME, user.name)
        editor.putString(Constants.PREF_KEY_USER_PHONE_NO, user.phoneNo)
        editor.putString(Constants.PREF_KEY_USER_CITY_OR_VILLAGE, user.cityOrVillage)

        editor.commit()

    }

    fun getUser(): User {
        var userObj: User = User()
        // A missing key returns the "" default, so the non-null assertion only matters if a null
        // was stored.
        userObj.name = sharePref.getString(Constants.PREF_KEY_USER_FULL_NAME, "")!!
        userObj.phoneNo = sharePref.getString(Constants.PREF_KEY_USER_PHONE_NO, "")!!
        userObj.cityOrVillage = sharePref.getString(Constants.PREF_KEY_USER_CITY_OR_VILLAGE, "")!!

        return userObj
    }

    fun getUserFullName(): String {
        return sharePref.getString(Constants.PREF_KEY_USER_FULL_NAME, "")!!
    }

    // isLoggedIn
    fun isUserLoggedIn(): Boolean {
        // Only the name and phone count, so a profile with just a city or village counts as logged
        // out.
        var userObj: User = getUser()
        if (userObj.name.isNotEmpty() || userObj.phoneNo.isNotEmpty()) {
            return true
        }
        return false
    }


    fun logOut() {
        // This overwrites the stored fields with those of a freshly built User, so isUserLoggedIn
        // returns false afterwards only if that User's name and phone are empty.
        val userObj = User()
        saveUser(userObj)
    }
}
