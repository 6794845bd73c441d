/*
 * Tests the per-man milk detail screen reached from the milk men list. It covers month and year
 * selection, totals billed at that man's own rate, the add and edit dialogs, delete behind a
 * confirmation, and survival across activity recreation. Seed data goes straight through DbUtil
 * with dbCall, and stored reads back what the database holds, so UI actions are checked against
 * storage as well as the screen. Screen values are polled with awaitEquals because loads finish on
 * their own time. One test swaps the default uncaught exception handler to catch a crash from a
 * load that finishes after the screen is left.
 */
package com.meltarel.milkrecordkeepingapp

import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.meltarel.milkrecordkeepingapp.db.DbUtil
import com.meltarel.milkrecordkeepingapp.db.Entities.MilkManInfoEntity
import com.meltarel.milkrecordkeepingapp.db.Entities.MilkRecordEntity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import java.util.ArrayList
import java.util.Calendar
import java.util.Calendar.APRIL
import java.util.Calendar.JUNE
import java.util.Calendar.MARCH
import java.util.Calendar.MAY
import java.util.Date

/** Jobs 6 to 8: a milk man's milk detail, reached from his row in the milk men list. */
class MilkDetailTest : AppTestBase() {
    /**
     * morning and evening are stored as the man's usual quantities, which the add dialog prefills
     * for the chosen time.
     */
    private fun man(name: String, rate: Float, morning: Float = 0f, evening: Float = 0f) = dbCall<Long> {
        DbUtil.insertMilkManInfo(MilkManInfoEntity(name = name, milk_rate = rate, morning_milk_qty = morning, evening_milk_qty = evening), it)
    }!!.toInt()

    /**
     * Zero-based month, zeroed minutes and seconds.
     */
    private fun at(year: Int, month: Int, day: Int, hour: Int): Date =
        Calendar.getInstance().apply { set(year, month, day, hour, 0, 0) }.time

    private fun record(manId: Int, date: Date, qty: Float, time: Int = 0) =
        dbCall<Long> { DbUtil.insertMilkEntry(MilkRecordEntity(milk_qty = qty, received_at = date, milk_man_id = manId, milk_time = time), it) }

    /** What is stored for that milk man in that month, read through DbUtil. */
    private fun stored(manId: Int, year: Int, month: Int) =
        dbCall<ArrayList<MilkRecordEntity>> { DbUtil.getMilkRecordOfSelectedMonth(manId, Calendar.getInstance().apply { set(year, month, 1) }, it) }!!

    private fun text(id: Int) = view<TextView>(id).text.toString()

    @Test
    fun milkDetailShowsThatMansRecordsOfTheChosenMonthAndYearBilledAtHisRate() {
        signIn()
        val aslam = man("Aslam", rate = 50f)
        val bilal = man("Bilal", rate = 80f)
        record(bilal, at(2025, MARCH, 10, 7), 2f)
        record(bilal, at(2025, MARCH, 31, 18), 3f, time = 1)
        record(bilal, at(2025, APRIL, 1, 7), 1.5f)
        record(bilal, at(2026, MARCH, 10, 7), 4f)
        record(aslam, at(2025, MARCH, 12, 7), 7f)

        openFromMilkMen("Bilal", R.id.btn_milk_detail)
        assertEquals(R.id.milkDetailFragment, destination())
        assertEquals("Milk Detail: Bilal", text(R.id.tv_title))

        selectMonth(2025, MARCH)
        awaitEquals(listOf("10-03-2025", "31-03-2025")) { rowTexts(R.id.list, R.id.tv_date) }
        // Only Bilal's two March records of that year appear; his April record, his record a year
        // later and Aslam's record are left out.
        assertEquals(listOf("2.0  (Morning)", "3.0  (Evening)"), rowTexts(R.id.list, R.id.tv_total_milk_qty))
        // The summary's total comes before the list in the layout, so this id finds it first.
        awaitEquals("5.0") { text(R.id.tv_total_milk_qty) }
        // The rate here is Bilal's own 80, not the first man's: (2 + 3) × 80 = 400.
        awaitEquals("400.0") { text(R.id.tv_total_bill) }

        selectMonth(2025, APRIL)
        awaitEquals(listOf("01-04-2025")) { rowTexts(R.id.list, R.id.tv_date) }
        // 1.5 × 80 = 120.
        awaitEquals("120.0") { text(R.id.tv_total_bill) }

        selectMonth(2026, MARCH)
        awaitEquals(listOf("10-03-2026")) { rowTexts(R.id.list, R.id.tv_date) }
        awaitEquals("4.0") { text(R.id.tv_total_milk_qty) }
        // The same month a year later holds only the 4: 4 × 80 = 320, so the year is part of the
        // filter.
        awaitEquals("320.0") { text(R.id.tv_total_bill) }
    }

