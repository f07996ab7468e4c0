package com.ralvavia.pojo

/**
 * Built by position from the replies that list service types (and banks); no Gson mapping.
 */
data class ServiceTypePojo(var serviceTypeID: String, var serviceTypeName: String) {
    /**
     * Returns only the name, so a spinner of these (the money transfer's banks) shows the bank
     * name rather than the data class dump.
     */
    override fun toString(): String {
        return serviceTypeName
    }
}
