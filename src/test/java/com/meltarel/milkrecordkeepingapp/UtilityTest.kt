/*
 * Checks Utility's static helpers on fixed inputs: date strings in the stored and displayed
 * formats, day and month bounds, rounding to four places, the currency symbol table and the year
 * spinner mapping. Dates come from plain GregorianCalendar values, built with a 0-based month and
 * zero seconds.
 */
package com.meltarel.milkrecordkeepingapp

import com.meltarel.milkrecordkeepingapp.util.Utility
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import java.util.Calendar
import java.util.GregorianCalendar

class UtilityTest : AppTestBase() {
    private fun day(year: Int, month: Int, day: Int, hour: Int = 0, minute: Int = 0) =
        GregorianCalendar(year, month, day, hour, minute, 0)

    @Test
    fun dateStringsRoundTripWithMidnightHoursWrittenAs00AndOlder24sStillRead() {
        val afterMidnight = day(2024, Calendar.MARCH, 5, 0, 30).time
        // Half past midnight is written with hour 00, and a string with hour 24 is still read as
        // that same instant.
        assertEquals("2024-03-05 00:30:00", Utility.convertDateToTimeStampStr(afterMidnight))
        assertEquals(afterMidnight, Utility.convertTimeStamStrToDateObj("2024-03-05 00:30:00"))
        assertEquals(afterMidnight, Utility.convertTimeStamStrToDateObj("2024-03-05 24:30:00"))
        assertEquals(day(2024, Calendar.MARCH, 5, 18).time, Utility.convertTimeStamStrToDateObj("2024-03-05 18:00:00"))

        // The display form is dd-MM-yyyy, and parsing it gives midnight of that day.
        assertEquals("05-03-2024", Utility.convertDateToUserViewStr(afterMidnight))
        assertEquals(day(2024, Calendar.MARCH, 5).time, Utility.convertUserViewDateStrToDateObj("05-03-2024"))
        assertEquals("2024-03-05", Utility.convertDateToTimeStampStrDatePartOnly(afterMidnight))
        // Day bounds run from 00:00:00 to 23:59:59 of the same date.
        assertEquals("2024-03-05 00:00:00", Utility.convertDateToTimeStampStrWithStartTimeOfTheDay(afterMidnight))
        assertEquals("2024-03-05 23:59:59", Utility.convertDateToTimeStampStrWithEndTimeOfTheDay(afterMidnight))

        // A null date gives null, except in the date-part formatter, which gives an empty string.
        assertNull(Utility.convertTimeStamStrToDateObj(null))
        assertNull(Utility.convertDateToUserViewStr(null))
        assertEquals("", Utility.convertDateToTimeStampStrDatePartOnly(null))
    }

    @Test
    fun monthBoundsFollowTheMonthsLength() {
        assertEquals("2024-03-01", Utility.getStartDateStrFor1stDayOfTheMonth(day(2024, Calendar.MARCH, 17)))
        // The last day follows the month's length: 29 in leap year 2024, 28 in 2023, 30 for April
        // and 31 for December.
        assertEquals("2024-02-29", Utility.getEndDateStrForLastDayOfMonth(day(2024, Calendar.FEBRUARY, 10)))
        assertEquals("2023-02-28", Utility.getEndDateStrForLastDayOfMonth(day(2023, Calendar.FEBRUARY, 10)))
        assertEquals("2024-04-30", Utility.getEndDateStrForLastDayOfMonth(day(2024, Calendar.APRIL, 1)))
        assertEquals("2024-12-31", Utility.getEndDateStrForLastDayOfMonth(day(2024, Calendar.DECEMBER, 31)))
    }

    @Test
    fun roundingKeepsFourDecimalPlaces() {
        // 0.123456 becomes 0.1235 at the fourth place, and values with fewer places come back
        // unchanged.
        assertEquals(123.456f, Utility.roundFloatValueTo4Persions(123.456f))
        assertEquals(0.1235f, Utility.roundFloatValueTo4Persions(0.123456f))
        assertEquals(12345f, Utility.roundFloatValueTo4Persions(12345f))
        assertEquals(2.5f, Utility.roundFloatValueTo4Persions(2.5f))
    }

    @Test
    fun currencySymbolsWithPakistanAsFallback() {
        // Index 3 also maps to Rs, and the out-of-range 4 and −1 fall back to Rs.
        assertEquals(listOf("Rs", "₹", "৳", "Rs"), (0..3).map { Utility.getCurrencySettingSymbol(it) })
        assertEquals("Rs", Utility.getCurrencySettingSymbol(4))
        assertEquals("Rs", Utility.getCurrencySettingSymbol(-1))
    }

    @Test
    fun yearSpinnerIndexes() {
        // The index is the year minus 2020 for 2020 to 2030, so 2023 gives 3. Years outside that
        // range give 0, and the reverse mapping adds 2020 back.
        assertEquals(0, Utility.getYearIndexForSpinner(2020))
        assertEquals(3, Utility.getYearIndexForSpinner(2023))
        assertEquals(10, Utility.getYearIndexForSpinner(2030))
        assertEquals(0, Utility.getYearIndexForSpinner(2019))
        assertEquals(0, Utility.getYearIndexForSpinner(2031))
        assertEquals(2023, Utility.getYearValueFromIndexOfSpinner(3))
        assertEquals(2030, Utility.getYearValueFromIndexOfSpinner(10))
    }
}
