package com.example.beaconscannermvp

import com.example.beaconscannermvp.ui.screens.rssiIndicator
import org.junit.Assert.assertEquals
import org.junit.Test

class SignalRulesTest {
    @Test fun vibrationRateAndPowerChangeAtTheirBounds() {
        assertEquals(listOf(180L, 500L, 500L, 1200L), listOf(-57, -58, -71, -72).map { VibrationHelper.rssiToRate(it) })
        assertEquals(listOf(255, 180), listOf(-61, -62).map { VibrationHelper.rssiToPower(it) })
    }

    @Test fun theSignalIndicatorChangesAtItsBounds() {
        assertEquals(listOf("mocny", "średni", "średni", "słaby"), listOf(-60, -61, -80, -81).map { rssiIndicator(it).label })
    }
}
