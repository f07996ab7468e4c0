package com.ralvavia.pojo

/**
 * Built by position from the replies that list service types (and banks); no Gson mapping.
 */
data class ServiceTypePojo(var serviceTypeID: String, var serviceTypeName: String)
