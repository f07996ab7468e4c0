package com.ralvavia.pojo

/**
 * No defaults here, so constructing one needs all five values.
 */
data class OperatorPojo(
        var OperatorID: String,
        var OperatorCode: String,
        var OperatorName: String,
        var Operatorlogo: String,
        var Description: String
)
