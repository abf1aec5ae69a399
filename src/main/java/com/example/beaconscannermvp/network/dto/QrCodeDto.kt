/*
 * Pairs a QR code id with its UUID, read from JSON code_uuid.
 */
package com.example.beaconscannermvp.network.dto

import com.google.gson.annotations.SerializedName

data class QrCodeDto(
    val id: Int,
    @SerializedName("code_uuid") val codeUuid: String
)