    @Test
    fun milkDetailMonthRunsFromMidnightOfItsFirstDayToMidnightHoursOfItsLastDay() {
        signIn()
        val aslam = man("Aslam", rate = 50f)
        // Records at midnight on the first and on the last day sit on the month's edges, and both
        // must count: 1 + 2 = 3.
        record(aslam, at(2025, MARCH, 1, 0), 1f)
        record(aslam, at(2025, MARCH, 31, 0), 2f)

        openFromMilkMen("Aslam", R.id.btn_milk_detail)
        selectMonth(2025, MARCH)
        awaitEquals(listOf("01-03-2025", "31-03-2025")) { rowTexts(R.id.list, R.id.tv_date) }
        awaitEquals("3.0") { text(R.id.tv_total_milk_qty) }
    }

    @Test
    fun milkDetailComesBackWithItsRecordsAfterARotation() {
        signIn()
        record(man("Aslam", rate = 50f), Date(), 2f)
        openFromMilkMen("Aslam", R.id.btn_milk_detail)

        // recreate rebuilds the activity as a rotation would; the fragment must return to the same
        // destination and load its list again.
        recreate()

        assertEquals(R.id.milkDetailFragment, destination())
        awaitEquals(listOf("2.0  (Morning)")) { rowTexts(R.id.list, R.id.tv_total_milk_qty) }
    }

    @Test
    fun addMilkDialogOffersTheMansQuantitiesRequiresOneAndStaysOpenAfterSaving() {
        signIn()
        val aslam = man("Aslam", rate = 50f, morning = 2.5f, evening = 1.5f)
        openFromMilkMen("Aslam", R.id.btn_milk_detail)
        selectMonth(2025, MAY)
        // The empty view only shows once the month's load has found nothing, so the load has
        // finished before the dialog opens.
        awaitEquals(View.VISIBLE) { view<TextView>(R.id.tv_empty_view).visibility }

        click(R.id.fab_add_milk)
        val dialog = openDialog("Add Milk Dialog")
        val qty = dialog.findViewById<EditText>(R.id.et_milk_qty)
        val date = dialog.findViewById<EditText>(R.id.et_date)
        // Morning is preselected, so the field holds the morning quantity of 2.5; choosing evening
        // replaces it with 1.5.
        assertEquals("2.5", qty.text.toString())
        assertTrue(date.text.toString(), date.text.endsWith("-05-2025"))
        dialog.findViewById<RadioButton>(R.id.rb_evening).performClick()
        assertEquals("1.5", qty.text.toString())

        qty.setText("")
        dialog.findViewById<View>(R.id.btn_confirm).performClick()
        idle()
        // An empty quantity is refused with an error and a toast, and the dialog stays open.
        assertEquals("Required", qty.error?.toString())
        assertEquals("Please fill the required fields", ShadowToast.getTextOfLatestToast())

        dialog.findViewById<View>(R.id.img_date).performClick()
        idle()
        pickDate(2025, MAY, 5)
        // The date field uses the dd-MM-yyyy form.
        assertEquals("05-05-2025", date.text.toString())
        qty.setText("1.75")
        dialog.findViewById<EditText>(R.id.et_note).setText("extra")
        dialog.findViewById<View>(R.id.btn_confirm).performClick()

        awaitEquals(listOf("05-05-2025")) { rowTexts(R.id.list, R.id.tv_date) }
        assertEquals(listOf("1.75  (Evening)"), rowTexts(R.id.list, R.id.tv_total_milk_qty))
        assertEquals("Successfully saved", ShadowToast.getTextOfLatestToast())
        // After a save the dialog stays open for the next entry, with the quantity reset to "0".
        assertTrue(dialog.isShowing)
        assertEquals("0", qty.text.toString())
        val saved = stored(aslam, 2025, MAY).single()
        // milk_time is 1 because evening was chosen before saving.
        assertEquals(listOf(aslam, 1, 1.75f, "extra"), listOf(saved.milk_man_id, saved.milk_time, saved.milk_qty, saved.note))
        assertEquals(5, Calendar.getInstance().apply { time = saved.received_at }.get(Calendar.DAY_OF_MONTH))
    }

