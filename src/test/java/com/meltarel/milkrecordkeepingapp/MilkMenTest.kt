/*
 * Drives the milk men screens of the running app on Robolectric. Men are seeded straight into the
 * database with DbUtil, then the list and the form are worked by clicks and typing, and results
 * are read back from both the screen and the database. Each test signs in first. Every list check
 * waits until the swipe refresh has stopped, because the rows arrive from a load that ends after
 * the click. The form tests fix which spinner position maps to which stored status, the order in
 * which validation refuses fields, and that saving a man loaded from the list updates him rather
 * than adding a new row.
 */
package com.meltarel.milkrecordkeepingapp

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.meltarel.milkrecordkeepingapp.db.DbUtil
import com.meltarel.milkrecordkeepingapp.db.Entities.MilkManInfoEntity
import com.meltarel.milkrecordkeepingapp.fragments.MilkMansFragment
import com.meltarel.milkrecordkeepingapp.util.Utility
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.shadows.ShadowToast

class MilkMenTest : AppTestBase() {
    /**
     * Returns the new row id through dbCall; the callers here ignore it.
     */
    private fun store(man: MilkManInfoEntity) = dbCall<Long> { DbUtil.insertMilkManInfo(man, it) }

    /**
     * The !! fails the test at once if the status query answers null instead of a list.
     */
    private fun stored(status: Int) = dbCall<ArrayList<MilkManInfoEntity>> { DbUtil.getAllMilkMansByStatus(status, it) }!!

    /**
     * Builds one 'order name qty' string per row by reading each column with rowTexts and taking
     * its i-th entry. The row count comes from the sort-order column, so all three columns must
     * list the same number of rows.
     */
    private fun rows(): List<String> = rowTexts(R.id.list, R.id.tv_sort_order_no).indices.map { i ->
        listOf(R.id.tv_sort_order_no, R.id.tv_name, R.id.tv_milk_qty).joinToString(" ") { rowTexts(R.id.list, it)[i] }
    }

    /**
     * While the refresh spinner shows, the block gives null, which never equals the non-null
     * expected list, so a half-loaded list cannot pass.
     */
    private fun assertRows(expected: List<String>) = awaitEquals(expected) { rows().takeUnless { activity.mSwipeRefreshLayout.isRefreshing } }

    /**
     * The index counts the RecyclerView's attached child views, not adapter positions.
     */
    private fun row(i: Int): View = view<RecyclerView>(R.id.list).getChildAt(i)

    private fun text(id: Int) = view<EditText>(id).text.toString()

    @Test
    fun milkMenListFiltersByStatusAndOpensEachMansScreens() {
        signIn()
        // The first two men keep the default status and the third gets 0. The first check below
        // shows the default lands under the initial Active filter and 0 under Closed.
        store(MilkManInfoEntity(name = "Aslam", morning_milk_qty = 2f, evening_milk_qty = 3f, milk_rate = 50f))
        store(MilkManInfoEntity(name = "Bashir", morning_milk_qty = 1.5f, milk_rate = 60f))
        store(MilkManInfoEntity(name = "Karim", evening_milk_qty = 4f, milk_rate = 55f, status = 0))
        click(R.id.btn_milk_mans)
        // Each quantity is morning plus evening: 2 + 3 = 5.0 for the first man and 1.5 + 0 = 1.5
        // for the second.
        assertRows(listOf("1 Aslam 5.0", "2 Bashir 1.5"))
        click(R.id.rb_closed)
        // The closed filter numbers its own rows from 1, so the status-0 man shows as order 1.
        assertRows(listOf("1 Karim 4.0"))
        click(R.id.rb_active)
        assertRows(listOf("1 Aslam 5.0", "2 Bashir 1.5"))

        // Tapping the second row opens the info form filled from that man's stored entity; the
        // rate shows as the float text 60.0.
        row(1).performClick()
        idle()
        assertEquals(R.id.milkManInfoFragment, destination())
        assertEquals("Bashir", text(R.id.et_name))
        assertEquals("60.0", text(R.id.et_milk_rate))
        click(R.id.img_back)
        // Back from the form reloads the list with the same two rows, so opening a man does not
        // change him.
        assertRows(listOf("1 Aslam 5.0", "2 Bashir 1.5"))

        click(R.id.fab_add_milk_man)
        assertEquals(R.id.milkManInfoFragment, destination())
        // The add button opens the same form, but empty.
        assertEquals("", text(R.id.et_name))
        click(R.id.img_back)
        assertRows(listOf("1 Aslam 5.0", "2 Bashir 1.5"))

        // Each row carries its own buttons, and this one opens that row's man on the payment
        // screen.
        row(1).findViewById<View>(R.id.btn_payment_detail).performClick()
        idle()
        assertEquals(R.id.paymentDetailFragment, destination())
        assertEquals("Payment Detail: Bashir", view<TextView>(R.id.tv_title).text)

        // A fresh start (the user is kept) leaves the payment screen's own loads to finish on it.
        startApp()
        click(R.id.btn_milk_mans)
        assertRows(listOf("1 Aslam 5.0", "2 Bashir 1.5"))
        // The milk detail button on the first row opens that man's milk screen, titled with his
        // name.
        row(0).findViewById<View>(R.id.btn_milk_detail).performClick()
        idle()
        assertEquals(R.id.milkDetailFragment, destination())
        assertEquals("Milk Detail: Aslam", view<TextView>(R.id.tv_title).text)
    }

