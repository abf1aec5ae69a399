/*
 * Gson model of one message that getBeaconMessages returns.
 */
package com.example.beaconscannermvp.network.dto

data class BeaconMessageDto(
    val id: Int,
    val header: String = "",
    val body: String = "",
    val priority: Int = 0
)
