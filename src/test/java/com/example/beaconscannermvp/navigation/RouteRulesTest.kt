package com.example.beaconscannermvp.navigation

import androidx.compose.ui.geometry.Offset
import org.junit.Assert.assertEquals
import org.junit.Test

class RouteRulesTest {
    @Test fun routesTakeTheFewestHopsAlongOneWayEdges() {
        val graph = DynamicBeaconGraph(
            mapOf(1 to listOf(2, 5), 2 to listOf(3), 3 to listOf(4), 5 to listOf(4), 4 to emptyList(), 6 to listOf(1))
        )
        assertEquals(listOf(1, 5, 4), graph.calculateRoute(1, 4))
        assertEquals(emptyList<Int>(), graph.calculateRoute(1, 6))
        assertEquals(emptyList<Int>(), graph.calculateRoute(4, 1))
        assertEquals(listOf(3), graph.calculateRoute(3, 3))
    }

    @Test fun turnsFollowTheCrossProductOfTheTwoSegments() {
        val config = NavConfig(
            "B", emptyMap(), emptyMap(), emptyMap(),
            mapOf(1 to Offset(0f, 0f), 2 to Offset(1f, 0f), 3 to Offset(1f, 1f), 4 to Offset(1f, -1f), 5 to Offset(2f, 0f)),
            emptyMap(), emptyMap(), emptyList(), emptyMap()
        )
        assertEquals("prawo", config.calcTurnDirection(1, 2, 3))
        assertEquals("lewo", config.calcTurnDirection(1, 2, 4))
        assertEquals("prosto", config.calcTurnDirection(1, 2, 5))
        assertEquals("prosto", config.calcTurnDirection(1, 2, 9))
    }
}
