/*
 * Describes one month's spending against its budget, optionally beside the previous month's.
 */
package com.evrevel.app.ui.viewmodel

data class MonthlySpendingSummary(
    val monthName: String,
    val totalSpent: Double,
    val budget: Double,
    val previousMonthSpent: Double? = null
)
