/*
 * Turns the building fetched through RetrofitClient into the lookup maps of a NavConfig, and wraps
 * two more API calls so that failures return null or an empty list instead of throwing.
 * loadBuildingConfig walks each floor's nodes and then that floor's edges, filling local mutable
 * maps that go into NavConfig as they are. Every call fetches from the network again, and nothing
 * is cached here.
 */
package com.example.beaconscannermvp.repository

import androidx.compose.ui.geometry.Offset
import com.example.beaconscannermvp.navigation.EdgeInstruction
import com.example.beaconscannermvp.navigation.NavConfig
import com.example.beaconscannermvp.navigation.NavDestination
import com.example.beaconscannermvp.network.RetrofitClient
import com.example.beaconscannermvp.network.dto.BeaconMessageDto
import com.example.beaconscannermvp.network.dto.EvacuationAlertDto

/**
 * Laduje konfiguracje nawigacji i dane ewakuacji z API.
 */
object NavigationRepository {

    /**
     * Any exception from the fetch or the mapping is caught by runCatching and comes back as a
     * failed Result.
     */
    suspend fun loadBuildingConfig(buildingCode: String): Result<NavConfig> {
        return runCatching {
            val building = RetrofitClient.api.getBuilding(buildingCode)

            val beaconNodeMap = mutableMapOf<String, Int>()
            val beaconCodeMap = mutableMapOf<String, String>()
            val nodeLabelMap = mutableMapOf<Int, String>()
            val nodePositions = mutableMapOf<Int, Offset>()
            val edgeAdjacency = mutableMapOf<Int, MutableList<Int>>()
            val edgeInstructions = mutableMapOf<Pair<Int, Int>, EdgeInstruction>()
            val destinations = mutableListOf<NavDestination>()
            val qrNodeMap = mutableMapOf<String, Int>()

            for (floor in building.floors) {
                for (node in floor.nodes) {
                    // A node without a label gets a generated name, e.g. node 7 becomes "Punkt 7";
                    // a node id repeated on a later floor overwrites the earlier entries.
                    nodeLabelMap[node.id] = node.label ?: "Punkt ${node.id}"
                    nodePositions[node.id] = Offset(node.x, node.y)

                    // Every node gets an adjacency entry, even with no outgoing edges.
                    if (edgeAdjacency[node.id] == null) {
                        edgeAdjacency[node.id] = mutableListOf()
                    }

                    for (beacon in node.beacons) {
                        // Both beacon maps are keyed by upper-cased MACs, so a lookup with a
                        // lower-case address finds nothing; a MAC shared by two nodes maps to the
                        // later one.
                        val mac = beacon.macAddress.uppercase()
                        beaconNodeMap[mac] = node.id
                        beaconCodeMap[mac] = beacon.code
                    }

                    for (poi in node.pois) {
                        destinations.add(
                            NavDestination(
                                id = poi.id.toString(),
                                name = poi.name,
                                nodeId = node.id
                            )
                        )

                        for (qr in poi.qrCodes) {
                            // A UUID used by several POIs maps to the last node seen.
                            qrNodeMap[qr.codeUuid] = node.id
                        }
                    }
                }

                // Edges are directed: only fromNode gains toNode as a neighbour, so travel both
                // ways needs two edges.
                for (edge in floor.edges) {
                    // Also creates entries for fromNode ids that appear on no node.
                    if (edgeAdjacency[edge.fromNode] == null) {
                        edgeAdjacency[edge.fromNode] = mutableListOf()
                    }
                    edgeAdjacency[edge.fromNode]!!.add(edge.toNode)

                    // A repeated from-to pair adds toNode twice to adjacency but keeps only the
                    // last instruction.
                    val key = Pair(edge.fromNode, edge.toNode)
                    edgeInstructions[key] = EdgeInstruction(
                        voice = edge.voiceInstruction,
                        visual = edge.visualInstruction,
                        distanceM = edge.distance
                    )
                }
            }

            // Used only when no POI exists anywhere: each node that has at least one beacon
            // becomes a destination, with its node id as the destination id.
            if (destinations.isEmpty()) {
                for ((nodeId, label) in nodeLabelMap) {
                    if (nodeId in beaconNodeMap.values) {
                        destinations.add(
                            NavDestination(
                                id = nodeId.toString(),
                                name = label,
                                nodeId = nodeId
                            )
                        )
                    }
                }
            }

            NavConfig(
                buildingName = building.name,
                macToNodeId = beaconNodeMap,
                macToBeaconCode = beaconCodeMap,
                nodeIdToLabel = nodeLabelMap,
                nodeIdToPos = nodePositions,
                adjacency = edgeAdjacency,
                edgeInstructions = edgeInstructions,
                destinations = destinations,
                qrCodeToNodeId = qrNodeMap
            )
        }
    }

    /**
     * Fetches the whole building again on each call; any failure becomes null.
     */
    suspend fun checkEvacuation(buildingCode: String): EvacuationAlertDto? {
        return runCatching {
            val building = RetrofitClient.api.getBuilding(buildingCode)
            building.activeEvacuation
        }.getOrNull()
    }

    /**
     * A failed request gives the same empty list as a beacon with no messages.
     */
    suspend fun loadBeaconMessages(beaconCode: String): List<BeaconMessageDto> {
        return runCatching {
            RetrofitClient.api.getBeaconMessages(beaconCode)
        }.getOrDefault(emptyList())
    }
}
