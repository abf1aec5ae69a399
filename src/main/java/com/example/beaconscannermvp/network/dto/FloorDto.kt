/*
 * Gson model of one floor by level, holding its nodes and edges.
 */
package com.example.beaconscannermvp.network.dto

data class FloorDto(
    val id: Int,
    val level: Int,
    val nodes: List<NodeDto> = emptyList(),
    val edges: List<EdgeDto> = emptyList()
)
