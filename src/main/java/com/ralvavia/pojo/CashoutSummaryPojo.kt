/*
 * Holds one cashout record as mutable String properties, so amounts and balances stay text and are
 * never parsed or checked here.
 */
package com.ralvavia.pojo

/**
 * As a data class, its equals, hashCode and toString use all nineteen properties.
 */
data class CashoutSummaryPojo(
    var ID: String,
    var MsrNo: String,
    var AddDate: String,
    var Status: String,
    var StatusCode: String,
    var txnStatus: String,
    var RemitterMobile: String,
    var RequestAmount: String,
    var Amount: String,
    var Name: String,
    var AccountNo: String,
    var ModeofPayment: String,
    var IFSCCode: String,
    var BankName: String,
    var IPAYID: String,
    var MemberCharge_amt: String,
    var Total_amt: String,
    var PreviousBalance: String,
    var Balance: String

) {

}
