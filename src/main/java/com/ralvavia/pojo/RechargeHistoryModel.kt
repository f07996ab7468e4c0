/*
 * Wraps a message and status string with a list of RechargeHistoryData entries.
 */
package com.ralvavia.pojo

data class RechargeHistoryModel(
    val Message: String,
    val Status: String,
    val data: List<RechargeHistoryData>
)
