/*
 * Gives the app one static entry point to an AppDatabase holding milk men, daily milk records and
 * payments. instance() must run first: it stores the context and fetches the database once, and
 * every data method later reads the shared appDatabase field. Each data method logs its name,
 * builds a Runnable and starts it on a new Thread, so the call returns at once. The
 * ResponseListener's onSuccess is then invoked on that worker thread, not the caller's. Without a
 * database or DAO, list queries report an empty list and inserts and updates through DAO results
 * report null, while the summary methods throw on the worker thread and never call the listener.
 */
package com.meltarel.milkrecordkeepingapp.db

import android.content.Context
import com.meltarel.milkrecordkeepingapp.db.Entities.MilkManInfoEntity
import com.meltarel.milkrecordkeepingapp.db.Entities.MilkRecordEntity
import com.meltarel.milkrecordkeepingapp.db.Entities.PaymentEntity
import com.meltarel.milkrecordkeepingapp.db.POJOs.MilkMonthSummaryWithBill
import com.meltarel.milkrecordkeepingapp.db.POJOs.PaymentMonthlySummary
import com.meltarel.milkrecordkeepingapp.listeners.ResponseListener
import com.meltarel.milkrecordkeepingapp.util.Constants
import com.meltarel.milkrecordkeepingapp.util.Utility
import java.util.ArrayList
import java.util.Calendar

/**
 * DbUtil instances hold no state; every field and operation lives in the companion, and the
 * instance only records that instance() has run.
 */
class DbUtil {

