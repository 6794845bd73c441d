/*
 * Plain holder for a monthly payment summary; nothing here derives remainingPayment from totalBill
 * and paymentGiven.
 */
package com.meltarel.milkrecordkeepingapp.db.POJOs

class PaymentMonthlySummary(var milkRate : Float = 0F,
                            var totalMilkPurchased : Float = 0F,
                            var totalBill : Float = 0F,
                            var paymentGiven : Float = 0F,
                            var remainingPayment : Float = 0F) {
}
