/*
 * Holds server addresses; BASE is computed once, so later MAIN changes skip it.
 */
package com.ralvavia.util.network

object ApiEndPoint {

    var ENDPOINT_SERVER_MAIN = "https://service.example/"

    var ENDPOINT_SERVER_BASE = ENDPOINT_SERVER_MAIN+"api/AndroidServices.aspx/"

}
