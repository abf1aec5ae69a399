package com.example.beaconscannermvp.repository

import com.example.beaconscannermvp.AppRule
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NavigationRepositoryTest {
    @get:Rule val backend = AppRule()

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
