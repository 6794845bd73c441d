package com.meltarel.milkrecordkeepingapp

import android.app.Dialog
import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import com.meltarel.milkrecordkeepingapp.activities.MainActivity
import com.meltarel.milkrecordkeepingapp.db.AppDatabase
import com.meltarel.milkrecordkeepingapp.db.DbUtil
import com.meltarel.milkrecordkeepingapp.util.Utility
import org.junit.After
import org.junit.Assert.fail
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Starts the app as its host does: Robolectric creates App and then MainActivity from the manifest.
 * The app keeps its database and preferences in process-wide singletons, which outlive one test's
 * application, so they are dropped after each test, as a fresh install would have them.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTestBase {
    lateinit var activity: MainActivity
    lateinit var controller: org.robolectric.android.controller.ActivityController<MainActivity>

    @After
    fun dropSingletons() {
        DbUtil.getAppDatabase()?.close()
        AppDatabase.destroyInstance()
        DbUtil.setDbUtil(null)
        DbUtil.setAppDatabase(null)
        Utility::class.java.getDeclaredField("__instance").apply { isAccessible = true }.set(null, null)
    }

    fun startApp(): MainActivity {
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        activity = controller.get()
        idle()
        return activity
    }

    /** Recreates the activity as a rotation does; its fragment manager recreates the shown dialogs. */
    fun recreate() {
        activity = controller.recreate().get()
        idle()
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Lets an implicit intent resolve, as if an app that handles it were installed. */
    fun installHandlerFor(intent: android.content.Intent) =
        shadowOf(activity.packageManager).addResolveInfoForIntent(intent, android.content.pm.ResolveInfo().apply {
            activityInfo = android.content.pm.ActivityInfo().apply { packageName = "other.app"; name = "other.app.Handler" }
        })

    /** DbUtil answers on its own threads and the screens post the results to the main thread. */
    fun waitUntil(what: String = "condition", condition: () -> Boolean) {
        repeat(300) {
            idle()
            if (condition()) return
            Thread.sleep(20)
        }
        fail("timed out waiting for $what")
    }

    fun destination(): Int? = activity.mNavController.currentDestination?.id

    fun <T : View> view(id: Int): T = activity.findViewById(id)

    fun click(id: Int) {
        view<View>(id).performClick()
        idle()
    }

    fun type(id: Int, text: String) = view<EditText>(id).setText(text)

    fun signIn(name: String = "Ali", phone: String = "3001234567") {
        startApp()
        type(R.id.et_name, name)
        type(R.id.et_phone_no, phone)
        click(R.id.btn_continue)
        waitUntil("main screen") { destination() == R.id.mainFragment }
    }

    fun currentFragment(): Fragment =
        activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!.childFragmentManager.fragments.first()

    /** Runs the action each time a screen of that class has made its view, before any of its loads can answer. */
    fun <F : Fragment> onViewCreated(screen: Class<F>, action: (F) -> Unit) =
        activity.supportFragmentManager.registerFragmentLifecycleCallbacks(object : androidx.fragment.app.FragmentManager.FragmentLifecycleCallbacks() {
            override fun onFragmentViewCreated(fm: androidx.fragment.app.FragmentManager, f: Fragment, v: View, state: android.os.Bundle?) {
                if (screen.isInstance(f)) action(screen.cast(f)!!)
            }
        }, true)

    fun openDialog(tag: String): Dialog {
        waitUntil("dialog $tag") { (activity.supportFragmentManager.findFragmentByTag(tag) as DialogFragment?)?.dialog?.isShowing == true }
        return (activity.supportFragmentManager.findFragmentByTag(tag) as DialogFragment).dialog!!
    }

    /** Waits until the screen shows what is expected (DbUtil answers late), then compares, so a wrong value fails showing both. */
    fun awaitEquals(expected: Any?, actual: () -> Any?) {
        repeat(300) {
            idle()
            if (actual() == expected) return
            Thread.sleep(20)
        }
        org.junit.Assert.assertEquals(expected, actual())
    }

    /** The text of one view in each shown row of a list, e.g. rowTexts(R.id.list, R.id.tv_name). */
    fun rowTexts(listId: Int, textId: Int): List<String> {
        val list = view<androidx.recyclerview.widget.RecyclerView>(listId)
        return (0 until list.childCount).map { list.getChildAt(it).findViewById<android.widget.TextView>(textId).text.toString() }
    }

    /** Main → Milk Men, then taps a control of the row of that milk man (R.id.btn_milk_detail, R.id.btn_payment_detail). */
    fun openFromMilkMen(name: String, controlId: Int) {
        click(R.id.btn_milk_mans)
        awaitEquals(true) { name in rowTexts(R.id.list, R.id.tv_name) }
        view<androidx.recyclerview.widget.RecyclerView>(R.id.list).getChildAt(rowTexts(R.id.list, R.id.tv_name).indexOf(name))
            .findViewById<View>(controlId).performClick()
        idle()
    }

    /** Chooses a year in the screen's year spinner (2020 to 2030) and a month tab (0 = January). */
    fun selectMonth(year: Int, month: Int) {
        view<android.widget.Spinner>(R.id.sp_year).setSelection(year - 2020)
        idle()
        view<com.google.android.material.tabs.TabLayout>(R.id.tab_layout).getTabAt(month)!!.select()
        idle()
    }

    /** Sets the date in the open date picker and taps OK. */
    fun pickDate(year: Int, month: Int, day: Int) {
        val picker = openDialog("datePicker") as android.app.DatePickerDialog
        picker.updateDate(year, month, day)
        picker.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
    }

    /** Runs a DbUtil call and waits for what its listener is given, e.g. dbCall<Long> { DbUtil.insertPayment(p, it) }. */
    fun <T> dbCall(call: (com.meltarel.milkrecordkeepingapp.listeners.ResponseListener<T>) -> Unit): T? {
        val answer = java.util.concurrent.atomic.AtomicReference<List<T?>>()
        call(object : com.meltarel.milkrecordkeepingapp.listeners.ResponseListener<T> {
            override fun onSuccess(t: T?) = answer.set(listOf(t))
            override fun onError(e: com.meltarel.milkrecordkeepingapp.models.ErrorInfo) = answer.set(listOf(null))
        })
        waitUntil("database answer") { answer.get() != null }
        return answer.get()[0]
    }
}
