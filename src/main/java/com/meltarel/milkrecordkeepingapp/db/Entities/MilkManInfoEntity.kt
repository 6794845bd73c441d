/*
 * Defines the Room row stored in the MilkManInfo table and makes it Parcelable so one instance can
 * travel inside a Parcel. writeToParcel writes every constructor field in declaration order, and
 * the secondary constructor reads them back in that same order. The CREATOR companion lets the
 * platform rebuild instances through that constructor. It also holds the month-range flag values
 * used by is_month_range_changed.
 */
package com.meltarel.milkrecordkeepingapp.db.Entities

import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.Date

@Entity(tableName = "MilkManInfo")
data class MilkManInfoEntity(
    @PrimaryKey(autoGenerate = true)
    var id: Int = 0,
    var name: String = "",
    var phone_no: String = "",
    var city_or_village: String = "",
    var area: String = "",
    var morning_milk_qty: Float = 0f,
    var evening_milk_qty: Float = 0f,
    var milk_rate: Float = 0f,
    @ColumnInfo(name = "startDate")
    var startDate: Date = Date(),
    var is_month_range_changed: Int = MONTH_RANGE_NOT_CHANGED,
    var month_start_date: Int = 0,
    var month_end_date: Int = 0,
    @ColumnInfo(name = "createdAt")
    var createdAt: Date = Date(),
    var milk_time: Int = 0,
    var status: Int = 1
) : Parcelable {
    /**
     * Reads must follow writeToParcel's order and types exactly, because a Parcel has no field
     * names; swapping two reads of the same type would silently mix up values.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readFloat(),
        parcel.readFloat(),
        parcel.readFloat(),
        Date(parcel.readLong()),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        Date(parcel.readLong()),
        parcel.readInt(),
        parcel.readInt()
    ) {
    }

    /**
     * Any new field needs a write here and a read at the same position in the Parcel constructor.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(name)
        parcel.writeString(phone_no)
        parcel.writeString(city_or_village)
        parcel.writeString(area)
        parcel.writeFloat(morning_milk_qty)
        parcel.writeFloat(evening_milk_qty)
        parcel.writeFloat(milk_rate)
        // A Date is sent as its epoch milliseconds; for example, a time of 1000 is written as the
        // long 1000 and rebuilt with Date(1000).
        parcel.writeLong(startDate.time)
        parcel.writeInt(is_month_range_changed)
        parcel.writeInt(month_start_date)
        parcel.writeInt(month_end_date)
        parcel.writeLong(createdAt.time)
        parcel.writeInt(milk_time)
        parcel.writeInt(status)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The name CREATOR lets the platform find this Parcelable.Creator when it unparcels the class.
     */
    companion object CREATOR : Parcelable.Creator<MilkManInfoEntity> {
        override fun createFromParcel(parcel: Parcel): MilkManInfoEntity {
            return MilkManInfoEntity(parcel)
        }

        override fun newArray(size: Int): Array<MilkManInfoEntity?> {
            return arrayOfNulls(size)
        }
        /**
         * This is the default for is_month_range_changed; a row counts as changed only when it
         * holds 1.
         */
        val MONTH_RANGE_NOT_CHANGED = 0
        var MONTH_RANGE_CHANGED = 1
            private set
    }
}