    @Test
    fun milkEntryIsUpdatedFromItsRowAndDeletedOnlyAfterConfirming() {
        signIn()
        val aslam = man("Aslam", rate = 50f)
        record(aslam, at(2025, JUNE, 3, 7), 2f)
        openFromMilkMen("Aslam", R.id.btn_milk_detail)
        selectMonth(2025, JUNE)
        awaitEquals(listOf("2.0  (Morning)")) { rowTexts(R.id.list, R.id.tv_total_milk_qty) }
        awaitEquals("100.0") { text(R.id.tv_total_bill) }

        fun editRow(): android.app.Dialog {
            // Row 0 is the only row; its edit icon opens the edit dialog filled from that record.
            view<RecyclerView>(R.id.list).getChildAt(0).findViewById<View>(R.id.img_edit).performClick()
            idle()
            return openDialog("Edit Milk Dialog")
        }
        var dialog = editRow()
        val qty = dialog.findViewById<EditText>(R.id.et_milk_qty)
        assertEquals("2.0", qty.text.toString())
        qty.setText("")
        dialog.findViewById<View>(R.id.btn_update).performClick()
        idle()
        assertEquals("Required", qty.error?.toString())

        qty.setText("4")
        dialog.findViewById<RadioButton>(R.id.rb_evening).performClick()
        dialog.findViewById<View>(R.id.btn_update).performClick()
        awaitEquals(listOf("4.0  (Evening)")) { rowTexts(R.id.list, R.id.tv_total_milk_qty) }
        awaitEquals("200.0") { text(R.id.tv_total_bill) }
        assertFalse(dialog.isShowing)
        // The stored row now has both the new quantity and the new time: 4 in the evening.
        assertEquals(listOf(4f to 1), stored(aslam, 2025, JUNE).map { it.milk_qty to it.milk_time })

        dialog = editRow()
        dialog.findViewById<View>(R.id.btn_delete).performClick()
        idle()
        // Delete only asks first; the record stays stored until the alert's positive button is
        // clicked.
        assertEquals(1, stored(aslam, 2025, JUNE).size)
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        awaitEquals(emptyList<String>()) { rowTexts(R.id.list, R.id.tv_total_milk_qty) }
        // With no records left, the bill falls to 0.0.
        awaitEquals("0.0") { text(R.id.tv_total_bill) }
        assertTrue(stored(aslam, 2025, JUNE).isEmpty())
        assertFalse(dialog.isShowing)
    }

