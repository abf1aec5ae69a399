/*
 * Gson model of a building with its floors, where active_evacuation holds an evacuation alert or
 * null.
 */
package com.example.beaconscannermvp.network.dto

import com.google.gson.annotations.SerializedName

data class BuildingDto(
    val id: Int,
    val code: String,
    val name: String,
    val floors: List<FloorDto> = emptyList(),
    @SerializedName("active_evacuation") val activeEvacuation: EvacuationAlertDto?
)