    @Test
    fun leavingTheMilkMenBeforeTheirListArrivesKeepsTheAppRunning() {
        signIn()
        // The add button is tapped as soon as the list screen shows, so the list answers to no view.
        onViewCreated(MilkMansFragment::class.java) { view<View>(R.id.fab_add_milk_man).performClick() }
        // The hook fires as soon as the list view is created, so the load started here answers
        // after the screen has already gone.
        click(R.id.btn_milk_mans)
        // Waiting for the refresh to stop lets the late answer arrive. The test passes only if
        // nothing crashes and the form stays shown.
        waitUntil("list answered") { !activity.mSwipeRefreshLayout.isRefreshing }
        assertEquals(R.id.milkManInfoFragment, destination())
    }

    @Test
    fun saveInsertsANewManThenUpdatesTheOneOpenedFromTheList() {
        signIn()
        // The form shows the symbol of the default currency setting.
        click(R.id.btn_milk_man_info)
        assertEquals("Rs", view<TextView>(R.id.tv_currency_symbol).text)
        type(R.id.et_name, "Aslam")
        type(R.id.et_phone_no, "03001112233")
        type(R.id.et_morning_qty, "2.25")
        type(R.id.et_milk_rate, "120")
        // Spinner position 1 saves status 0, as stored(0) below confirms.
        view<Spinner>(R.id.sp_person_status).setSelection(1)
        click(R.id.img_milk_start_date)
        // The month is 0-based, so 2 is March, shown as 14-03-2021.
        pickDate(2021, 2, 14)
        assertEquals("14-03-2021", text(R.id.et_milk_start_date))
        click(R.id.btn_save)
        waitUntil("saved") { ShadowToast.getTextOfLatestToast() == "Successfully saved" }
        // After an insert the form clears, ready for a new man.
        assertEquals("", text(R.id.et_name))

        val saved = stored(0).single()
        // The blank evening quantity is stored as 0.0, and the start date comes back from the
        // entity as the same day.
        assertEquals(listOf("Aslam", "03001112233", "2.25", "0.0", "120.0", "14-03-2021"),
            listOf(saved.name, saved.phone_no, "${saved.morning_milk_qty}", "${saved.evening_milk_qty}", "${saved.milk_rate}",
                Utility.convertDateToUserViewStr(saved.startDate)))
        // The monthly range was never opened, so it is stored as not changed.
        assertEquals(MilkManInfoEntity.MONTH_RANGE_NOT_CHANGED, saved.is_month_range_changed)

        click(R.id.img_back)
        click(R.id.btn_milk_mans)
        click(R.id.rb_closed)
        assertRows(listOf("1 Aslam 2.25"))
        row(0).performClick()
        idle()
        // Position 0 moves the man back to status 1.
        view<Spinner>(R.id.sp_person_status).setSelection(0)
        type(R.id.et_milk_rate, "125")
        // The reset keeps the wait below from matching the first save's toast.
        ShadowToast.reset()
        click(R.id.btn_save)
        waitUntil("updated") { ShadowToast.getTextOfLatestToast() == "Successfully saved" }
        // Unlike an insert, an update leaves the form filled.
        assertEquals("Aslam", text(R.id.et_name))
        val all = stored(0) + stored(1)
        // Both statuses together hold exactly one row, so the save updated the man it loaded
        // instead of adding a second one. createdAt is copied from the stored row so that only the
        // changed rate and status are compared.
        assertEquals(listOf(saved.copy(milk_rate = 125f, status = 1, createdAt = all.single().createdAt)), all)
    }

