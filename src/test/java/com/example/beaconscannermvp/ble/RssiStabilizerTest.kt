package com.example.beaconscannermvp.ble

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class RssiStabilizerTest {
    private val stabilizer = RssiStabilizer()

    private fun samples(vararg rssi: Int) = rssi.forEach { stabilizer.addSample("aa:bb", it) }

    @Test fun theFirstSampleSeedsTheEmaAndLaterOnesAreSmoothed() {
        samples(-70)
        assertEquals(-70, stabilizer.getStabilized("AA:BB", requireFull = false))
        samples(-60)
        // 0.4 * -60 + 0.6 * -70 = -66; the window [-70, -66] gives its upper middle.
        assertEquals(-66, stabilizer.getStabilized("aa:bb", requireFull = false))
        assertNull(stabilizer.getStabilized("AA:BB"))
        assertNull(stabilizer.getStabilized("CC:DD", requireFull = false))
    }

    @Test fun aFullWindowGivesItsMedianAndSlides() {
        samples(-70, -70, -40)
        // EMA values -70, -70, -58: the median is -70.
        assertEquals(-70, stabilizer.getStabilized("AA:BB"))
        samples(-40, -40)
        // The first -70s slid out: the window holds -58, -50 (-50.8 truncated) and -46.
        assertEquals(-50, stabilizer.getStabilized("AA:BB"))
        stabilizer.clear()
        assertNull(stabilizer.getStabilized("AA:BB", requireFull = false))
    }

    @Test fun aWideSpreadInAFullWindowGivesNull() {
        samples(-90, -30)
        // A partial window skips the spread check.
        assertEquals(-66, stabilizer.getStabilized("AA:BB", requireFull = false))
        samples(-30)
        // [-90, -66, -51]: the standard deviation is about 16 dB, over 12.
        assertNull(stabilizer.getStabilized("AA:BB"))
    }
}
