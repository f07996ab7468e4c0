package com.ralvavia.pojo

/**
 * One commission rate: the service type, the operator and the member's commission as given.
 */
data class DiscountStructurePojo(
        var serviceTypeName: String,
        var operatorName: String,
        var commission: String
)
