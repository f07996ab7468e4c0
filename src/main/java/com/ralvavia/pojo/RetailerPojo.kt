/*
 * Pairs Message and Status strings with a list of RetailerDetail records.
 */
package com.ralvavia.pojo

data class RetailerPojo(
    val Message: String,
    val Status: String,
    val data: List<RetailerDetail>
)
