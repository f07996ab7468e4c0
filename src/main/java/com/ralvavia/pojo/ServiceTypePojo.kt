package com.ralvavia.pojo

/**
 * Field names are capitalised as they stand, so Gson maps JSON keys spelled the same way.
 */
data class ServiceTypePojo(var ServiceTypeID: String, var ServiceTypeName: String)
