/*
 * Tests one milk man's payment detail screen. Payments and milk records are inserted with DbUtil,
 * the screen is opened from his row in the milk men list, and then the list rows, the four summary
 * figures and the database are checked. Rows for another man, another month and another year are
 * seeded beside the wanted ones to prove the screen filters by man, month and year. The give and
 * edit cash dialogs are driven through their fields, date picker and buttons, including after the
 * activity is recreated. A Robolectric shadow records what the give dialog sends to crash
 * reporting.
 */
package com.meltarel.milkrecordkeepingapp

import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.navigation.NavigationView
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.meltarel.milkrecordkeepingapp.db.DbUtil
import com.meltarel.milkrecordkeepingapp.db.Entities.MilkManInfoEntity
import com.meltarel.milkrecordkeepingapp.db.Entities.MilkRecordEntity
import com.meltarel.milkrecordkeepingapp.db.Entities.PaymentEntity
import com.meltarel.milkrecordkeepingapp.fragments.PaymentDetailFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import java.util.Calendar
import java.util.Calendar.APRIL
import java.util.Calendar.FEBRUARY
import java.util.Calendar.JANUARY
import java.util.Calendar.JULY
import java.util.Calendar.MARCH
import java.util.Date

/** Jobs 9 to 11: a milk man's payment detail, reached from his row in the milk men list. */
class PaymentDetailTest : AppTestBase() {
    /** Records what the give cash dialog reports to crash reporting. */
    @Implements(FirebaseCrashlytics::class)
    class RecordingCrashlytics {
        @Implementation
        fun recordException(throwable: Throwable) {
            recorded.add(throwable)
        }

        companion object {
            /**
             * Kept in the companion, so it outlives shadow instances and is shared across tests;
             * it must be cleared before use, as the give cash test does first.
             */
            val recorded = mutableListOf<Throwable>()
        }
    }

    /**
     * Returns the inserted row id as an Int for use as milk_man_id; the !! fails the test if the
     * insert yields null.
     */
    private fun man(name: String, rate: Float) =
        dbCall<Long> { DbUtil.insertMilkManInfo(MilkManInfoEntity(name = name, milk_rate = rate), it) }!!.toInt()

    /**
     * month is a 0-based Calendar constant. The hour defaults to noon, and passing it lets a
     * record fall late in a day.
     */
    private fun at(year: Int, month: Int, day: Int, hour: Int = 12): Date =
        Calendar.getInstance().apply { set(year, month, day, hour, 0, 0) }.time

    private fun record(manId: Int, date: Date, qty: Float) =
        dbCall<Long> { DbUtil.insertMilkEntry(MilkRecordEntity(milk_qty = qty, received_at = date, milk_man_id = manId), it) }

    /**
     * billing_month and billing_year are taken from the payment date, so every seeded payment
     * bills its own calendar month, stored with Calendar's 0-based month.
     */
    private fun pay(manId: Int, amount: Float, date: Date, note: String = "") {
        val month = Calendar.getInstance().apply { time = date }
        val payment = PaymentEntity(cash_amount = amount, note = note, given_at = date, milk_man_id = manId,
            billing_month = month.get(Calendar.MONTH), billing_year = month.get(Calendar.YEAR))
        dbCall<Long> { DbUtil.insertPayment(payment, it) }
    }

    /**
     * DbUtil takes the month before the year, the reverse of this helper's parameter order.
     */
    private fun stored(manId: Int, year: Int, month: Int) =
        dbCall<List<PaymentEntity>> { DbUtil.getPaymentRecordList(manId, month, year, it) }!!

    private fun text(id: Int) = view<TextView>(id).text.toString()

    /**
     * The cash amount text of each shown row, in list order.
     */
    private fun amounts() = rowTexts(R.id.rv_payment_detail, R.id.tv_cash_amount)

    /** Milk purchased, bill, paid and remaining, as the summary shows them. */
    private fun summary() = listOf(R.id.tv_total_milk_purchased_qty, R.id.tv_total_bill, R.id.tv_payment_given, R.id.tv_remaining_payment).map { text(it) }

