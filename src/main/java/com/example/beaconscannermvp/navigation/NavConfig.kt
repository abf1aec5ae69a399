package com.example.beaconscannermvp.navigation

import androidx.compose.ui.geometry.Offset

data class NavConfig(
    val buildingName: String,
    // BLE MAC → graph nodeId (beacon fizyczny)
    val macToNodeId: Map<String, Int>,
    // BLE MAC → beaconCode
    val macToBeaconCode: Map<String, String>,
    // node_id → etykieta
    val nodeIdToLabel: Map<Int, String>,
    // node_id → pozycja
    val nodeIdToPos: Map<Int, Offset>,
    // graf sąsiedztwa
    val adjacency: Map<Int, List<Int>>,
    // krawędź (from, to) → instrukcja
    val edgeInstructions: Map<Pair<Int, Int>, EdgeInstruction>,
    // dostępne cele nawigacji
    val destinations: List<NavDestination>,
    // QR code string → node_id
    val qrCodeToNodeId: Map<String, Int>
) {
    fun calcTurnDirection(prev: Int, current: Int, next: Int): String {
        // A missing position for any of the three nodes falls back to straight.
        val prevPos = nodeIdToPos[prev] ?: return "prosto"
        val currPos = nodeIdToPos[current] ?: return "prosto"
        val nextPos = nodeIdToPos[next] ?: return "prosto"

        // iloczyn wektorowy kolejnych odcinków trasy określa kierunek skrętu
        val ax = currPos.x - prevPos.x
        val ay = currPos.y - prevPos.y
        val bx = nextPos.x - currPos.x
        val by = nextPos.y - currPos.y
        // Example: prev (0,0), current (1,0), next (1,1) gives 1*1 - 0*0 = 1, so right.
        val cross = ax * by - ay * bx

        return when {
            // Cross scales with both segment lengths, so the 0.01 margin depends on position
            // units.
            cross > 0.01f  -> "prawo"
            cross < -0.01f -> "lewo"
            else           -> "prosto"
        }
    }

}
