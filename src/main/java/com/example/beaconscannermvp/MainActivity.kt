/*
 * Asks for Bluetooth, location, camera and vibration permissions, then loads the building
 * configuration and drives the appMode string and other Compose state that AppUI reads. A
 * successful load builds the destination list from the MAC-to-node map, creates a NavigationLogic
 * wired back to speech, on-screen text and mode changes, prepares the BLE scan callback, starts
 * the ten-second evacuation poll and begins locating. Scan results from configured beacons feed
 * NavigationLogic and, while navigating, the vibration strength. Lifecycle and user actions start
 * and stop one persistent scan guarded by persistentScanRunning. Text-to-speech stays silent until
 * onInit succeeds, and its finish and error events are handed back to NavigationLogic on the UI
 * thread.
 */
package com.example.beaconscannermvp

import android.Manifest
import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.bluetooth.le.BluetoothLeScanner
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Vibrator
import android.speech.tts.TextToSpeech
import android.speech.tts.UtteranceProgressListener
import android.util.Log
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.lifecycleScope
import com.example.beaconscannermvp.navigation.NavConfig
import com.example.beaconscannermvp.navigation.NavDestination
import com.example.beaconscannermvp.navigation.NavigationLogic
import com.example.beaconscannermvp.repository.NavigationRepository
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import java.util.Locale
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Also acts as the TextToSpeech init listener, so the engine created in onCreate reports its
 * status to onInit below.
 */
class MainActivity : ComponentActivity(), TextToSpeech.OnInitListener {

    companion object {
        // Kod budynku używany przy pobieraniu konfiguracji i sprawdzaniu alarmu
        private const val BUILDING_CODE = "MAIN"
    }

    private var tts: TextToSpeech? = null
    /**
     * Stays false until onInit reports SUCCESS; speak drops every text until then, so an
     * announcement made before the engine is ready is lost, not queued.
     */
    private var isTtsReady = false

    /**
     * Resolved lazily on first use; a device without Bluetooth gives a null adapter and scanner,
     * and the scanner's start and stop calls then do nothing.
     */
    private val bluetoothAdapter: BluetoothAdapter? by lazy {
        val bm = getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
        bm.adapter
    }
    private val bleScanner: BluetoothLeScanner? by lazy { bluetoothAdapter?.bluetoothLeScanner }

    /**
     * The values used here are LOADING, ERROR, LOCATING, MENU, NAVIGATING and EVACUATION; Compose
     * state, so each assignment recomposes the UI.
     */
    internal var appMode by mutableStateOf("LOADING")
    internal var loadingError by mutableStateOf<String?>(null)
        private set

    // Konfiguracja budynku (pobrana z backendu)
    internal var navConfig       by mutableStateOf<NavConfig?>(null)
        private set
    // Lista celów nawigacji (synteza macToNodeId + nodeIdToLabel)
    internal var beaconNodes     by mutableStateOf<List<Destination>>(emptyList())
        private set
    internal var selectedTarget  by mutableStateOf<NavDestination?>(null)
        private set
    internal var detectedLocation by mutableStateOf<Int?>(null)
        private set

    /**
     * Holds -100 until the first matching scan result and afterwards the RSSI of the most recent
     * configured beacon heard.
     */
    internal var liveRssi        by mutableStateOf(-100)
    internal var navigationText  by mutableStateOf("Szukam lokalizacji...")
        private set
    internal var isPaused        by mutableStateOf(false)
        private set
    internal var isEvacuation    by mutableStateOf(false)
        private set

    /**
     * Null until a configuration loads; each successful loadConfig replaces it with a fresh
     * instance.
     */
    internal var navLogic: NavigationLogic? = null
    private  var scanCallback: ScanCallback? = null

    /**
     * Kept so that loadConfig can cancel the previous loop before starting another, leaving one
     * poll at a time.
     */
    private var evacuationPollJob: Job? = null

    internal lateinit var vibHelper: VibrationHelper

