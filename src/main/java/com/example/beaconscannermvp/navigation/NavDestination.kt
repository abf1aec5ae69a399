/*
 * Navigation target pairing an id and display name with a graph nodeId.
 */
package com.example.beaconscannermvp.navigation

data class NavDestination(
    val id: String,
    val name: String,
    val nodeId: Int
)
