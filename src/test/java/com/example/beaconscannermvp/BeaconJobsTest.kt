package com.example.beaconscannermvp

import android.bluetooth.BluetoothAdapter
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanResult
import android.os.Looper
import android.os.Vibrator
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowTextToSpeech

/** Jobs 3 and 6 of shared/JOBS.md: BLE readings, delivered as the scanner would, through MainActivity. */
@RunWith(RobolectricTestRunner::class)
class BeaconJobsTest {
    private val app = AppRule()
    private val compose = createAndroidComposeRule<MainActivity>()
    @get:Rule val rules: RuleChain = RuleChain.outerRule(app).around(compose)

    /** Delivers one reading per beacon (the last MAC byte, e.g. 2 for AA:BB:CC:DD:EE:02) to the app's scan callback. */
    private fun readings(vararg rssiByBeacon: Pair<Int, Int>) {
        val adapter = BluetoothAdapter.getDefaultAdapter()
        val callback: ScanCallback = shadowOf(adapter.bluetoothLeScanner).scanCallbacks.single()
        rssiByBeacon.forEach { (beacon, rssi) ->
            val device = adapter.getRemoteDevice("AA:BB:CC:DD:EE:0$beacon")
            callback.onScanResult(ScanSettingsAllMatches, ScanResult(device, null, rssi, 0L))
        }
    }

    /** The TTS engine finishes the utterance; then NavigationLogic's 5 s cooldown passes. */
    private fun utteranceDone() {
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).utteranceProgressListener.onDone("done")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5_100))
    }

    @Test fun aClearlyDominantBeaconGivesTheLocation() {
        compose.waitForDescription("Ustaw lokalizację: Kasa")
        readings(1 to -70, 2 to -72, 1 to -70, 2 to -72)
        assertEquals("LOCATING", compose.activity.appMode)
        readings(3 to -55, 3 to -55)
        compose.waitForDescription("Twoja aktualna lokalizacja: Kasa")
        assertEquals("MENU", compose.activity.appMode)
        assertEquals("Jesteś przy: Kasa.", spoken().last())
    }

    @Test fun navigationGuidesAlongTheRouteToTheTarget() {
        compose.chooseLocation("Wejście")
        compose.onNodeWithContentDescription("Nawiguj do Kasa").performScrollTo().performClick()
        compose.waitForText("Cel: Kasa")
        utteranceDone()
        readings(1 to -55)
        compose.waitForText("PROSTO\n12 m\ndo Hol")
        assertEquals("Idź prosto 12 metrów do holu.", spoken().last())
        compose.onNodeWithText("Sygnał: mocny").assertExists()
        assertEquals(140L, shadowOf(compose.activity.getSystemService(Vibrator::class.java)).milliseconds)
        utteranceDone()
        readings(2 to -55)
        compose.waitForText("SKRĘĆ W LEWO\n8m\ndo Kasa")
        assertEquals("Skręć w lewo 8 metrów do Kasa.", spoken().last())
        utteranceDone()
        readings(3 to -55)
        compose.waitForDescription("Nawiguj do Toalety")
        assertEquals("MENU", compose.activity.appMode)
        assertEquals("JESTEŚ U CELU!", compose.activity.navigationText)
        assertTrue(spoken().last().startsWith("Jesteś u celu."))
        compose.onNodeWithContentDescription("Nawiguj do Toalety").performScrollTo().performClick()
        compose.onNodeWithText("Zakończ nawigację").performClick()
        compose.waitForDescription("Nawiguj do Kasa")
        assertEquals("MENU", compose.activity.appMode)
    }
}

private const val ScanSettingsAllMatches = android.bluetooth.le.ScanSettings.CALLBACK_TYPE_ALL_MATCHES
