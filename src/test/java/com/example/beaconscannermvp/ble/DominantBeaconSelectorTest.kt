package com.example.beaconscannermvp.ble

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class DominantBeaconSelectorTest {
    private val selector = DominantBeaconSelector(8)

    @Test fun evaluateWantsAStrongEnoughBeaconAheadBy8dB() {
        assertEquals(1, selector.evaluate(mapOf(1 to -60, 2 to -68)))
        assertNull(selector.evaluate(mapOf(1 to -60, 2 to -67)))
        assertEquals(2, selector.evaluate(mapOf(2 to -75)))
        assertNull(selector.evaluate(mapOf(1 to -76)))
        // A beacon at or below -76 is no rival.
        assertEquals(1, selector.evaluate(mapOf(1 to -70, 2 to -76)))
        assertNull(selector.evaluate(emptyMap()))
    }

    @Test fun detectLocationTakesMinus76AndRefusesACloseRace() {
        assertEquals(1, selector.detectLocation(mapOf(1 to -76)))
        assertNull(selector.detectLocation(mapOf(1 to -77)))
        assertEquals(3, selector.detectLocation(mapOf(1 to -70, 2 to -72, 3 to -62)))
        assertNull(selector.detectLocation(mapOf(1 to -70, 2 to -72, 3 to -63)))
    }
}