    companion object {

        /**
         * Set by the first instance() call; while it is non-null, later instance() calls skip
         * setup, so their context argument is ignored.
         */
        private var dbUtil:DbUtil? = null
        /**
         * Only exposed through getContext(); none of the data methods below read it.
         */
        private var context: Context? = null

        /**
         * Each worker Runnable reads this when it runs, not when its method is called. A value
         * assigned through setAppDatabase before a thread runs is the one that thread uses.
         */
        private var appDatabase: AppDatabase? = null

        private val TAG: String = DbUtil::class.java.simpleName

        fun getContext(): Context? {
            return context
        }

        fun setContext(context: Context?) {
            DbUtil.context = context
        }

        fun getAppDatabase(): AppDatabase? {
            return appDatabase
        }

        /**
         * Replaces the database seen by every worker that has not yet read it; with null, list
         * queries report empty lists, inserts report null and summaries throw.
         */
        fun setAppDatabase(appDatabase: AppDatabase?) {
            DbUtil.appDatabase = appDatabase
        }

        fun getDbUtil(): DbUtil? {
            return dbUtil
        }

        /**
         * Setting this back to null makes the next instance() call run setup again with its own
         * context.
         */
        fun setDbUtil(dbUtil: DbUtil?) {
            DbUtil.dbUtil = dbUtil
        }

        fun getTAG(): String {
            return TAG
        }

        /**
         * Only the first call, or the first after setDbUtil(null), stores the context and fetches
         * the database. Later calls just return the existing object.
         */
        fun instance(context: Context?) : DbUtil {
            if (DbUtil.dbUtil == null) {
                DbUtil.dbUtil = DbUtil()
                DbUtil.context = context
                // run() executes on the calling thread, so the database is set before returning
                Thread {
                    if (context == null) {
                        throw NullPointerException()
                    }
                    appDatabase = AppDatabase.getInstance(context)
                }.run()
            }
            // The elvis only satisfies the field's nullable type; after the branch above the field
            // is set unless another thread cleared it through setDbUtil.
            return DbUtil.dbUtil ?: throw NullPointerException()
        }

        /**
         * Reports whatever the DAO returns as the first milk man, or null when the database or DAO
         * is missing. Any exception is logged and the listener gets no call, including one thrown
         * by onSuccess itself.
         */
        fun getFirstMilkMan(response:ResponseListener<MilkManInfoEntity>?) {

            Utility.d(TAG, ">>>>>>>>>> insertMilkManInfo")

            val runnable: Runnable = Runnable {

                try {

                    val milkManInfoDao = appDatabase?.milkManInfoDao()
                    val firstMilkMan = when (appDatabase != null && milkManInfoDao != null) {
                        true -> milkManInfoDao?.getFirstMilkMan()
                        else -> null
                    }

                    response?.onSuccess(firstMilkMan)

                } catch (e: Exception) {
                    Utility.e(TAG, "", e)
                }

            }

            // Each call starts its own Thread, so several calls run at the same time and their
            // listeners may fire in any order.
            Thread(runnable).start()
        }

        /**
         * Lists every milk man; a null DAO result becomes a new empty ArrayList, so on success the
         * listener always gets a non-null list.
         */
        fun getAllMilkMans(response: ResponseListener<ArrayList<MilkManInfoEntity>>) {

            Utility.d(TAG, ">>>>>>>>>> getMilkMans")

            val runnable: Runnable = Runnable {

                try {

                    val milkManInfoDao = appDatabase?.milkManInfoDao()
                    val milkMans = when (appDatabase != null && milkManInfoDao != null) {
                        true -> milkManInfoDao?.getAllMilkMans()
                        else -> null
                    }

                    when (milkMans != null) {
                        // The cast needs the DAO to return an ArrayList; any other List type
                        // throws ClassCastException, which the catch below logs, and the listener
                        // is then never called.
                        true -> response.onSuccess(milkMans as ArrayList<MilkManInfoEntity>)
                        else -> response.onSuccess(ArrayList())
                    }

                } catch (e: Exception) {
                    Utility.e(TAG, "", e)
                }

            }

            Thread(runnable).start()
        }

        /**
         * Same flow as getAllMilkMans, but the DAO filters by status.
         */
        fun getAllMilkMansByStatus(status:Int, response: ResponseListener<ArrayList<MilkManInfoEntity>>) {

            Utility.d(TAG, ">>>>>>>>>> getAllMilkMansByStatus")

            val runnable: Runnable = Runnable {

                try {

                    val milkManInfoDao = appDatabase?.milkManInfoDao()
                    val milkMans = when (appDatabase != null && milkManInfoDao != null) {
                        true -> milkManInfoDao?.getMilkMansByStatus(status)
                        else -> null
                    }

                    when (milkMans != null) {
                        true -> response.onSuccess(milkMans as ArrayList<MilkManInfoEntity>)
                        else -> response.onSuccess(ArrayList())
                    }

                } catch (e: Exception) {
                    Utility.e(TAG, "", e)
                }

            }

            Thread(runnable).start()
        }

        /**
         * Unlike the reads above there is no try/catch, so an exception from insert ends the
         * worker thread uncaught. rowId is null only when the database or DAO is missing.
         */
        fun insertMilkManInfo(milkManInfoEntity: MilkManInfoEntity, response:ResponseListener<Long>?) {

            Utility.d(TAG, ">>>>>>>>>> insertMilkManInfo")

            val runnable: Runnable = Runnable {

                val milkManInfoDao = appDatabase?.milkManInfoDao()
                val rowId = when (appDatabase != null && milkManInfoDao != null) {
                    true -> milkManInfoDao?.insert(milkManInfoEntity)
                    else -> null
                }

                response?.onSuccess(rowId)
            }

            Thread(runnable).start()
        }

        /**
         * Reports the DAO's update result, or null without a database; exceptions are not caught.
         */
        fun updateMilkManInfo(milkManInfoEntity: MilkManInfoEntity, response: ResponseListener<Int>?) {

            Utility.d(TAG, ">>>>>>>>>> updateMilkManInfo")

            val runnable: Runnable = Runnable {

                val milkManInfoDao = appDatabase?.milkManInfoDao()
                val rowsUpdated = when (appDatabase != null && milkManInfoDao != null) {
                    true -> milkManInfoDao?.update(milkManInfoEntity)
                    else -> null
                }

                response?.onSuccess(rowsUpdated)
            }

            Thread(runnable).start()
        }

        fun insertMilkEntry(milkEntry: MilkRecordEntity, response:ResponseListener<Long>?) {

            Utility.d(TAG, ">>>>>>>>>> insertMilkEntry")

            val runnable: Runnable = Runnable {

                val milkRecordDao = appDatabase?.milkRecordDao()
                val rowId = when (appDatabase != null && milkRecordDao != null) {
                    true -> milkRecordDao?.insert(milkEntry)
                    else -> null
                }

                response?.onSuccess(rowId)
            }

            Thread(runnable).start()
        }

        /**
         * Reports 1 once the DAO call returns, without reading a count from it. When the database
         * is missing, the safe call skips the update and 1 is still reported.
         */
        fun updateMilkEntry(milkEntry: MilkRecordEntity, response: ResponseListener<Long>?) {

            Utility.d(TAG, ">>>>>>>>>> updateMilkEntry")

            val runnable: Runnable = Runnable {

                val milkRecordDao = appDatabase?.milkRecordDao()
                milkRecordDao?.updateMilkEntry(milkEntry)

                response?.onSuccess(1)
            }

            Thread(runnable).start()
        }

        /**
         * Reporting works as in updateMilkEntry: the listener receives 1 whether or not a row
         * matched.
         */
        fun deleteMilkEntry(milkEntry: MilkRecordEntity, response: ResponseListener<Long>?) {

            Utility.d(TAG, ">>>>>>>>>> deleteMilkEntry")

            val runnable: Runnable = Runnable {

                val milkRecordDao = appDatabase?.milkRecordDao()
                milkRecordDao?.deleteMilkEntry(milkEntry)

                response?.onSuccess(1)
            }

            Thread(runnable).start()
        }

        /**
         * Queries records for all milk men between two date strings.
         */
        fun getMilkRecordList(startDateofMonthStr:String, endDateOfMonthStr:String, response: ResponseListener<List<MilkRecordEntity>>?) {

            Utility.d(TAG, ">>>>>>>>>> getMilkRecordList")

            val runnable: Runnable = Runnable {

                val milkRecordDao = appDatabase?.milkRecordDao()
                val milkRecordList = when (appDatabase != null && milkRecordDao != null) {
                    // Appending the day's start and end times after a single space turns the two
                    // dates into whole-day bounds. Records stamped at any time on the end date
                    // then fall inside the range, so the date strings must match the date part of
                    // the stored timestamps.
                    true -> milkRecordDao?.getMilkRecord(startDateofMonthStr + " " + Constants.START_TIME_OF_DAY,
                        endDateOfMonthStr + " " + Constants.END_TIME_OF_DAY)
                    else -> null
                }

                // An empty DAO result is also replaced by emptyList(), so the listener never sees
                // null.
                val retMilkRecordList = when (milkRecordList == null || milkRecordList.isEmpty()) {
                    true -> emptyList()
                    else -> milkRecordList
                }

                response?.onSuccess(retMilkRecordList)
            }

            Thread(runnable).start()
        }

        /**
         * The bounds are computed from calendar on the calling thread before the worker starts.
         * The caller may therefore change the Calendar right after this returns without affecting
         * the query.
         */
        fun getMilkRecordOfSelectedMonth(milkManId:Int, calendar: Calendar, response: ResponseListener<ArrayList<MilkRecordEntity>>?) {

            Utility.d(TAG, ">>>>>>>>>> getMilkRecordOfSelectedMonthList")

            val startDateOfMonthStr = Utility.getStartDateStrFor1stDayOfTheMonth(calendar)
            val endDateOfMonthStr = Utility.getEndDateStrForLastDayOfMonth(calendar)

            val runnable: Runnable = Runnable {

                val milkRecordDao = appDatabase?.milkRecordDao()
                val milkRecordList = when (appDatabase != null && milkRecordDao != null) {
                    true -> milkRecordDao?.getMilkRecord(milkManId, startDateOfMonthStr + " " + Constants.START_TIME_OF_DAY,
                            endDateOfMonthStr + " " + Constants.END_TIME_OF_DAY)
                    else -> null
                }

                when (milkRecordList != null) {
                    // Same ArrayList cast requirement as getAllMilkMans, but there is no catch
                    // here, so a mismatch ends the worker thread and the listener is not called.
                    true -> response?.onSuccess(milkRecordList as ArrayList<MilkRecordEntity>)
                    else -> response?.onSuccess(ArrayList())
                }

            }

            Thread(runnable).start()
        }

        /**
         * Sums milk across all milk men and multiplies it by the single rate from getMilkRate();
         * for example, 30 units at 50 give a totalBill of 1500.
         */
        fun getMilkMonthSummaryWithBill(startDateofMonthStr:String, endDateOfMonthStr:String, response: ResponseListener<MilkMonthSummaryWithBill>?) {

            Utility.d(TAG, ">>>>>>>>>> getMilkMonthSummaryWithBill")

            val runnable: Runnable = Runnable {

                val milkMonthSummaryWithBill = MilkMonthSummaryWithBill()

                val milkRecordDao = appDatabase?.milkRecordDao()
                val totalMilkQty = when (appDatabase != null && milkRecordDao != null) {
                    // These date strings reach the DAO without the time-of-day suffix that
                    // getMilkRecordList adds, so their format must match what getTotalMilkQty
                    // expects.
                    true -> milkRecordDao?.getTotalMilkQty(startDateofMonthStr, endDateOfMonthStr)
                    else -> null
                }

                // A null total throws here on the worker thread, whether from a missing database
                // or a null DAO result. The listener is never called, so callers get no failure
                // signal.
                milkMonthSummaryWithBill.totalMilkQty = totalMilkQty ?: throw  NullPointerException()

                val milkManInfoDao = appDatabase?.milkManInfoDao()
                val milkRate = milkManInfoDao?.getMilkRate() ?: throw  NullPointerException()

                milkMonthSummaryWithBill.milkRate = milkRate
                milkMonthSummaryWithBill.totalBill = milkMonthSummaryWithBill.totalMilkQty * milkMonthSummaryWithBill.milkRate

                response?.onSuccess(milkMonthSummaryWithBill)
            }

            Thread(runnable).start()
        }

        /**
         * Per-milk-man version: both quantity and rate are looked up for milkManId, so the bill
         * uses that milk man's own rate.
         */
        fun getMilkMonthSummaryWithBill(milkManId:Int,
                                        startDateofMonthStr:String, endDateOfMonthStr:String,
                                        response: ResponseListener<MilkMonthSummaryWithBill>?) {

            Utility.d(TAG, ">>>>>>>>>> getMilkMonthSummaryWithBill")

            val runnable: Runnable = Runnable {

                val milkMonthSummaryWithBill = MilkMonthSummaryWithBill()

                val milkRecordDao = appDatabase?.milkRecordDao()
                val totalMilkQty = when (appDatabase != null && milkRecordDao != null) {
                    true -> milkRecordDao?.getTotalMilkQty(milkManId, startDateofMonthStr, endDateOfMonthStr)
                    else -> null
                }

                milkMonthSummaryWithBill.totalMilkQty = totalMilkQty ?: throw  NullPointerException()

                val milkManInfoDao = appDatabase?.milkManInfoDao()
                val milkRate = milkManInfoDao?.getMilkRate(milkManId) ?: throw  NullPointerException()

                milkMonthSummaryWithBill.milkRate = milkRate
                milkMonthSummaryWithBill.totalBill = milkMonthSummaryWithBill.totalMilkQty * milkMonthSummaryWithBill.milkRate

                response?.onSuccess(milkMonthSummaryWithBill)
            }

            Thread(runnable).start()
        }

        /**
         * Reports the inserted payment's row id, or null when the database or DAO is missing.
         */
        fun insertPayment(paymentEntity: PaymentEntity, response:ResponseListener<Long>?) {

            Utility.d(TAG, ">>>>>>>>>> insertPayment")

            val runnable: Runnable = Runnable {

                val paymentDao = appDatabase?.paymentDao()
                val rowId = when (appDatabase != null && paymentDao != null) {
                    true -> paymentDao?.insert(paymentEntity)
                    else -> null
                }

                response?.onSuccess(rowId)
            }

            Thread(runnable).start()
        }

        /**
         * The DAO's update result is widened with toLong() to fit the Long listener; null stays
         * null.
         */
        fun updatePayment(paymentEntity: PaymentEntity, response:ResponseListener<Long>?) {

            Utility.d(TAG, ">>>>>>>>>> updatePayment")

            val runnable: Runnable = Runnable {

                val paymentDao = appDatabase?.paymentDao()
                val affectedRows = when (appDatabase != null && paymentDao != null) {
                    true -> paymentDao?.update(paymentEntity)
                    else -> null
                }?.toLong()

                response?.onSuccess(affectedRows)
            }

            Thread(runnable).start()
        }

        /**
         * Reports 1 after the delete call, without reading how many rows were removed.
         */
        fun deletePayment(paymentEntity: PaymentEntity, response: ResponseListener<Long>?) {

            Utility.d(TAG, ">>>>>>>>>> deletePayment")

            val runnable: Runnable = Runnable {

                val paymentDao = appDatabase?.paymentDao()
                paymentDao?.delete(paymentEntity)

                response?.onSuccess(1)
            }

            Thread(runnable).start()
        }

        /**
         * Passes only billingMonth to the DAO; the overload below also passes milkManId and
         * billingYear.
         */
        fun getPaymentRecordList(billingMonth:Int, response: ResponseListener<List<PaymentEntity>>?) {

            Utility.d(TAG, ">>>>>>>>>> getMilkRecordList")

            val runnable: Runnable = Runnable {

                val paymentDao = appDatabase?.paymentDao()
                val paymentList = when (appDatabase != null && paymentDao != null) {
                    true -> paymentDao?.getAll(billingMonth)
                    else -> null
                }
                val paymentRetList = when (paymentList == null || paymentList.isEmpty()) {
                    true -> emptyList()
                    else -> paymentList
                }

                response?.onSuccess(paymentRetList)
            }

            Thread(runnable).start()
        }

        /**
         * Normalizes null or empty results to emptyList(), as the month-only overload does.
         */
        fun getPaymentRecordList(milkManId:Int, billingMonth:Int, billingYear:Int, response: ResponseListener<List<PaymentEntity>>?) {

            Utility.d(TAG, ">>>>>>>>>> getMilkRecordList")

            val runnable: Runnable = Runnable {

                val paymentDao = appDatabase?.paymentDao()
                val paymentList = when (appDatabase != null && paymentDao != null) {
                    true -> paymentDao?.getAll(milkManId, billingMonth, billingYear)
                    else -> null
                }
                val paymentRetList = when (paymentList == null || paymentList.isEmpty()) {
                    true -> emptyList()
                    else -> paymentList
                }

                response?.onSuccess(paymentRetList)
            }

            Thread(runnable).start()
        }

        /**
         * Builds the monthly balance in steps: total quantity in the date range, the rate, the
         * bill as quantity times rate, then remainingPayment as bill minus payments for
         * billingMonth. For example, 30 units at 50 make a bill of 1500, and 1000 paid leaves 500;
         * paying 1600 would leave -100.
         */
        fun getPaymentMonthlySummary(billingMonth: Int, startDateofMonthStr:String, endDateOfMonthStr:String, response: ResponseListener<PaymentMonthlySummary>?) {
            Utility.d(TAG, ">>>>>>>>>> getMilkMonthSummaryWithBill")

            val runnable: Runnable = Runnable {

                val paymentSummary = PaymentMonthlySummary()

                val milkRecordDao = appDatabase?.milkRecordDao()
                val totalMilkQty = when (appDatabase != null && milkRecordDao != null) {
                    true -> milkRecordDao?.getTotalMilkQty(startDateofMonthStr, endDateOfMonthStr)
                    else -> null
                }

                paymentSummary.totalMilkPurchased = totalMilkQty ?: throw  NullPointerException()

                val milkManInfoDao = appDatabase?.milkManInfoDao()
                val milkRate = when (appDatabase != null && milkManInfoDao != null) {
                    true -> milkManInfoDao?.getMilkRate()
                    else -> null
                }

                paymentSummary.milkRate = milkRate ?: throw  NullPointerException()
                paymentSummary.totalBill = paymentSummary.totalMilkPurchased * paymentSummary.milkRate

                val paymentDao = appDatabase?.paymentDao()
                // Quantity comes from the date range but payments come from billingMonth. The
                // caller must pass a range and a month that describe the same month for the
                // balance to add up.
                val paymentGiven = paymentDao?.getTotalPaymentGiven(billingMonth) ?: throw  NullPointerException()
                paymentSummary.paymentGiven = paymentGiven
                paymentSummary.remainingPayment = paymentSummary.totalBill - paymentSummary.paymentGiven

                response?.onSuccess(paymentSummary)
            }

            Thread(runnable).start()
        }

        /**
         * Per-milk-man version: quantity, rate and payments are all scoped to milkManId, and
         * payments are also matched on billingYear. Any null lookup throws on the worker thread
         * and skips the listener.
         */
        fun getPaymentMonthlySummary(milkManId:Int, billingMonth:Int, billingYear:Int, startDateofMonthStr:String, endDateOfMonthStr:String, response: ResponseListener<PaymentMonthlySummary>?) {
            Utility.d(TAG, ">>>>>>>>>> getPaymentMonthlySummary")

            val runnable: Runnable = Runnable {

                val paymentSummary = PaymentMonthlySummary()

                val milkRecordDao = appDatabase?.milkRecordDao()
                val totalMilkQty = when (appDatabase != null && milkRecordDao != null) {
                    true -> milkRecordDao?.getTotalMilkQty(milkManId, startDateofMonthStr, endDateOfMonthStr)
                    else -> null
                }

                paymentSummary.totalMilkPurchased = totalMilkQty ?: throw  NullPointerException()

                val milkManInfoDao = appDatabase?.milkManInfoDao()
                val milkRate = when (appDatabase != null && milkManInfoDao != null) {
                    true -> milkManInfoDao?.getMilkRate(milkManId)
                    else -> null
                }

                paymentSummary.milkRate = milkRate ?: throw  NullPointerException()
                paymentSummary.totalBill = paymentSummary.totalMilkPurchased * paymentSummary.milkRate

                val paymentDao = appDatabase?.paymentDao()
                val paymentGiven = paymentDao?.getTotalPaymentGiven(milkManId, billingMonth, billingYear) ?: throw  NullPointerException()
                paymentSummary.paymentGiven = paymentGiven
                paymentSummary.remainingPayment = paymentSummary.totalBill - paymentSummary.paymentGiven

                response?.onSuccess(paymentSummary)
            }

            Thread(runnable).start()
        }

    }

}
