/*
 * Stores and queries Payments rows. The three-key queries pick one milk man's payments for a given
 * billing month and year. The single-argument overloads match the month in every year and for
 * every milk man.
 */
package com.meltarel.milkrecordkeepingapp.db.DAOs

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update

import com.meltarel.milkrecordkeepingapp.db.Entities.PaymentEntity

@Dao
interface PaymentDao {
    @Insert
    fun insert(paymentEntity: PaymentEntity): Long

    /**
     * Exposed as a property whose getter runs the query each time it is read.
     */
    @get:Query("SELECT * FROM Payments")
    val all: MutableList<PaymentEntity>

    @Query("SELECT * FROM Payments WHERE milk_man_id = :milkManId AND billing_month = :billingMonth AND billing_year = :billingYear")
    fun getAll(
        milkManId: Int,
        billingMonth: Int,
        billingYear: Int
    ): MutableList<PaymentEntity>

    @Query("SELECT * FROM Payments WHERE billing_month = :billingMonth")
    fun getAll(billingMonth: Int): MutableList<PaymentEntity>

    @Update
    fun update(paymentEntity: PaymentEntity): Int

    @Delete
    fun delete(paymentEntity: PaymentEntity)

    /**
     * Returns the summed payment_received; SQLite yields NULL rather than zero when no payment
     * matches.
     */
    @Query("select sum(payment_received) from Payments where milk_man_id = :milkManId AND billing_month = :billingMonth AND billing_year = :billingYear")
    fun getTotalPaymentGiven(milkManId: Int, billingMonth: Int, billingYear: Int): Float

    @Query("select sum(payment_received) from Payments where billing_month = :billingMonth")
    fun getTotalPaymentGiven(billingMonth: Int): Float
}
