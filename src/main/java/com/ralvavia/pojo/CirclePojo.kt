/*
 * Holds one circle entry as three mutable strings.
 */
package com.ralvavia.pojo

data class CirclePojo(
    var circleID: String, var CircleName: String,
    var CircleCode: String
) {
    /**
     * Returns CircleName alone, so text built from toString shows only the name.
     */
    override fun toString(): String {
        return CircleName
    }
}
