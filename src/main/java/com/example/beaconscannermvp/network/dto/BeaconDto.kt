/*
 * Gson model of one beacon, mapping mac_address onto macAddress.
 */
package com.example.beaconscannermvp.network.dto

import com.google.gson.annotations.SerializedName

data class BeaconDto(
    val id: Int,
    val code: String,
    @SerializedName("mac_address") val macAddress: String
)
