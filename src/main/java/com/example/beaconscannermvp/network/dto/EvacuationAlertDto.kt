/*
 * Gson model of a building's active evacuation alert, carrying its status string.
 */
package com.example.beaconscannermvp.network.dto

data class EvacuationAlertDto(
    val id: Int,
    val status: String
)
