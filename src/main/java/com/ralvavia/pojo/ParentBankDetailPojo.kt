/*
 * Holds a person's name, email and bank account details as mutable string properties.
 */
package com.ralvavia.pojo

data class ParentBankDetailPojo(
    var Name: String,
    var Email: String,
    var BankName: String,
    var BankBranch: String,
    var AccountType: String,
    var AccountNumber: String,
    var IFSCCode: String,
    var BankDescription: String,

    )
