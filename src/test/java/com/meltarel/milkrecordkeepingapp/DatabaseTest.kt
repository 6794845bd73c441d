/*
 * Checks DbUtil queries directly against the app's database, with each call passed through dbCall.
 * The first test covers inserts with explicit and generated ids, the lookup of the first man by
 * lowest id, the status filter and updates. The second seeds milk in March and April and March
 * payments in two billing years. It then compares the per-man summaries with the month-only forms,
 * which span every man. Every month range is the pair of timestamp strings in march.
 */
package com.meltarel.milkrecordkeepingapp

import com.meltarel.milkrecordkeepingapp.db.DbUtil
import com.meltarel.milkrecordkeepingapp.db.Entities.MilkManInfoEntity
import com.meltarel.milkrecordkeepingapp.db.Entities.MilkRecordEntity
import com.meltarel.milkrecordkeepingapp.db.Entities.PaymentEntity
import com.meltarel.milkrecordkeepingapp.db.POJOs.MilkMonthSummaryWithBill
import com.meltarel.milkrecordkeepingapp.db.POJOs.PaymentMonthlySummary
import com.meltarel.milkrecordkeepingapp.util.Utility
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import java.util.Calendar

class DatabaseTest : AppTestBase() {
    /**
     * The end bound stops at 23:59:59, so a 19:00 record on the 31st still counts.
     */
    private val march = "2024-03-01 00:00:00" to "2024-03-31 23:59:59"

    private fun addMilkMan(man: MilkManInfoEntity) = dbCall<Long> { DbUtil.insertMilkManInfo(man, it) }!!.toInt()

    /**
     * The month-only bill form takes no milk man id.
     */
    private fun milkBill() = dbCall<MilkMonthSummaryWithBill> { DbUtil.getMilkMonthSummaryWithBill(march.first, march.second, it) }!!

    private fun byStatus(status: Int) =
        dbCall<ArrayList<MilkManInfoEntity>> { DbUtil.getAllMilkMansByStatus(status, it) }!!.map { it.name }

    @Test
    fun milkManQueriesTakeTheLowestIdAndTheStatus() {
        startApp()
        // With no milk man stored, the first-man lookup is null and the bill's rate comes back as
        // 0.
        assertNull(dbCall<MilkManInfoEntity> { DbUtil.getFirstMilkMan(it) })
        assertEquals(0f, milkBill().milkRate)

        assertEquals(9, addMilkMan(MilkManInfoEntity(id = 9, name = "Chand", milk_rate = 70f)))
        assertEquals(3, addMilkMan(MilkManInfoEntity(id = 3, name = "Aslam", milk_rate = 50f)))
        // Without an explicit id, the generated id follows the highest existing one, 9, giving 10.
        assertEquals(10, addMilkMan(MilkManInfoEntity(name = "Bashir", milk_rate = 60f, status = 0)))

        val first = dbCall<MilkManInfoEntity> { DbUtil.getFirstMilkMan(it) }!!
        assertEquals("Aslam", first.name)
        // Aslam's id 3 is lower than Chand's 9, so he is picked as first even though Chand was
        // inserted earlier, and the month-only bill uses his rate of 50.
        assertEquals(50f, milkBill().milkRate)
        assertEquals(listOf("Aslam", "Chand"), byStatus(1))
        assertEquals(listOf("Bashir"), byStatus(0))

        assertEquals(1, dbCall<Int> { DbUtil.updateMilkManInfo(first.copy(name = "Aslam Khan", status = 0), it) })
        // No row has id 99, so the update changes nothing and returns 0.
        assertEquals(0, dbCall<Int> { DbUtil.updateMilkManInfo(first.copy(id = 99), it) })
        assertEquals(listOf("Aslam Khan", "Bashir"), byStatus(0))
    }

    @Test
    fun monthSummariesCountTheMilkMansMonthAndBillingYear() {
        startApp()
        val aslam = addMilkMan(MilkManInfoEntity(name = "Aslam", milk_rate = 50f))
        val bashir = addMilkMan(MilkManInfoEntity(name = "Bashir", milk_rate = 60f))
        for ((man, at, qty) in listOf(Triple(aslam, "2024-03-01 07:00:00", 2f), Triple(aslam, "2024-03-31 19:00:00", 3f),
                Triple(aslam, "2024-04-01 07:00:00", 10f), Triple(bashir, "2024-03-10 07:00:00", 4f))) {
            val record = MilkRecordEntity(milk_qty = qty, received_at = Utility.convertTimeStamStrToDateObj(at)!!, milk_man_id = man)
            dbCall<Long> { DbUtil.insertMilkEntry(record, it) }
        }
        // Aslam's payment of 1000 is for the same billing month in the year before, so only the
        // year filter keeps it out of his summary.
        for ((man, year, amount) in listOf(Triple(aslam, 2024, 100f), Triple(aslam, 2023, 1000f), Triple(bashir, 2024, 50f))) {
            val payment = PaymentEntity(cash_amount = amount, billing_month = Calendar.MARCH, billing_year = year, milk_man_id = man)
            dbCall<Long> { DbUtil.insertPayment(payment, it) }
        }

        val aslamsBill = dbCall<MilkMonthSummaryWithBill> { DbUtil.getMilkMonthSummaryWithBill(aslam, march.first, march.second, it) }!!
        // 5 × 50 = 250.
        assertEquals(listOf(5f, 50f, 250f), listOf(aslamsBill.totalMilkQty, aslamsBill.milkRate, aslamsBill.totalBill))
        val aslamsPayments = dbCall<PaymentMonthlySummary> {
            DbUtil.getPaymentMonthlySummary(aslam, Calendar.MARCH, 2024, march.first, march.second, it)
        }!!
        // Remaining is bill minus payments: 250 − 100 = 150.
        assertEquals(listOf(5f, 250f, 100f, 150f),
            listOf(aslamsPayments.totalMilkPurchased, aslamsPayments.totalBill, aslamsPayments.paymentGiven, aslamsPayments.remainingPayment))

        // The month-only forms take every milk man, the first one's rate and the month's payments of any year.
        assertEquals(listOf(9f, 450f), milkBill().let { listOf(it.totalMilkQty, it.totalBill) })
        val allPayments = dbCall<PaymentMonthlySummary> { DbUtil.getPaymentMonthlySummary(Calendar.MARCH, march.first, march.second, it) }!!
        // 100 + 1000 + 50 = 1150 paid against a bill of 450 gives −700.
        assertEquals(listOf(1150f, -700f), listOf(allPayments.paymentGiven, allPayments.remainingPayment))
        // All three March payments are returned, from any man and any year.
        assertEquals(3, dbCall<List<PaymentEntity>> { DbUtil.getPaymentRecordList(Calendar.MARCH, it) }!!.size)
        assertEquals(listOf(100f), dbCall<List<PaymentEntity>> { DbUtil.getPaymentRecordList(aslam, Calendar.MARCH, 2024, it) }!!.map { it.cash_amount })
    }
}
