package com.ralvavia.pojo

/**
 * One row of an earnings list: a date (or a number) with its sales and charges, all as Strings.
 */
data class EarningPojo(
        var id: String,
        var date: String,
        var sales: String,
        var charges: String
)