    @Test
    fun paymentDetailShowsThatMansPaymentsOfTheChosenMonthAndWhatRemainsOfHisBill() {
        signIn()
        val aslam = man("Aslam", rate = 80f)
        val bilal = man("Bilal", rate = 40f)
        // The second man is billed at 40. His March milk is 2 + 3 = 5, counting the 18:00 record
        // on the 31st; the April 2 record falls outside March.
        record(bilal, at(2025, MARCH, 10), 2f)
        record(bilal, at(2025, MARCH, 31, 18), 3f)
        record(bilal, at(2025, APRIL, 2), 10f)
        record(aslam, at(2025, MARCH, 12), 9f)
        // Only the two March 2025 payments belong to the shown month. The April payment, the March
        // 2026 one and the other man's payment must all be left out.
        pay(bilal, 100f, at(2025, MARCH, 5), "first")
        pay(bilal, 50f, at(2025, MARCH, 20))
        pay(bilal, 70f, at(2025, APRIL, 2))
        pay(bilal, 30f, at(2026, MARCH, 3))
        pay(aslam, 500f, at(2025, MARCH, 4))

        openFromMilkMen("Bilal", R.id.btn_payment_detail)
        assertEquals(R.id.paymentDetailFragment, destination())
        assertEquals("Payment Detail: Bilal", text(R.id.tv_title))

        selectMonth(2025, MARCH)
        awaitEquals(listOf("Rs 100.0", "Rs 50.0")) { amounts() }
        assertEquals(listOf("05-03-2025", "20-03-2025"), rowTexts(R.id.rv_payment_detail, R.id.tv_date))
        assertEquals(listOf("first", ""), rowTexts(R.id.rv_payment_detail, R.id.tv_note))
        // Summary: milk 5.0, bill 5 × 40 = 200.0, paid 100 + 50 = 150.0, remaining 200 − 150 =
        // 50.0.
        awaitEquals(listOf("5.0", "200.0", "150.0", "50.0")) { summary() }

        // The same month a year later has no milk, so the bill is 0 and the 30 paid leaves 0 − 30
        // = −30.0 remaining.
        selectMonth(2026, MARCH)
        awaitEquals(listOf("Rs 30.0")) { amounts() }
        awaitEquals(listOf("0.0", "0.0", "30.0", "-30.0")) { summary() }
    }

