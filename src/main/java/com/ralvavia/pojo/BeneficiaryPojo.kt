/*
 * Holds one beneficiary's details, including account, bank, IFSC and last-success fields, all as
 * mutable strings.
 */
package com.ralvavia.pojo

data class BeneficiaryPojo(
   var id: String,
   var name: String,
   var mobile: String,
   var account: String,
   var bank: String,
   var status: String,
   var last_success_date: String,
   var last_success_name: String,
   var last_success_imps:String,
   var ifsc: String,
   var imps: String
)
