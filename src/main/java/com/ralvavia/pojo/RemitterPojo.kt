/*
 * Mutable data class holding a remitter's contact details, KYC fields and limit figures, with
 * every field, limit amounts included, typed as String.
 */
package com.ralvavia.pojo

data class RemitterPojo(
    var id: String,
    var name: String,
    var mobile: String,
    var address: String,
    var pincode: String,
    var city: String,
    var state: String,
    var kycstatus: String,
    var consumedlimit: String,
    var remaininglimit: String,
    var kycdocs: String,
    var is_verified: String,
    var perm_txn_limit: String,
    var total: String,
    var consumed: String,
    var remaining: String
)
