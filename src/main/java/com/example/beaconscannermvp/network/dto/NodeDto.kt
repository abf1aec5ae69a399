/*
 * Carries one node's coordinates, optional label, and its attached beacons and POIs.
 */
package com.example.beaconscannermvp.network.dto

data class NodeDto(
    val id: Int,
    val x: Float,
    val y: Float,
    val label: String? = null,
    val beacons: List<BeaconDto> = emptyList(),
    val pois: List<PoiDto> = emptyList()
)
