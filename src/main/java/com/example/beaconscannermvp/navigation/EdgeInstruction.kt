package com.example.beaconscannermvp.navigation

// ─── Modele grafu ─────────────────────────────────────────────────────────────

data class EdgeInstruction(
    val voice:     String,
    val visual:    String,
    val distanceM: Float = 0f
)