    @SuppressLint("MissingPermission")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        tts = TextToSpeech(this, this)
        val vibrator = getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        vibHelper = VibrationHelper(vibrator)

        // The callback ignores which permissions were granted and always loads the configuration;
        // startPersistentScan checks the scan permission itself.
        val permLauncher = registerForActivityResult(
            ActivityResultContracts.RequestMultiplePermissions()
        ) { loadConfig() }

        permLauncher.launch(
            arrayOf(
                Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.CAMERA,
                Manifest.permission.VIBRATE
            )
        )

        // The UI is shown at once and displays LOADING while the permission dialog and the network
        // request are still pending.
        setContent {
            MaterialTheme { AppUI(this) }
        }
    }

    // ── Konfiguracja z backendu ───────────────────────────────────────────────

    internal fun loadConfig() {
        // Resetting the mode and stopping the old scan and poll first lets a retry from ERROR, or
        // any reload, start again from a clean state.
        appMode      = "LOADING"
        loadingError = null
        stopPersistentScan()
        evacuationPollJob?.cancel()

        lifecycleScope.launch {
            // Runs in lifecycleScope, so the request is cancelled with the activity; the outcome
            // arrives as a Result handled by onSuccess or onFailure.
            NavigationRepository.loadBuildingConfig(BUILDING_CODE)
                .onSuccess { cfg ->
                    navConfig = cfg
                    // One destination per configured beacon; for example a MAC mapped to node 3
                    // with no label becomes id "3", name "Punkt 3".
                    beaconNodes = cfg.macToNodeId.map { (mac, nodeId) ->
                        Destination(
                            id     = nodeId.toString(),
                            name   = cfg.nodeIdToLabel[nodeId] ?: "Punkt $nodeId",
                            nodeId = nodeId,
                            macAddress = mac
                        )
                    }

                    navLogic = NavigationLogic(
                        config       = cfg,
                        onSpeak      = { text -> speak(text) },
                        onUpdateVisual = { txt -> navigationText = txt },
                        onNextBeacon = { mac  -> Log.d("BeaconDebug", "onNextBeacon: $mac") },
                        onStop       = { stopNavigation() },
                        onLocationDetected = { nodeId ->
                            detectedLocation = nodeId
                            appMode = "MENU"
                            speak(navLogic!!.locationAnnouncement(nodeId))
                        }
                    )

                    // The callback must exist before beginLocating starts the scan, because
                    // startScan is given the scanCallback field.
                    setupScanCallback(cfg)
                    startEvacuationPolling()
                    beginLocating()
                }
                .onFailure { e ->
                    Log.e("BeaconDebug", "Config load failed: ${e.message}")
                    // Falls back to a fixed network-error text when the exception carries no
                    // message.
                    loadingError = e.message ?: "Błąd sieci"
                    appMode      = "ERROR"
                    speak("Nie udało się pobrać mapy budynku. Sprawdź połączenie z internetem i spróbuj ponownie.")
                }
        }
    }

    // ── Polling alarmu ewakuacyjnego (co 10s) ─────────────────────────────────

    private fun startEvacuationPolling() {
        // The delay comes first, so the first check runs ten seconds after loading; the loop ends
        // when the job is cancelled or the scope is destroyed.
        evacuationPollJob = lifecycleScope.launch {
            while (isActive) {
                delay(10_000)
                try {
                    val alert = NavigationRepository.checkEvacuation(BUILDING_CODE)
                    // A null alert or any status other than "active" counts as no alarm; only a
                    // change against isEvacuation acts, so repeated active polls do not restart
                    // the alarm.
                    val backendActive = alert?.status == "active"
                    if (backendActive && !isEvacuation) {
                        runOnUiThread { startEvacuation() }
                    } else if (!backendActive && isEvacuation) {
                        runOnUiThread { cancelEvacuation() }
                    }
                } catch (e: Exception) {
                    // Failures are logged and swallowed so one bad poll does not end the loop.
                    Log.w("BeaconDebug", "Evac poll error: ${e.message}")
                }
            }
        }
    }

    // ── Skan BLE ──────────────────────────────────────────────────────────────

    @SuppressLint("MissingPermission")
    private fun setupScanCallback(cfg: NavConfig) {
        scanCallback = object : ScanCallback() {
            override fun onScanResult(callbackType: Int, result: ScanResult) {
                // Both sides are upper-cased before comparing, so a configured "aa:bb…" still
                // matches a device reporting "AA:BB…".
                val mac = result.device.address.uppercase()
                // Wyniki spoza konfiguracji budynku są pomijane
                if (cfg.macToNodeId.keys.none { it.uppercase() == mac }) return
                liveRssi = result.rssi
                navLogic?.updateAndCheck(mac, result.rssi, isReturning = false, selectedTargetId = selectedTarget?.id ?: "")
                // Vibration follows signal strength only while navigating; in other modes results
                // just update liveRssi and NavigationLogic.
                if (appMode == "NAVIGATING") vibHelper.doVibrate(result.rssi)
            }
        }
    }

    @SuppressLint("MissingPermission")
    internal fun startPersistentScan(cfg: NavConfig) {
        // This flag stops a second startScan with the same callback, and stopPersistentScan checks
        // it the same way. Without the scan permission (denied in the dialog) no scan starts.
        if (persistentScanRunning || checkSelfPermission(Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED) return
        persistentScanRunning = true
        // One address filter per configured beacon, so the system reports only those devices; the
        // callback above still re-checks each result.
        val filters  = cfg.macToNodeId.keys.map { mac ->
            ScanFilter.Builder().setDeviceAddress(mac.uppercase()).build()
        }
        // Low-latency mode with report delay 0 delivers each result as it arrives instead of
        // batching them.
        val settings = ScanSettings.Builder()
            .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
            .setReportDelay(0L)
            .build()
        bleScanner?.startScan(filters, settings, scanCallback)
        Log.d("BeaconDebug", "Persistent scan STARTED (${filters.size} beacons)")
    }

    @SuppressLint("MissingPermission")
    private fun stopPersistentScan() {
        // The guard makes stopping repeatable, since loadConfig, onPause, togglePause and
        // startEvacuation all call it whether or not a scan runs.
        if (!persistentScanRunning) return
        persistentScanRunning = false
        bleScanner?.stopScan(scanCallback)
        Log.d("BeaconDebug", "Persistent scan STOPPED")
    }

    internal var persistentScanRunning = false

    // ── Lifecycle ─────────────────────────────────────────────────────────────

    @SuppressLint("MissingPermission")
    override fun onResume() {
        super.onResume()
        // Before a configuration arrives there is nothing to scan for.
        val cfg = navConfig ?: return
        // Scanning resumes only after the configuration has loaded, outside the evacuation,
        // loading and error modes and unless the user paused detection, while onPause always stops it.
        if (appMode != "EVACUATION" && appMode != "LOADING" && appMode != "ERROR" && !isPaused) {
            startPersistentScan(cfg)
        }
    }

    @SuppressLint("MissingPermission")
    override fun onPause() {
        super.onPause()
        stopPersistentScan()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the speech engine and the executor created with the activity.
        tts?.shutdown()
        cameraExecutor.shutdown()
    }

    // ── Akcje ────────────────────────────────────────────────────────────────

    internal fun beginLocating() {
        // Clears any earlier route state before detection starts; startPersistentScan returns
        // early if a scan is already running.
        navLogic?.reset()
        navLogic?.startLocationDetection()
        appMode        = "LOCATING"
        navigationText = "Szukam lokalizacji..."
        navConfig?.let { startPersistentScan(it) }
    }

    /** Ręczne ustawienie punktu startowego */
    internal fun manualSetLocation(dest: Destination, cfg: NavConfig) {
        navLogic?.stopLocationDetection()
        detectedLocation = dest.nodeId
        appMode          = "MENU"
        // The configured label wins; the destination's own name is used only when the node has
        // none.
        val label = cfg.nodeIdToLabel[dest.nodeId] ?: dest.name
        speak("Ustawiono lokalizacje: $label.")
    }

    internal fun togglePause() {
        isPaused = !isPaused
        // Pausing also cuts off whatever is being spoken; resuming restarts the scan only when a
        // configuration exists.
        if (isPaused) { stopPersistentScan(); tts?.stop() }
        else navConfig?.let { startPersistentScan(it) }
    }

    internal fun startNavigation(target: NavDestination) {
        selectedTarget = target
        isPaused       = false
        // Reset comes before setTarget and setCurrentLocation so the new target and any known
        // start point are not cleared by it.
        navLogic?.reset()
        navLogic?.setTarget(target.id)
        detectedLocation?.let { navLogic?.setCurrentLocation(it) }
        appMode        = "NAVIGATING"
        navigationText = "Szukam beaconow..."
        navConfig?.let { startPersistentScan(it) }
    }

    /** A scanned QR code known to the building starts navigation to its node; an unknown one is told. */
    internal fun onQrCode(code: String) {
        // Looks up the code, then the destination with that node id; a miss at either step is
        // announced as an unknown code.
        val nodeId = navConfig?.qrCodeToNodeId?.get(code)
        val target = navConfig?.destinations?.find { it.nodeId == nodeId }
        if (target == null) speak("Nieznany kod QR.") else startNavigation(target)
    }

    internal fun stopNavigation() {
        // Also runs as NavigationLogic's onStop callback; the scan keeps running, so results
        // continue to arrive in MENU.
        isEvacuation = false
        vibHelper.cancel()
        appMode = "MENU"
    }

    internal fun startEvacuation() {
        // Setting isEvacuation tells the poll the alarm is already shown, so later active polls
        // leave it alone.
        isEvacuation = true
        stopPersistentScan()
        navLogic?.reset()
        vibHelper.startEvacuation()
        appMode = "EVACUATION"
        speak("Alarm ewakuacyjny! Natychmiast opuść budynek.")
    }

    private fun cancelEvacuation() {
        isEvacuation = false
        vibHelper.cancel()
        speak("Alarm ewakuacyjny odwołany. Wracam do trybu nawigacji.")
        // Reached only from the poll when the backend alarm ends; it announces the change, then
        // returns to locating.
        beginLocating()
    }

    internal fun stopEvacuation() {
        // Clears the alarm without speaking; if the backend still reports it active, the next poll
        // raises it again within ten seconds.
        isEvacuation = false
        vibHelper.cancel()
        beginLocating()
    }

    // ── TTS ───────────────────────────────────────────────────────────────────

    private fun speak(t: String) {
        if (!isTtsReady) return
        // A time-based id is sent back in the progress callbacks below; QUEUE_FLUSH drops any text
        // still being spoken.
        val uid = "nav_${System.currentTimeMillis()}"
        tts?.speak(t, TextToSpeech.QUEUE_FLUSH, null, uid)
    }

    override fun onInit(status: Int) {
        if (status == TextToSpeech.SUCCESS) {
            // Polish voice is requested; readiness is set right after, so speak works from this
            // point on.
            tts?.language = Locale("pl", "PL")
            isTtsReady    = true
            tts?.setOnUtteranceProgressListener(object : UtteranceProgressListener() {
                override fun onStart(utteranceId: String) {}
                override fun onDone(utteranceId: String) {
                    // Progress events are posted to the UI thread before NavigationLogic sees
                    // them.
                    runOnUiThread { navLogic?.onTtsDone(utteranceId) }
                }
                @Deprecated("Deprecated in Java")
                override fun onError(utteranceId: String) {
                    runOnUiThread { navLogic?.onTtsError(utteranceId) }
                }
            })
        }
    }

    /**
     * Single-thread executor created with the activity and shut down in onDestroy.
     */
    internal val cameraExecutor: ExecutorService = Executors.newSingleThreadExecutor()
}
