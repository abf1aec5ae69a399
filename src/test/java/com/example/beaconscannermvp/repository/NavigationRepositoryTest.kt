package com.example.beaconscannermvp.repository

import androidx.compose.ui.geometry.Offset
import com.example.beaconscannermvp.AppRule
import com.example.beaconscannermvp.navigation.EdgeInstruction
import com.example.beaconscannermvp.navigation.NavDestination
import com.example.beaconscannermvp.sampleBuilding
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NavigationRepositoryTest {
    @get:Rule val backend = AppRule()

    /** Node 1 with a beacon and [pois], node 2 with neither, and a one-way edge from 1 to 2. */
    private fun building(pois: String) = """{"id": 1, "code": "MAIN", "name": "B", "floors": [{"id": 1, "level": 0,
        "nodes": [{"id": 1, "x": 0.1, "y": 0.2, "label": "A", "pois": $pois,
                   "beacons": [{"id": 1, "code": "B1", "mac_address": "aa:bb:cc:dd:ee:01"}]},
                  {"id": 2, "x": 0.5, "y": 0.5, "beacons": [], "pois": []}],
        "edges": [{"id": 1, "from_node": 1, "to_node": 2, "distance": 3.5, "voice_instruction": "v", "visual_instruction": "w"}]}]}"""

    @Test fun theBuildingBecomesANavConfig() = runBlocking {
        backend.building = building("""[{"id": 7, "name": "Kasa", "qr_codes": [{"id": 1, "code_uuid": "Q1"}]}]""")
        val cfg = NavigationRepository.loadBuildingConfig("MAIN").getOrThrow()
        assertEquals("B", cfg.buildingName)
        assertEquals(mapOf("AA:BB:CC:DD:EE:01" to 1), cfg.macToNodeId)
        assertEquals(mapOf("AA:BB:CC:DD:EE:01" to "B1"), cfg.macToBeaconCode)
        assertEquals(mapOf(1 to "A", 2 to "Punkt 2"), cfg.nodeIdToLabel)
        assertEquals(Offset(0.5f, 0.5f), cfg.nodeIdToPos[2])
        assertEquals(mapOf(1 to listOf(2), 2 to emptyList<Int>()), cfg.adjacency)
        assertEquals(EdgeInstruction("v", "w", 3.5f), cfg.edgeInstructions[1 to 2])
        assertEquals(listOf(NavDestination("7", "Kasa", 1)), cfg.destinations)
        assertEquals(mapOf("Q1" to 1), cfg.qrCodeToNodeId)
    }

    @Test fun withoutPoisEveryNodeWithABeaconIsADestination() = runBlocking {
        backend.building = building("[]")
        val cfg = NavigationRepository.loadBuildingConfig("MAIN").getOrThrow()
        assertEquals(listOf(NavDestination("1", "A", 1)), cfg.destinations)
    }

    @Test fun aFailingServerGivesAFailureAndNoAlarm() = runBlocking {
        assertNull(NavigationRepository.checkEvacuation("MAIN"))
        backend.building = sampleBuilding.deepCopy().apply {
            add("active_evacuation", com.google.gson.JsonParser.parseString("""{"id": 3, "status": "active"}"""))
        }.toString()
        assertEquals("active", NavigationRepository.checkEvacuation("MAIN")?.status)
        backend.building = null
        assertTrue(NavigationRepository.loadBuildingConfig("MAIN").isFailure)
        assertNull(NavigationRepository.checkEvacuation("MAIN"))
    }

    @Test fun beaconMessagesComeFromTheBackendAndAFailureGivesNone() = runBlocking {
        val messages = NavigationRepository.loadBeaconMessages("B2")
        assertEquals(listOf("Hol", "Godziny otwarcia"), messages.map { it.header })
        assertEquals("Punkt informacyjny jest po lewej stronie.", messages[0].body)
        assertEquals(1, messages[0].priority)
        backend.messages = "not json"
        assertTrue(NavigationRepository.loadBeaconMessages("B2").isEmpty())
        assertTrue(NavigationRepository.loadBeaconMessages("B9").isEmpty())
    }
}
