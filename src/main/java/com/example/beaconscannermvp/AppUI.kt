package com.example.beaconscannermvp

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import com.example.beaconscannermvp.ui.screens.ErrorScreen
import com.example.beaconscannermvp.ui.screens.EvacuationScreen
import com.example.beaconscannermvp.ui.screens.LoadingScreen
import com.example.beaconscannermvp.ui.screens.LocatingScreen
import com.example.beaconscannermvp.ui.screens.MenuScreen
import com.example.beaconscannermvp.ui.screens.NavigatingScreen
import com.example.beaconscannermvp.ui.screens.QrScannerScreen
import com.example.beaconscannermvp.ui.theme.BeaconScannerMVPTheme
import com.example.beaconscannermvp.ui.theme.NavyBackground

/**
 * The app's top-level screen: one screen per activity.appMode, reading the activity's state and
 * passing user actions back to its methods.
 */
@Composable
fun AppUI(activity: MainActivity) {
    BeaconScannerMVPTheme {
        Surface(modifier = Modifier.fillMaxSize(), color = NavyBackground) {
            val cfg = activity.navConfig
            val logic = activity.navLogic
            // The QR scanner opens over the menu and closes with any change of mode.
            var scanning by remember(activity.appMode) { mutableStateOf(false) }
            when (activity.appMode) {
                "ERROR" -> ErrorScreen(
                    message = activity.loadingError ?: "",
                    onRetry = { activity.loadConfig() }
                )
                "LOCATING" -> LocatingScreen(activity.beaconNodes) { dest ->
                    cfg?.let { activity.manualSetLocation(dest, it) }
                }
                "MENU" -> if (scanning) QrScannerScreen(
                    cameraExecutor = activity.cameraExecutor,
                    onCode = { scanning = false; activity.onQrCode(it) },
                    onClose = { scanning = false }
                ) else if (cfg != null && logic != null) MenuScreen(
                    beaconNodes = activity.beaconNodes,
                    navDestinations = cfg.destinations,
                    navConfig = cfg,
                    detectedLocation = activity.detectedLocation,
                    selectedTarget = activity.selectedTarget,
                    navLogic = logic,
                    isPaused = activity.isPaused,
                    onStartNavigation = { activity.startNavigation(it) },
                    onBeginLocating = { activity.beginLocating() },
                    onStartQR = { scanning = true },
                    onStartEvacuation = { activity.startEvacuation() },
                    onTogglePause = { activity.togglePause() }
                )
                "NAVIGATING" -> NavigatingScreen(
                    targetName = activity.selectedTarget?.name ?: "",
                    instruction = activity.navigationText,
                    liveRssi = activity.liveRssi,
                    onStop = { activity.stopNavigation() }
                )
                "EVACUATION" -> EvacuationScreen(onStop = { activity.stopEvacuation() })
                else -> LoadingScreen()
            }
        }
    }
}
