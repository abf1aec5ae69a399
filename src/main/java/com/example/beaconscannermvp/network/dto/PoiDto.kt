/*
 * Describes a point of interest; Gson reads its QR code list from the qr_codes key.
 */
package com.example.beaconscannermvp.network.dto

import com.google.gson.annotations.SerializedName

data class PoiDto(
    val id: Int,
    val name: String,
    @SerializedName("qr_codes") val qrCodes: List<QrCodeDto> = emptyList()
)