    @Test
    fun leavingWhileTheMonthLoadsGoesBackToTheListWithoutACrash() {
        signIn()
        man("Aslam", rate = 50f)
        openFromMilkMen("Aslam", R.id.btn_milk_detail)
        awaitEquals(View.VISIBLE) { view<TextView>(R.id.tv_empty_view).visibility }
        val crashes = java.util.Collections.synchronizedList(mutableListOf<Throwable>())
        val handler = Thread.getDefaultUncaughtExceptionHandler()
        // Uncaught exceptions from any thread are collected instead of ending the run, and the
        // earlier handler is restored in finally.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> crashes += e }
        try {
            // A tab starts a load, and the user goes back before its answer is shown.
            view<com.google.android.material.tabs.TabLayout>(R.id.tab_layout).getTabAt(0)!!.select()
            view<View>(R.id.img_back).performClick()
            // Runs the back navigation now, so the list returns while the load may still be
            // running.
            currentFragment().parentFragmentManager.executePendingTransactions()
            awaitEquals(true) { "Aslam" in rowTexts(R.id.list, R.id.tv_name) }
            // The sleep gives the background load time to finish and post its result to the screen
            // that is gone; idle then runs what it posted.
            Thread.sleep(300)
            idle()
            assertEquals(emptyList<Throwable>(), crashes)
            // The list screen's own refresh must also end, so nothing leaves the indicator
            // spinning.
            awaitEquals(false) { activity.mSwipeRefreshLayout.isRefreshing }
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler)
        }
    }

    @Test
    fun milkDialogsWorkAfterTheScreenIsRecreatedAndRefuseAQuantityThatIsNoNumber() {
        signIn()
        val aslam = man("Aslam", rate = 50f)
        record(aslam, at(2025, JUNE, 3, 7), 2f)
        openFromMilkMen("Aslam", R.id.btn_milk_detail)
        selectMonth(2025, JUNE)
        awaitEquals(listOf("03-06-2025")) { rowTexts(R.id.list, R.id.tv_date) }

        fun confirmRefusesThenSaves(tag: String, buttonId: Int, qty: String) {
            val dialog = openDialog(tag)
            // "." is neither empty nor a number, and must get the same Required error as an empty
            // field.
            dialog.findViewById<EditText>(R.id.et_milk_qty).setText(".")
            dialog.findViewById<View>(buttonId).performClick()
            idle()
            assertEquals("Required", dialog.findViewById<EditText>(R.id.et_milk_qty).error?.toString())
            dialog.findViewById<EditText>(R.id.et_milk_qty).setText(qty)
            dialog.findViewById<View>(buttonId).performClick()
        }
        click(R.id.fab_add_milk)
        openDialog("Add Milk Dialog").findViewById<View>(R.id.img_date).performClick()
        // The date picker is open when the activity is recreated, so pickDate must reach the add
        // dialog that the fragment manager rebuilt.
        openDialog("datePicker")
        recreate()
        pickDate(2025, JUNE, 9)
        confirmRefusesThenSaves("Add Milk Dialog", R.id.btn_confirm, "1.5")
        // The values are sorted so the check does not depend on the order of rows.
        awaitEquals(listOf(1.5f, 2f)) { stored(aslam, 2025, JUNE).map { it.milk_qty }.sorted() }
        // The add dialog stays open after saving, so it is dismissed before the month is selected
        // again.
        openDialog("Add Milk Dialog").dismiss()
        selectMonth(2025, JUNE)
        awaitEquals(2) { rowTexts(R.id.list, R.id.tv_date).size }

        // Row 0 is the 2.0 record of the 3rd, so updating it to 4 leaves 1.5 and 4 stored.
        view<RecyclerView>(R.id.list).getChildAt(0).findViewById<View>(R.id.img_edit).performClick()
        openDialog("Edit Milk Dialog")
        recreate()
        confirmRefusesThenSaves("Edit Milk Dialog", R.id.btn_update, "4")
        awaitEquals(listOf(1.5f, 4f)) { stored(aslam, 2025, JUNE).map { it.milk_qty }.sorted() }
    }
}
