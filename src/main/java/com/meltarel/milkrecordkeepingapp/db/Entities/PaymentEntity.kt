/*
 * Describes one payment row that Room stores; because it is Serializable, a whole record can be
 * put into a Bundle.
 */
package com.meltarel.milkrecordkeepingapp.db.Entities

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import java.io.Serializable
import java.util.Date

/**
 * With autoGenerate, an id of 0 lets Room assign one on insert; cash_amount is stored in the
 * column payment_received.
 */
@Entity(tableName = "Payments")
data class PaymentEntity(
    @PrimaryKey(autoGenerate = true) var id: Int = 0,
    @ColumnInfo(name = "payment_received") var cash_amount : Float = 0F,
    var note : String = "",
    var billing_month : Int = 0,
    var billing_year : Int = -1,
    var given_at: Date = Date(),
    var created_at: Date = Date(),
    var milk_man_id : Int = 0,
) : Serializable {

}