    @Test
    fun paymentDetailOpensOnTheCurrentMonthAndShowsNoOtherMonth() {
        signIn()
        val aslam = man("Aslam", rate = 50f)
        pay(aslam, 999f, at(2021, JANUARY, 5))
        // Date() puts this payment in the current month, which the screen opens on; the 2021
        // payment must never appear.
        pay(aslam, 75f, Date())
        // Every payment the list is given while the screen opens.
        val shown = mutableSetOf<Float>()
        // Observes each onChanged of the list adapter from the moment the view exists. It collects
        // every amount the screen ever hands the list, not only the final state.
        onViewCreated(PaymentDetailFragment::class.java) { screen ->
            view<RecyclerView>(R.id.rv_payment_detail).adapter!!.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
                override fun onChanged() { shown += screen.paymentArrayList.map { it.cash_amount } }
            })
        }
        openFromMilkMen("Aslam", R.id.btn_payment_detail)
        awaitEquals(listOf("Rs 75.0")) { amounts() }
        // Only 75 was ever given to the list, so the screen did not first load some other month
        // and then replace it.
        assertEquals(setOf(75f), shown)
    }

    @Test
    fun paymentDetailMadeByItsFactoryShowsThatMansPayments() {
        signIn()
        pay(man("Aslam", rate = 50f), 75f, Date())
        // Reads the man back from the database so the factory gets the stored entity rather than
        // one built in the test.
        val aslam = dbCall<ArrayList<MilkManInfoEntity>> { DbUtil.getAllMilkMansByStatus(1, it) }!!.single()
        // Added straight into the content view through the factory, without navigation. The screen
        // still loads this man's payments and puts his name in the title.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, PaymentDetailFragment.newInstance(1, aslam)).commit()
        awaitEquals(listOf("Rs 75.0")) { amounts() }
        assertEquals("Payment Detail: Aslam", text(R.id.tv_title))
    }

    @Test
    fun leavingPaymentDetailBeforeItsLoadsAnswerKeepsTheAppRunning() {
        signIn()
        man("Aslam", rate = 50f)
        // Settings from the drawer as soon as the screen shows, so its loads answer to no view.
        var leave = true
        onViewCreated(PaymentDetailFragment::class.java) {
            if (leave) view<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.item_settings, 0)
            leave = false
        }
        openFromMilkMen("Aslam", R.id.btn_payment_detail)
        assertEquals(R.id.settingsFragment, destination())
        click(R.id.img_back)
        // With no payments or milk, every summary figure reads 0.0 and the empty view shows, so
        // the screen loaded normally after coming back.
        awaitEquals(listOf("0.0", "0.0", "0.0", "0.0")) { summary() }
        assertEquals(View.VISIBLE, view<TextView>(R.id.tv_empty_view).visibility)
    }

    @Test
    @Config(shadows = [RecordingCrashlytics::class])
    fun giveCashTakesAWholeAmountAndBillsTheMonthOfThePickedDate() {
        // The recorded list is static, so exceptions left by earlier tests are dropped first.
        RecordingCrashlytics.recorded.clear()
        signIn()
        val aslam = man("Aslam", rate = 50f)
        openFromMilkMen("Aslam", R.id.btn_payment_detail)
        selectMonth(2025, FEBRUARY)
        // Waiting for the empty view makes sure the February load has finished before the dialog
        // opens.
        awaitEquals(View.VISIBLE) { view<TextView>(R.id.tv_empty_view).visibility }

        click(R.id.btn_give_cash)
        val dialog = openDialog("Give Cash Dialog")
        val amount = dialog.findViewById<EditText>(R.id.et_cash_amount)
        val date = dialog.findViewById<EditText>(R.id.et_date)
        // The dialog's date starts in the month the screen shows.
        assertTrue(date.text.toString(), date.text.endsWith("-02-2025"))
        // Blank and 0 are refused as Required, and 12.5 with its own message, so only whole
        // amounts are taken. Each refusal also shows the required-fields toast.
        for ((typed, error) in listOf("" to "Required", "0" to "Required", "12.5" to "Incorrect Cash Amount. Floating Value is not allowed")) {
            amount.setText(typed)
            dialog.findViewById<View>(R.id.btn_confirm).performClick()
            idle()
            assertEquals(typed, error, amount.error?.toString())
            assertEquals("Please fill the required fields", ShadowToast.getTextOfLatestToast())
        }
        // Exactly one exception reached crash reporting across the three refusals, and it was a
        // NumberFormatException.
        assertTrue(RecordingCrashlytics.recorded.single() is NumberFormatException)
        // No refused attempt wrote a payment.
        assertTrue(stored(aslam, 2025, FEBRUARY).isEmpty())

        dialog.findViewById<View>(R.id.img_date).performClick()
        idle()
        // FEBRUARY is Calendar's 0-based 1, shown as 10-02-2025.
        pickDate(2025, FEBRUARY, 10)
        assertEquals("10-02-2025", date.text.toString())
        amount.setText("300")
        dialog.findViewById<EditText>(R.id.et_note).setText("advance")
        // A valid confirm saves the payment and refreshes the list and the paid figure. It keeps
        // the dialog open for another entry, with the amount reset to 0.
        dialog.findViewById<View>(R.id.btn_confirm).performClick()
        awaitEquals(listOf("Rs 300.0")) { amounts() }
        assertEquals(listOf("10-02-2025"), rowTexts(R.id.rv_payment_detail, R.id.tv_date))
        awaitEquals("300.0") { text(R.id.tv_payment_given) }
        assertEquals("Successfully saved", ShadowToast.getTextOfLatestToast())
        assertTrue(dialog.isShowing)
        assertEquals("0", amount.text.toString())
        assertEquals(listOf(300f to "advance"), stored(aslam, 2025, FEBRUARY).map { it.cash_amount to it.note })

        // The billing month and year follow the picked date, not the month the screen shows.
        dialog.findViewById<View>(R.id.img_date).performClick()
        idle()
        // The picked date is in January 2026, while the screen still shows February 2025.
        pickDate(2026, JANUARY, 7)
        amount.setText("12345")
        dialog.findViewById<View>(R.id.btn_confirm).performClick()
        // The payment is stored under January 2026, and February 2025 keeps only its one payment.
        awaitEquals(1) { stored(aslam, 2026, JANUARY).size }
        assertEquals(12345f, stored(aslam, 2026, JANUARY).single().cash_amount)
        assertEquals(1, stored(aslam, 2025, FEBRUARY).size)
    }

    @Test
    fun paymentIsUpdatedFromItsRowAndDeletedOnlyAfterConfirming() {
        signIn()
        val aslam = man("Aslam", rate = 50f)
        pay(aslam, 250f, at(2025, JULY, 8), "first")
        openFromMilkMen("Aslam", R.id.btn_payment_detail)
        selectMonth(2025, JULY)
        awaitEquals(listOf("Rs 250.0")) { amounts() }

        // Taps the edit icon on the first row, which here holds the only payment.
        fun editRow(): android.app.Dialog {
            view<RecyclerView>(R.id.rv_payment_detail).getChildAt(0).findViewById<View>(R.id.img_edit).performClick()
            idle()
            return openDialog("Edit Cash Dialog")
        }
        var dialog = editRow()
        val amount = dialog.findViewById<EditText>(R.id.et_cash_amount)
        // The edit dialog is filled from the row, with the amount as float text.
        assertEquals("250.0", amount.text.toString())
        assertEquals("first", dialog.findViewById<EditText>(R.id.et_note).text.toString())
        // Blank and 0 are refused as Required; no toast is checked here.
        for (typed in listOf("", "0")) {
            amount.setText(typed)
            dialog.findViewById<View>(R.id.btn_update).performClick()
            idle()
            assertEquals("Required", amount.error?.toString())
        }

        amount.setText("400")
        dialog.findViewById<EditText>(R.id.et_note).setText("more")
        // Updating saves the amount and note to the same row and refreshes the list and the paid
        // total. It then closes the dialog, unlike the give dialog.
        dialog.findViewById<View>(R.id.btn_update).performClick()
        awaitEquals(listOf("Rs 400.0")) { amounts() }
        awaitEquals("400.0") { text(R.id.tv_payment_given) }
        assertFalse(dialog.isShowing)
        assertEquals(listOf(400f to "more"), stored(aslam, 2025, JULY).map { it.cash_amount to it.note })

        dialog = editRow()
        // Delete first asks for confirmation, so the payment stays stored until the positive
        // button is pressed.
        dialog.findViewById<View>(R.id.btn_delete).performClick()
        idle()
        assertEquals(1, stored(aslam, 2025, JULY).size)
        // Confirming removes the row, brings the paid figure to 0.0 and closes the edit dialog as
        // well.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        awaitEquals(emptyList<String>()) { amounts() }
        awaitEquals("0.0") { text(R.id.tv_payment_given) }
        assertTrue(stored(aslam, 2025, JULY).isEmpty())
        assertFalse(dialog.isShowing)
    }

    @Test
    fun cashDialogsWorkAfterTheScreenIsRecreatedAndAnEditKeepsThePickedDate() {
        signIn()
        val aslam = man("Aslam", rate = 50f)
        pay(aslam, 250f, at(2025, JULY, 8))
        openFromMilkMen("Aslam", R.id.btn_payment_detail)
        selectMonth(2025, JULY)
        awaitEquals(listOf("Rs 250.0")) { amounts() }

        click(R.id.btn_give_cash)
        openDialog("Give Cash Dialog")
        // After recreation the give dialog is shown again, and its confirm still saves to the same
        // man and month.
        recreate()
        var dialog = openDialog("Give Cash Dialog")
        dialog.findViewById<EditText>(R.id.et_cash_amount).setText("300")
        dialog.findViewById<View>(R.id.btn_confirm).performClick()
        awaitEquals(listOf(250f, 300f)) { stored(aslam, 2025, JULY).map { it.cash_amount } }
        dialog.dismiss()
        // Selecting July again reloads the list, which then holds both payments.
        selectMonth(2025, JULY)
        awaitEquals(2) { amounts().size }

        // Row 0 is edited. Which payment it holds does not matter, because the check below finds
        // the edited payment by its new amount.
        view<RecyclerView>(R.id.rv_payment_detail).getChildAt(0).findViewById<View>(R.id.img_edit).performClick()
        openDialog("Edit Cash Dialog")
        recreate()
        dialog = openDialog("Edit Cash Dialog")
        val amount = dialog.findViewById<EditText>(R.id.et_cash_amount)
        // A lone dot or a lone minus sign is refused as Required rather than parsed.
        for (typed in listOf(".", "-")) {
            amount.setText(typed)
            dialog.findViewById<View>(R.id.btn_update).performClick()
            idle()
            assertEquals("Required", amount.error?.toString())
        }
        amount.setText("400")
        dialog.findViewById<View>(R.id.img_date).performClick()
        idle()
        // The date picked in the edit dialog is the one stored, checked as the day of the
        // payment's given_at.
        pickDate(2025, JULY, 20)
        dialog.findViewById<View>(R.id.btn_update).performClick()
        awaitEquals(listOf("20-07-2025")) {
            stored(aslam, 2025, JULY).filter { it.cash_amount == 400f }.map { java.text.SimpleDateFormat("dd-MM-yyyy").format(it.given_at) }
        }
    }
}
