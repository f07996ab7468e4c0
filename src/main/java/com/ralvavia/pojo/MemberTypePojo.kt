/*
 * Pairs a member type's display name with its ID.
 */
package com.ralvavia.pojo

data class MemberTypePojo (
        var memberType: String,
        var memberTypeId: String) {
        /**
         * Anything that renders this object as text shows only memberType, never the ID.
         */
        override fun toString(): String {
                return memberType
        }
}
