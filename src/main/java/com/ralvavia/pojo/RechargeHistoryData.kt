/*
 * Holds one transaction entry, with amount and balance as Double and the other fields as strings.
 */
package com.ralvavia.pojo

data class RechargeHistoryData(
    val Amount: Double,
    val Balance: Double,
    val Date: String,
    val Narration: String,
    val TransID: String,
    val TransactionStatus: String,
    val Userid: String
)
