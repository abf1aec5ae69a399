package com.example.beaconscannermvp

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Looper
import android.os.Vibrator
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import java.time.Duration
import org.junit.Assert.assertArrayEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowTextToSpeech

/** Jobs 1, 2, 4, 5, 7, 8, 10 and 11 of shared/JOBS.md, through MainActivity against a fake backend. */
@RunWith(RobolectricTestRunner::class)
class AppJobsTest {
    private val app = AppRule()
    private val compose = createAndroidComposeRule<MainActivity>()
    @get:Rule val rules: RuleChain = RuleChain.outerRule(app).around(compose)

    @Test fun loadsTheBuildingAndListsItsBeacons() {
        compose.waitForDescription("Ustaw lokalizację: Wejście")
        assertEquals("LOCATING", compose.activity.appMode)
        listOf("Wejście", "Hol", "Kasa", "Wydział Komunikacji", "Toalety").forEach {
            compose.onNodeWithContentDescription("Ustaw lokalizację: $it").assertExists()
        }
    }

    @Test fun aFailedLoadIsToldAndRetried() {
        compose.waitForDescription("Ustaw lokalizację: Hol")
        compose.activity.runOnUiThread { app.building = null; compose.activity.loadConfig() }
        compose.waitForText("Spróbuj ponownie")
        assertEquals("ERROR", compose.activity.appMode)
        compose.onNodeWithText("HTTP 404 Client Error").assertExists()
        assertTrue(spoken().last().startsWith("Nie udało się pobrać mapy budynku."))
        app.building = sampleBuilding.toString()
        compose.onNodeWithText("Spróbuj ponownie").performClick()
        compose.waitForDescription("Ustaw lokalizację: Hol")
        assertEquals("LOCATING", compose.activity.appMode)
    }

    @Test fun choosingTheLocationByHandOpensTheMenu() {
        compose.chooseLocation("Hol")
        assertEquals("MENU", compose.activity.appMode)
        assertEquals(2, compose.activity.detectedLocation)
        assertEquals("Ustawiono lokalizacje: Hol.", spoken().last())
    }

    @Test fun theMenuShowsTheBuildingTheMapAndTheDestinations() {
        compose.chooseLocation("Kasa")
        compose.onNodeWithText("Urząd Miasta - budynek główny").assertExists()
        compose.onNodeWithText("WYDZIAŁ KOMUNIKACJI").assertExists()
        compose.onNodeWithContentDescription("Nawiguj do Wydział Komunikacji").assertExists()
        compose.onNodeWithContentDescription("Nawiguj do Toalety").assertExists()
        compose.onNodeWithContentDescription("Jesteś przy Kasa").assertIsNotEnabled()
        compose.onNode(hasText("Jesteś tutaj"), useUnmergedTree = true).assertExists()
    }

    @Test fun pauseStopsScanAndSpeechAndASecondTapResumes() {
        compose.chooseLocation("Hol")
        compose.onNodeWithContentDescription("Zatrzymaj wykrywanie").performClick()
        compose.waitForText("Wykrywanie zatrzymane")
        assertFalse(compose.activity.persistentScanRunning)
        assertTrue(shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).isStopped)
        compose.onNodeWithContentDescription("Wznów wykrywanie").performClick()
        compose.onNodeWithText("Wykrywanie zatrzymane").assertDoesNotExist()
        assertTrue(compose.activity.persistentScanRunning)
    }

    @Test fun detectingAgainGoesBackToLocating() {
        compose.chooseLocation("Hol")
        compose.onNodeWithContentDescription("Wykryj ponownie lokalizację").performScrollTo().performClick()
        compose.waitForDescription("Ustaw lokalizację: Wejście")
        assertEquals("LOCATING", compose.activity.appMode)
        assertTrue(compose.activity.persistentScanRunning)
    }

    @Test fun closingTheAppAndOpeningThePrivacyPolicy() {
        compose.chooseLocation("Hol")
        compose.onNodeWithContentDescription("Otwórz politykę prywatności").performScrollTo().performClick()
        val intent = shadowOf(compose.activity).nextStartedActivity
        assertEquals(Uri.parse("https://app.example/polityka-prywatnosci/"), intent.data)
        compose.onNodeWithContentDescription("Zamknij aplikację").performScrollTo().performClick()
        assertTrue(compose.activity.isFinishing)
    }

    @Test fun theEvacuationAlarmComesAndGoesWithTheBackend() {
        compose.waitForDescription("Ustaw lokalizację: Hol")
        val alarm = sampleBuilding.deepCopy().apply {
            add("active_evacuation", com.google.gson.JsonParser.parseString("""{"id": 1, "status": "active"}"""))
        }
        fun poll(building: String) {
            app.building = building
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        }
        poll(alarm.toString())
        compose.waitForText("ALARM EWAKUACYJNY")
        val vibrator = shadowOf(compose.activity.getSystemService(Vibrator::class.java))
        assertArrayEquals(longArrayOf(0, 800, 400), vibrator.pattern)
        assertEquals("Alarm ewakuacyjny! Natychmiast opuść budynek.", spoken().last())
        assertFalse(compose.activity.persistentScanRunning)
        poll(sampleBuilding.toString())
        compose.waitForDescription("Ustaw lokalizację: Hol")
        assertEquals("Alarm ewakuacyjny odwołany. Wracam do trybu nawigacji.", spoken().last())
        assertTrue(vibrator.isCancelled)
        poll(alarm.toString())
        compose.waitForText("Wyłącz alarm")
        compose.onNodeWithText("Wyłącz alarm").performClick()
        compose.waitForDescription("Ustaw lokalizację: Hol")
        assertEquals("LOCATING", compose.activity.appMode)
    }
}

/** Job 1 when the user denies the Bluetooth scan permission in the dialog. */
@RunWith(RobolectricTestRunner::class)
class ScanDeniedLoadTest {
    private val compose = createAndroidComposeRule<MainActivity>()
    @get:Rule val rules: RuleChain = RuleChain.outerRule(AppRule(denied = Manifest.permission.BLUETOOTH_SCAN)).around(compose)

    @Test fun theBuildingLoadsAndNoScanStarts() {
        val request = shadowOf(compose.activity).lastRequestedPermission
        val results = request.requestedPermissions.map {
            if (it == Manifest.permission.BLUETOOTH_SCAN) PackageManager.PERMISSION_DENIED else PackageManager.PERMISSION_GRANTED
        }
        compose.activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results.toIntArray())
        compose.waitForDescription("Ustaw lokalizację: Hol")
        assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter().bluetoothLeScanner).scanCallbacks.isEmpty())
    }
}
