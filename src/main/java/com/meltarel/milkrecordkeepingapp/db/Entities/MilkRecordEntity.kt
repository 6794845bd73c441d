/*
 * Defines the Room row for one milk delivery in the MilkRecords table, linked to its supplier by
 * milk_man_id. It is Serializable, and two of its properties are stored under different column
 * names.
 */
package com.meltarel.milkrecordkeepingapp.db.Entities

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import java.io.Serializable
import java.util.Date

@Entity(tableName = "MilkRecords")
data class MilkRecordEntity(
    @PrimaryKey(autoGenerate = true)
    var id: Int = 0,
    @ColumnInfo(name = "milk_quantity") var milk_qty: Float = 0f,
    var note: String = "",
    @ColumnInfo(name = "milk_taken_date") var received_at: Date = Date(),
    var created_at: Date = Date(),
    var milk_man_id: Int = 1,
    var milk_time: Int = 0,

    ) : Serializable {
        /**
         * Only milk_time 1 gives "Evening"; every other value, including the default 0, gives
         * "Morning".
         */
        fun getMilkTimeLabel(): String {
            return if (milk_time == 1) {
                "Evening"
            } else {
                "Morning"
            }
        }
    }
