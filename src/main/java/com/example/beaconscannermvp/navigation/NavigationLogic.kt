package com.example.beaconscannermvp.navigation

import android.util.Log
import androidx.compose.runtime.mutableIntStateOf
import com.example.beaconscannermvp.ble.DominantBeaconSelector
import com.example.beaconscannermvp.ble.RssiStabilizer

/**
 * Silnik nawigacji oparty o routing po grafie beaconów.
 *
 * Zasady:
 * - stabilizacja RSSI (RssiStabilizer)
 * - tryb wykrywania lokalizacji startowej (detectLocation) lub tryb nawigacji (evaluate)
 * - TTS: 5s cooldown między instrukcjami, watchdog 6s
 * - targetNodeId = null → skanowanie w trybie idle bez instrukcji
 */
class NavigationLogic(
    private val config: NavConfig,
    private val onSpeak: (String) -> Unit,
    private val onUpdateVisual: (String) -> Unit,
    private val onNextBeacon: (String) -> Unit,
    private val onStop: () -> Unit,
    private val onLocationDetected: (nodeId: Int) -> Unit = {}
) {
    private val graph = DynamicBeaconGraph(config.adjacency)
    private val stabilizer = RssiStabilizer()
    val selector = DominantBeaconSelector(8)
    private var targetNodeId: Int? = null
    private var currentRoute: List<Int> = emptyList()
    private var routeIndex: Int = 0

    private val cooldownMs = 5_000L
    private val watchdogMs = 6_000L
    private val beaconTtlMs = 2_000L   // beacon usuwany z mapy po 2s ciszy

    // nodeId → ustabilizowane RSSI, z czasem ostatniej aktualizacji (do TTL filtering)
    val stabilizedMap = mutableMapOf<Int, Int>()
    private val stabilizedMapTime = mutableMapOf<Int, Long>()
    
    var isSpeaking: Boolean = false
    private var lastSpeakTime: Long = 0L
    var lastSpokenId: String = ""

    // ── Lokalizacja startowa ──────────────────────────────────────────────
    var currentLocation: Int? = null
        private set
    private var locationDetectionActive = false
    private var locationStableCount = 0
    private var lastLocationCandidate: Int? = null
    private val locationStableRequired = 2

    // Compose state, so UI reading currentStep recomposes on change.
    private var currentStepState = mutableIntStateOf(1)
    var currentStep: Int
        get() = currentStepState.intValue
        set(value) { currentStepState.intValue = value }

    // ── Publiczne API ──────────────────────────────────────────────────────

    fun setTarget(destId: String) {
        // An unknown destId leaves the current target and route unchanged.
        val destination = config.destinations.find { it.id == destId } ?: return
        setTargetByNodeId(destination.nodeId)
    }

    /**
     * Ustawia cel nawigacji po numerze nodeId (z QR kodu lub ręcznego wyboru).
     * Jeśli bieżąca lokalizacja jest znana, trasa jest od razu obliczana.
     */
    fun setTargetByNodeId(nodeId: Int) {
        targetNodeId = nodeId
        currentRoute = emptyList()
        routeIndex = 0
        // If the location is still unknown, the route stays empty until a dominant beacon appears.
        currentLocation?.let { computeRoute(it) }
        Log.d("BeaconDebug", "Target set: nodeId=$nodeId route=$currentRoute")
    }

    /**
     * Ustawia bieżącą lokalizację manualnie.
     * Jeśli cel jest już ustawiony, trasa jest przeliczana od tej pozycji.
     */
    fun setCurrentLocation(nodeId: Int) {
        currentLocation = nodeId
        if (targetNodeId != null) computeRoute(nodeId)
        Log.d("BeaconDebug", "Current location seeded: nodeId=$nodeId")
    }

    /**
     * Włącza tryb wykrywania lokalizacji startowej.
     */
    fun startLocationDetection() {
        locationDetectionActive = true
        locationStableCount = 0
        lastLocationCandidate = null
        Log.d("BeaconDebug", "Location detection started")
    }

    fun stopLocationDetection() {
        locationDetectionActive = false
        locationStableCount = 0
        lastLocationCandidate = null
    }

    /** Aktualizuje stabilizator i ewaluuje logikę nawigacji. */
    fun updateAndCheck(mac: String, rssi: Int, isReturning: Boolean, selectedTargetId: String) {
        // TTS watchdog — wymuś odblokowanie jeśli od ostatniej wypowiedzi minęło > 6s
        if (isSpeaking && System.currentTimeMillis() - lastSpeakTime > watchdogMs) {
            Log.w("BeaconDebug", "TTS watchdog – force unlock")
            isSpeaking = false
        }

        // The sample is recorded before the MAC lookup, so MACs missing from macToNodeId still
        // feed the stabilizer.
        stabilizer.addSample(mac, rssi)
        val nodeId = config.macToNodeId[mac.uppercase()] ?: return
        val stab   = stabilizer.getStabilized(mac, false) ?: return

        stabilizedMap[nodeId] = stab
        stabilizedMapTime[nodeId] = System.currentTimeMillis()

        // TTL: usuń beacony nie widziane przez beaconTtlMs (np. > 2s)
        val now = System.currentTimeMillis()
        // Expiry only runs when some sample arrives. The node just updated is never dropped in the
        // same call.
        val expiredKeys = stabilizedMapTime.entries
            .filter { now - it.value > beaconTtlMs }
            .map { it.key }
        expiredKeys.forEach {
            stabilizedMap.remove(it)
            stabilizedMapTime.remove(it)
        }

        Log.d("BeaconDebug", "MAC=$mac raw=$rssi stab=$stab nodeId=$nodeId isSpeaking=$isSpeaking")

        // ── Tryb detekcji lokalizacji startowej ──────────────────────────
        if (locationDetectionActive) {
            val candidate = selector.detectLocation(stabilizedMap)
            // Confirmation needs the same non-null candidate on two calls in a row. The first
            // match sets the count to 1, the second raises it to 2. A null or different candidate
            // restarts the count.
            if (candidate != null && candidate == lastLocationCandidate) {
                locationStableCount++
                if (locationStableCount >= locationStableRequired) {
                    locationDetectionActive = false
                    locationStableCount = 0
                    currentLocation = candidate
                    Log.d("BeaconDebug", "Location confirmed: nodeId=$candidate")
                    onLocationDetected(candidate)
                }
            } else {
                lastLocationCandidate = candidate
                locationStableCount = if (candidate != null) 1 else 0
            }
            // While detection is active, navigation and speech are skipped entirely.
            return
        }

        // ── Tryb nawigacji ────────────────────────────────────────────────
        val dominant = selector.evaluate(stabilizedMap)

        // Uaktualnij bieżącą lokalizację jeśli zmienił się dominant
        if (dominant != null && dominant != currentLocation) {
            currentLocation = dominant
            // A dominant beacon on the route keeps the guidance going; one off the route (or the
            // first one, while the route is empty) restarts it from there.
            if (targetNodeId != null && dominant !in currentRoute) computeRoute(dominant)
        }

        // Brak targetu → nie nadawaj, tylko loguj
        if (targetNodeId == null) return
        if (dominant == null) return

        // Brak route → poinformuj użytkownika
        if (currentRoute.isEmpty()) {
            // This message ignores isSpeaking and repeats every cooldown while the route stays
            // empty.
            if (System.currentTimeMillis() - lastSpeakTime > cooldownMs) {
                triggerSpeak("Nie mogę wyznaczyć trasy do celu. " +
                    "Spróbuj zeskanować kod QR lub wybierz lokalizację ręcznie.")
            }
            return
        }

        // Blokada równoległego TTS
        if (isSpeaking) return

        // Cooldown między instrukcjami
        if (System.currentTimeMillis() - lastSpeakTime < cooldownMs) return

        if (routeIndex >= currentRoute.size) return

        // Sprawdź czy dominant zgadza się z oczekiwanym węzłem na trasie
        val expectedNodeId = currentRoute[routeIndex]
        // An instruction is only spoken when the dominant beacon equals the expected route node.
        // Other beacons wait silently.
        if (dominant != expectedNodeId) return

        // Sprawdź czy to ostatni węzeł = cel
        if (routeIndex == currentRoute.size - 1) {
            onUpdateVisual("JESTEŚ U CELU!")
            triggerSpeak("Jesteś u celu. Punkt docelowy znajduje się przed Tobą.")
            // Clearing the target makes later calls return early, at the targetNodeId check, until
            // a new target is set.
            targetNodeId = null
            currentRoute = emptyList()
            routeIndex = 0
            onStop()
            return
        }

        // Pobierz instrukcję dla krawędzi expectedNode → nextNode
        val nextNode = currentRoute[routeIndex + 1]
        val edgeInstr = config.edgeInstructions[expectedNodeId to nextNode]
        val destLabel = config.nodeIdToLabel[nextNode] ?: "punkt $nextNode"
        // With no edge instruction the distance is 0, and 0 leaves the distance out of the text.
        val distM = edgeInstr?.distanceM ?: 0f

        // Określ kierunek skrętu na podstawie poprzedniego węzła
        val (voice, visual) = if (routeIndex > 0) {
            val prevNode = currentRoute[routeIndex - 1]
            val direction = config.calcTurnDirection(prevNode, expectedNodeId, nextNode)
            buildInstruction(direction, distM, destLabel)
        } else {
            // Pierwszy krok — jeszcze nie wiemy skąd przyszedł, mów prosto
            val dist = if (distM > 0) " ${distM.toInt()} metrów" else ""
            // For example, 12.7f and "Hall" give "Idź 12 metrów do Hall.", because toInt
            // truncates.
            val voiceStr = edgeInstr?.voice ?: "Idź$dist do $destLabel."
            val visualStr = edgeInstr?.visual ?: "IDŹ DO\n$destLabel"
            voiceStr to visualStr
        }

        onUpdateVisual(visual)
        triggerSpeak(voice)
        // The index advances only after speaking, so the next instruction waits until nextNode
        // becomes dominant.
        routeIndex++

        // Przekaż MAC następnego beaconu na trasie
        val nextMac = config.macToNodeId.entries.firstOrNull { it.value == nextNode }?.key ?: ""
        if (nextMac.isNotEmpty()) onNextBeacon(nextMac)
    }

    fun onTtsDone(utteranceId: String) {
        isSpeaking = false
        Log.d("BeaconDebug", "TTS done $utteranceId")
    }

    fun onTtsError(utteranceId: String) {
        isSpeaking = false
        Log.w("BeaconDebug", "TTS error $utteranceId")
    }

    /** Reset stanu między sesjami */
    fun reset() {
        currentStep          = 1
        lastSpokenId         = ""
        targetNodeId         = null
        currentRoute         = emptyList()
        routeIndex           = 0
        currentLocation      = null
        isSpeaking           = false
        lastSpeakTime        = 0L
        locationDetectionActive = false
        locationStableCount  = 0
        lastLocationCandidate= null
        stabilizer.clear()
        selector.reset()
        stabilizedMap.clear()
        stabilizedMapTime.clear()
    }

    // ── Helpery ────────────────────────────────────────────────────────────

    /** Etykieta lokalizacji do wyświetlenia */
    fun locationLabel(nodeId: Int): String =
        config.nodeIdToLabel[nodeId] ?: "Punkt $nodeId"

    /** Mówione powitanie — "Jesteś przy: {label}." */
    fun locationAnnouncement(nodeId: Int): String {
        val label = config.nodeIdToLabel[nodeId] ?: "punkt $nodeId"
        return "Jesteś przy: $label."
    }

    private fun buildInstruction(
        direction: String, distanceM: Float, destLabel: String
    ): Pair<String, String> {
        val dirVoice  = when (direction) {
            "lewo"  -> "Skręć w lewo"
            "prawo" -> "Skręć w prawo"
            else    -> "Idź prosto"
        }
        val dirVisual = when (direction) {
            "lewo"  -> "SKRĘĆ W LEWO"
            "prawo" -> "SKRĘĆ W PRAWO"
            else    -> "IDŹ PROSTO"
        }
        val dist = if (distanceM > 0) " ${distanceM.toInt()} metrów" else ""
        // For example, "lewo", 12.7f and "Hall" give "Skręć w lewo 12 metrów do Hall." and "SKRĘĆ
        // W LEWO\n12m\ndo Hall". Any other direction means straight ahead.
        return "$dirVoice$dist do $destLabel." to "$dirVisual${if (distanceM > 0) "\n${distanceM.toInt()}m" else ""}\ndo $destLabel"
    }

    private fun computeRoute(from: Int) {
        val to = targetNodeId ?: return
        currentRoute = graph.calculateRoute(from, to)
        routeIndex   = 0
        Log.d("BeaconDebug", "Route: $from → $to path=$currentRoute")
    }

    private fun triggerSpeak(text: String) {
        isSpeaking    = true
        // The cooldown counts from the start of an utterance, not its end.
        lastSpeakTime = System.currentTimeMillis()
        onSpeak(text)
    }
}
