/*
 * Pairs a banker master ID with a name.
 */
package com.ralvavia.pojo

data class BankDetailPojo(
    var BankerMasterID: String,
    var bankerMasterName: String
) {
    /**
     * Text form is the name alone.
     */
    override fun toString(): String {
        return this.bankerMasterName
    }
}