    @Test
    fun saveRefusesAFormMissingNameQtyOrRateOrWithADayOutside1To31() {
        signIn()
        click(R.id.btn_milk_man_info)
        val save = view<Button>(R.id.btn_save)
        // Clicks save, then checks the field error and the toast. It clears the error afterwards
        // so that the next call sees only the error its own click sets.
        fun refused(field: Int, error: String, toast: String?) {
            ShadowToast.reset()
            save.performClick()
            idle()
            assertEquals(error, view<EditText>(field).error?.toString())
            assertEquals(toast, ShadowToast.getTextOfLatestToast())
            view<EditText>(field).error = null
        }
        // Fields are refused one at a time in this order: name, a milk quantity, rate, then the
        // monthly range start and end.
        refused(R.id.et_name, "Required", "Please fill the required fields")
        type(R.id.et_name, "Aslam")
        // With both quantities empty the error goes on the morning field. Filling only the evening
        // quantity then passes this check.
        refused(R.id.et_morning_qty, "Required", "Please Fill At Least One Time Milk Qty !")
        type(R.id.et_evening_qty, "3")
        refused(R.id.et_milk_rate, "Required", "Please fill the required fields")
        type(R.id.et_milk_rate, "50")
        // Opening the monthly range makes its two day fields required.
        click(R.id.btn_change_monthly_range)
        refused(R.id.et_monthly_start_date, "Required", "Please fill the required fields")
        type(R.id.et_monthly_start_date, "0")
        // A day outside 1 to 31 sets the field error without a toast, so the latest toast after
        // the reset is null.
        refused(R.id.et_monthly_start_date, "Please Give Day in this Range (1 to 31)", null)
        type(R.id.et_monthly_start_date, "1")
        refused(R.id.et_monthly_end_date, "Required", "Please fill the required fields")
        type(R.id.et_monthly_end_date, "32")
        refused(R.id.et_monthly_end_date, "Please Give Day in this Range (1 to 31)", null)
        // No refusal wrote anything to the database.
        assertEquals(emptyList<MilkManInfoEntity>(), stored(0) + stored(1))

        type(R.id.et_monthly_end_date, "31")
        save.performClick()
        waitUntil("saved") { ShadowToast.getTextOfLatestToast() == "Successfully saved" }
        val saved = stored(1).single()
        // The days 1 and 31 are both accepted and stored, and the blank morning quantity is saved
        // as 0.
        assertEquals(listOf(MilkManInfoEntity.MONTH_RANGE_CHANGED, 1, 31, 0f, 3f),
            listOf(saved.is_month_range_changed, saved.month_start_date, saved.month_end_date, saved.morning_milk_qty, saved.evening_milk_qty))
        // After the save the range container is hidden again.
        assertEquals(View.GONE, view<View>(R.id.ll_monthly_range_container).visibility)
    }

    @Test
    fun aSecondManSavedAfterTheFormClearsIsAddedBesideTheFirst() {
        signIn()
        click(R.id.btn_milk_man_info)
        // The form clears after each insert, so the second save adds a new man rather than
        // updating the first.
        for (name in listOf("Aslam", "Bashir")) {
            type(R.id.et_name, name)
            type(R.id.et_morning_qty, "2")
            type(R.id.et_milk_rate, "50")
            ShadowToast.reset()
            click(R.id.btn_save)
            waitUntil("saved") { ShadowToast.getTextOfLatestToast() == "Successfully saved" }
        }
        assertEquals(listOf("Aslam", "Bashir"), stored(1).map { it.name })
    }
}
