/*
 * Immutable retailer record whose only numeric field, EwalletTBalance, is a Double.
 */
package com.ralvavia.pojo

data class RetailerDetail(
    val EwalletTBalance: Double,
    val Memberid: String,
    val Mobile: String,
    val Name: String,
    val ShopName: String
)
