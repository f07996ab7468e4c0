/*
 * Holds one transaction history entry as plain string fields, such as amount, status, complaint
 * status and operator icon, with no behaviour of its own.
 */
package com.ralvavia.pojo

data class TransactionHistoryPojo(var id : String,
                                  var no : String,
                                  var txn_id : String,
                                  var time : String,
                                  var amount : String,
                                  var status : String,
                                  var complaint_status : String,
                                  var operator_icon : String)
