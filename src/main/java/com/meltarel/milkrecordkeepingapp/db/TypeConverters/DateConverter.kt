/*
 * Room type converter that stores Date values as timestamp strings through Utility and reads them
 * back; null passes through unchanged in both directions.
 */
package com.meltarel.milkrecordkeepingapp.db.TypeConverters

import androidx.room.TypeConverter
import com.meltarel.milkrecordkeepingapp.util.Utility

import java.util.Date

public class DateConverter {
    @TypeConverter
    fun toDate(timestamp:String?): Date? {
        // Mapping null to null keeps nullable columns empty instead of passing null to Utility.
        return if (timestamp == null) {
            null
        } else {
            Utility.convertTimeStamStrToDateObj(timestamp)
        }
    }

    @TypeConverter
    fun toTimestamp(date: Date?): String? {
        return if (date == null) {
            null
        } else {
            Utility.convertDateToTimeStampStr(date)
        }
    }

}
