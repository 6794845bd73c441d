/*
 * Tests the daily entry screen by seeding milk men and records straight through DbUtil with
 * dbCall, opening the screen from main, selecting a month tab, and polling row texts and totals
 * until they match. The first test checks three things: records of every man in the tab's month of
 * the current year are listed, records from the next month or an earlier year are not, and the
 * bill uses the first man's rate. It then checks that milk saved from the add dialog joins the
 * list. The second test rebuilds the fragment with its calendar moved to 31 January and checks
 * that the February tab still shows February.
 */
package com.meltarel.milkrecordkeepingapp

import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.google.android.material.tabs.TabLayout
import com.meltarel.milkrecordkeepingapp.db.DbUtil
import com.meltarel.milkrecordkeepingapp.db.Entities.MilkManInfoEntity
import com.meltarel.milkrecordkeepingapp.db.Entities.MilkRecordEntity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import java.util.Calendar
import java.util.Date

/** Job 12: daily entry, every milk man's milk of the month chosen by its tab (this year). */
class DailyEntryTest : AppTestBase() {
    /**
     * Returns the id that insertMilkManInfo hands back as an Int, ready for milk_man_id; the !!
     * fails the test if no id comes back.
     */
    private fun man(name: String, rate: Float) =
        dbCall<Long> { DbUtil.insertMilkManInfo(MilkManInfoEntity(name = name, milk_rate = rate), it) }!!.toInt()

    /**
     * Month is zero-based as in Calendar; minutes and seconds are zeroed, while milliseconds keep
     * those of the current instant.
     */
    private fun at(year: Int, month: Int, day: Int, hour: Int): Date =
        Calendar.getInstance().apply { set(year, month, day, hour, 0, 0) }.time

    /**
     * A time of 0 is shown as Morning and 1 as Evening.
     */
    private fun record(manId: Int, date: Date, qty: Float, time: Int = 0) =
        dbCall<Long> { DbUtil.insertMilkEntry(MilkRecordEntity(milk_qty = qty, received_at = date, milk_man_id = manId, milk_time = time), it) }

    private fun quantities() = rowTexts(R.id.rv_daily_entry, R.id.tv_milk_qty)

    @Test
    fun dailyEntryListsAllMenOfTheTabsMonthBilledAtTheFirstMansRateAndAddsMilk() {
        signIn()
        val year = Calendar.getInstance().get(Calendar.YEAR)
        // A month shorter than the one the screen opens on (unless that is February itself).
        val month = if (Calendar.getInstance().get(Calendar.MONTH) == Calendar.FEBRUARY) Calendar.APRIL else Calendar.FEBRUARY
        // getActualMaximum gives this year's length of that month, for example 28 or 29 for
        // February, so the evening record falls on the very last day.
        val lastDay = Calendar.getInstance().apply { set(year, month, 1) }.getActualMaximum(Calendar.DAY_OF_MONTH)
        val aslam = man("Aslam", rate = 50f)
        val bilal = man("Bilal", rate = 80f)
        record(aslam, at(year, month, 10, 7), 2f)
        record(bilal, at(year, month, lastDay, 18), 3f, time = 1)
        // These two lie outside the tab's month, one a month later and one a year earlier, so
        // neither 6 nor 9 may appear in the list or the totals.
        record(aslam, at(year, month + 1, 1, 7), 6f)
        record(bilal, at(year - 1, month, 10, 7), 9f)

        click(R.id.btn_daily_entry)
        assertEquals(R.id.dailyEntryFragment, destination())
        assertEquals("Daily Entry", view<TextView>(R.id.tv_title).text.toString())
        // Tab index equals the Calendar month constant, so tab month is that month.
        view<TabLayout>(R.id.tab_layout).getTabAt(month)!!.select()
        awaitEquals(listOf("2.0  (Morning)", "3.0  (Evening)")) { quantities() }
        awaitEquals("Total Milk: 5.0") { view<TextView>(R.id.tv_total_milk_purchased_qty).text.toString() }
        // Worked bill: 2 + 3 = 5 units at Aslam's rate of 50 gives 250, even though 3 of them are
        // Bilal's at 80; the first man, the one with the lowest id, sets the rate.
        awaitEquals("Total Bill: 250.0") { view<TextView>(R.id.tv_total_bill).text.toString() }

        click(R.id.fab_add_milk)
        val dialog = openDialog("Add Milk Dialog")
        val date = dialog.findViewById<EditText>(R.id.et_date)
        // The date field is prefilled with the tab's month and the year in dd-MM-yyyy form, so
        // only the "-MM-yyyy" ending is checked.
        assertTrue(date.text.toString(), date.text.endsWith(String.format("-%02d-%d", month + 1, year)))
        dialog.findViewById<View>(R.id.img_date).performClick()
        idle()
        pickDate(year, month, 15)
        dialog.findViewById<EditText>(R.id.et_milk_qty).setText("1.5")
        dialog.findViewById<View>(R.id.btn_confirm).performClick()
        // The expected order follows the days 10, 15 and the last day.
        awaitEquals(listOf("2.0  (Morning)", "1.5  (Morning)", "3.0  (Evening)")) { quantities() }
        // 325 = (2 + 1.5 + 3) × 50.
        awaitEquals("Total Bill: 325.0") { view<TextView>(R.id.tv_total_bill).text.toString() }
    }

    @Test
    fun onJanuary31stTheFebruaryTabLoadsFebruary() {
        signIn()
        val year = Calendar.getInstance().get(Calendar.YEAR)
        val aslam = man("Aslam", rate = 50f)
        record(aslam, at(year, Calendar.FEBRUARY, 10, 7), 2f)
        record(aslam, at(year, Calendar.MARCH, 2, 7), 6f)
        click(R.id.btn_daily_entry)
        // The screen is drawn again as on 31 January, so it opens on the January tab, which a tab layout selects first anyway.
        val daily = currentFragment() as com.meltarel.milkrecordkeepingapp.fragments.DailyEntryFragment
        // A lenient Calendar moved from 31 January to February rolls over into early March, which
        // is where the 6.0 record sits; the tab must still show only February's 2.0.
        daily.mCalendar.set(year, Calendar.JANUARY, 31)
        // Detaching and then attaching with commitNow destroys and rebuilds the fragment's view at
        // once, so its view setup runs again with the changed calendar.
        daily.parentFragmentManager.beginTransaction().detach(daily).commitNow()
        daily.parentFragmentManager.beginTransaction().attach(daily).commitNow()
        idle()
        view<TabLayout>(R.id.tab_layout).getTabAt(Calendar.FEBRUARY)!!.select()
        awaitEquals(listOf("2.0  (Morning)")) { quantities() }
        awaitEquals("Total Milk: 2.0") { view<TextView>(R.id.tv_total_milk_purchased_qty).text.toString() }
    }
}
