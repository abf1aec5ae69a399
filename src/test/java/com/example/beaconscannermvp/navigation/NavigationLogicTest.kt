package com.example.beaconscannermvp.navigation

import android.os.Looper
import androidx.compose.ui.geometry.Offset
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** A -> B -> C turns right at B; D has no way in. Robolectric's clock stands in for the device's. */
@RunWith(RobolectricTestRunner::class)
class NavigationLogicTest {
    private val spoken = mutableListOf<String>()
    private val shown = mutableListOf<String>()
    private var stops = 0
    private var located: Int? = null
    private val logic = NavigationLogic(
        NavConfig(
            buildingName = "B",
            macToNodeId = (1..4).associateBy { "AA:00:00:00:00:0$it" },
            macToBeaconCode = emptyMap(),
            nodeIdToLabel = mapOf(1 to "A", 2 to "B", 3 to "C"),
            nodeIdToPos = mapOf(1 to Offset(0f, 0f), 2 to Offset(1f, 0f), 3 to Offset(1f, 1f)),
            adjacency = mapOf(1 to listOf(2), 2 to listOf(1, 3), 3 to listOf(2), 4 to emptyList()),
            edgeInstructions = mapOf(
                (1 to 2) to EdgeInstruction("Idź korytarzem do B.", "KORYTARZ", 5f),
                (2 to 3) to EdgeInstruction("Do C.", "C", 12.7f)
            ),
            destinations = listOf(NavDestination("a", "A", 1), NavDestination("c", "C", 3), NavDestination("d", "D", 4)),
            qrCodeToNodeId = emptyMap()
        ),
        onSpeak = { spoken += it }, onUpdateVisual = { shown += it }, onNextBeacon = {},
        onStop = { stops++ }, onLocationDetected = { located = it }
    )

    private fun later(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
    private fun near(node: Int, rssi: Int = -50) = logic.updateAndCheck("aa:00:00:00:00:0$node", rssi, false, "")

    private fun navigate(from: Int, destId: String) {
        logic.setCurrentLocation(from)
        logic.setTarget(destId)
        later(6_000)
    }

    @Test fun theLocationIsConfirmedByTwoAgreeingCandidates() {
        logic.startLocationDetection()
        near(1)
        near(2, -40)
        assertNull(located)
        near(2, -40)
        assertEquals(2, located)
        assertEquals(2, logic.currentLocation)
        assertEquals("Jesteś przy: B.", logic.locationAnnouncement(2))
    }

    @Test fun guidanceGivesTheEdgeTextThenTheTurnThenArrivalAndClearsTheTarget() {
        navigate(1, "c")
        near(1)
        assertEquals(listOf("Idź korytarzem do B."), spoken)
        assertEquals("KORYTARZ", shown.last())
        logic.onTtsDone("1")
        later(5_100)
        near(2)
        assertEquals("Skręć w prawo 12 metrów do C.", spoken.last())
        assertEquals("SKRĘĆ W PRAWO\n12m\ndo C", shown.last())
        logic.onTtsDone("2")
        later(5_100)
        near(3)
        assertEquals("JESTEŚ U CELU!", shown.last())
        assertEquals("Jesteś u celu. Punkt docelowy znajduje się przed Tobą.", spoken.last())
        assertEquals(1, stops)
        logic.onTtsDone("3")
        later(5_100)
        near(3)
        assertEquals(3, spoken.size)
    }

    @Test fun withoutAnEdgeTextTheFirstStepNamesTheNextPointAndAnUnknownTargetIsIgnored() {
        logic.setCurrentLocation(3)
        logic.setTarget("a")
        logic.setTarget("nieznany")
        later(6_000)
        near(3)
        assertEquals(listOf("Idź do B."), spoken)
        assertEquals("IDŹ DO\nB", shown.last())
    }

    @Test fun anUnreachableTargetIsToldOncePerCooldown() {
        navigate(1, "d")
        near(1)
        near(1)
        assertEquals(1, spoken.size)
        assertTrue(spoken[0].startsWith("Nie mogę wyznaczyć trasy do celu."))
        later(5_100)
        near(1)
        assertEquals(2, spoken.size)
    }

    @Test fun instructionsWaitForTheCooldownAndForSpeechOrItsWatchdog() {
        navigate(1, "c")
        near(1)
        later(5_500)
        near(2)
        assertEquals(1, spoken.size)
        later(600)
        near(2)
        assertEquals(2, spoken.size)
        logic.onTtsDone("2")
        later(4_000)
        near(3)
        assertEquals(2, spoken.size)
        later(1_100)
        near(3)
        assertEquals(3, spoken.size)
    }
}
