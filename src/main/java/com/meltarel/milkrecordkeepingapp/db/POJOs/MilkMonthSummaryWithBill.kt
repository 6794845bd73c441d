/*
 * Plain holder for one month's milk total, bill and rate, all zero by default.
 */
package com.meltarel.milkrecordkeepingapp.db.POJOs

class MilkMonthSummaryWithBill(var totalMilkQty : Float = 0F,
                               var totalBill : Float = 0F,
                               var milkRate : Float = 0F,
) {
}
