/*
 * Holds a destination's identity plus a Compose-observable RSSI that reads -100 until it is
 * updated.
 */
package com.example.beaconscannermvp

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

class Destination(val id: String, val name: String, val nodeId: Int, val macAddress: String = "") {
    var currentRssi by mutableStateOf(-100)
}
