/*
 * Holds one operator's ID, code, name, logo and description, all required non-null strings.
 */
package com.ralvavia.pojo

data class OperatorPojo(
        var operatorID: String,
        var OperatorCode: String,
        var operatorName: String,
        var operatorlogo: String,
        var Description: String
)
