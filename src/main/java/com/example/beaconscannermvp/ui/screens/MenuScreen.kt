/*
 * Draws the main menu as a single scrolling column: a header with a pause toggle, a banner while
 * paused, the current-location card, the building map, one button per destination, a row with the
 * re-locate and QR buttons, a close button and a privacy-policy link. Every piece of state is
 * passed in, and the only state the screen keeps itself is its scroll position. The screen reports
 * taps only through the callbacks it receives. detectedLocation drives three things at once: the
 * location label, the current marker on the map, and which destination button is marked as the
 * user's present spot.
 */
package com.example.beaconscannermvp.ui.screens

import android.app.Activity
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.material.icons.filled.Navigation
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.Place
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.QrCodeScanner
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.beaconscannermvp.Destination
import com.example.beaconscannermvp.navigation.NavConfig
import com.example.beaconscannermvp.navigation.NavDestination
import com.example.beaconscannermvp.navigation.NavigationLogic
import com.example.beaconscannermvp.ui.components.BuildingMap
import com.example.beaconscannermvp.ui.theme.AccentCyan
import com.example.beaconscannermvp.ui.theme.NavyDivider
import com.example.beaconscannermvp.ui.theme.NavySurfaceHigh
import com.example.beaconscannermvp.ui.theme.PrimaryBlue
import com.example.beaconscannermvp.ui.theme.SuccessGreen
import com.example.beaconscannermvp.ui.theme.TextMuted
import com.example.beaconscannermvp.ui.theme.TextPrimary
import com.example.beaconscannermvp.ui.theme.TextSecondary
import com.example.beaconscannermvp.ui.theme.WarningAmber

/**
 * Callers own all state and must pass new values to see changes. detectedLocation is null while
 * the location is still unknown; when present it is a node id that is compared with each
 * NavDestination.nodeId. selectedTarget only supplies the map's target marker here. Starting
 * navigation is left entirely to onStartNavigation.
 */
@Composable
fun MenuScreen(
    beaconNodes: List<Destination>,
    navDestinations: List<NavDestination>,
    navConfig: NavConfig,
    detectedLocation: Int?,
    selectedTarget: NavDestination?,
    navLogic: NavigationLogic,
    isPaused: Boolean,
    onStartNavigation: (NavDestination) -> Unit,
    onBeginLocating: () -> Unit,
    onStartQR: () -> Unit,
    onStartEvacuation: () -> Unit,
    onTogglePause: () -> Unit
) {
    // A known node id is turned into readable text by navLogic.locationLabel, so the card shows a
    // name rather than a number. For example, a detectedLocation of 4 shows whatever
    // locationLabel(4) returns. While the location is null, a fixed placeholder string is shown
    // instead.
    val locLabel = detectedLocation?.let { navLogic.locationLabel(it) } ?: "Ustalanie..."
    // The scroll state is remembered, so the scroll position survives recompositions caused by
    // changes such as isPaused or detectedLocation.
    val scrollState = rememberScrollState()

    // Padding is applied after verticalScroll, so the 16dp inset sits inside the scrolled content
    // and scrolls along with it. spacedBy(10.dp) places the gap between every pair of children,
    // including the conditional pause banner when it is present.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(scrollState)
            .padding(horizontal = 16.dp, vertical = 16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // Header
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // weight(1f) lets the title column take all the width the IconButton does not need,
            // which keeps the toggle pinned to the right edge.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Top
            ) {
                Text(
                    "ASYSTENT URZĘDOWY",
                    color = AccentCyan,
                    style = MaterialTheme.typography.titleMedium.copy(
                        fontWeight = FontWeight.Bold,
                        letterSpacing = 1.5.sp
                    )
                )
                // The building name comes from navConfig, so the header changes with the
                // configuration that is passed in.
                Text(
                    navConfig.buildingName,
                    color = TextSecondary,
                    style = MaterialTheme.typography.bodySmall
                )
            }
            // Toggle pause/resume
            IconButton(
                onClick = onTogglePause,
                modifier = Modifier.semantics {
                    // The spoken label describes what a tap will do, not the current state. The
                    // inner Icon has a null description, so only this label is read.
                    contentDescription = if (isPaused) "Wznów wykrywanie" else "Zatrzymaj wykrywanie"
                }
            ) {
                // The icon shows the action the tap performs: PlayArrow in green while paused (tap
                // resumes) and Pause in amber while running.
                Icon(
                    imageVector = if (isPaused) Icons.Default.PlayArrow else Icons.Default.Pause,
                    contentDescription = null,
                    modifier = Modifier.size(28.dp),
                    tint = if (isPaused) SuccessGreen else WarningAmber
                )
            }
        }

        // Pause banner
        if (isPaused) {
            // The banner is only in the composition while isPaused is true. Resuming removes it,
            // and everything below moves up by its height plus the 10dp gap.
            Card(
                modifier = Modifier.fillMaxWidth(),
                colors = CardDefaults.cardColors(containerColor = WarningAmber.copy(alpha = 0.15f)),
                elevation = CardDefaults.cardElevation(defaultElevation = 0.dp)
            ) {
                Row(
                    modifier = Modifier.padding(12.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Icon(
                        imageVector = Icons.Default.Pause,
                        contentDescription = null,
                        modifier = Modifier.size(20.dp),
                        tint = WarningAmber
                    )
                    Spacer(modifier = Modifier.width(10.dp))
                    Text(
                        "Wykrywanie zatrzymane",
                        style = MaterialTheme.typography.labelMedium,
                        color = WarningAmber
                    )
                }
            }
        }

        // Aktualna lokalizacja
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .semantics {
                    // The card's description includes locLabel, so a screen reader announces the
                    // placeholder while the location is unknown and the label once it is known.
                    contentDescription = "Twoja aktualna lokalizacja: $locLabel"
                },
            colors = CardDefaults.cardColors(containerColor = NavySurfaceHigh),
            elevation = CardDefaults.cardElevation(defaultElevation = 2.dp)
        ) {
            Row(
                modifier = Modifier.padding(horizontal = 16.dp, vertical = 16.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The icon's description is passed as null, which leaves the card-level
                // description to speak for it.
                Icon(Icons.Default.LocationOn, null, modifier = Modifier.size(28.dp), tint = AccentCyan)
                Spacer(modifier = Modifier.width(12.dp))
                Column {
                    Text("Twoja lokalizacja", color = TextSecondary, style = MaterialTheme.typography.labelMedium)
                    Text(locLabel, color = TextPrimary, style = MaterialTheme.typography.titleSmall)
                }
            }
        }

        // Mapa
        BuildingMap(
            modifier = Modifier.fillMaxWidth().height(240.dp),
            navConfig = navConfig,
            currentLocation = detectedLocation,
            targetLocation = selectedTarget?.nodeId
        )

        // Przyciski nawigacji
        Text("Wybierz cel", color = TextMuted, style = MaterialTheme.typography.labelLarge)

        // One button is drawn for each destination, in list order. isHere compares the detected
        // node id with dest.nodeId. For example, with detectedLocation 5 and destinations of
        // nodeId 2 and 5, only the second button is marked. While detectedLocation is null, no
        // destination with a non-null nodeId is marked.
        navDestinations.forEach { dest ->
            val isHere = detectedLocation == dest.nodeId

            // Navigation to the node the user already stands at is blocked twice: the button is
            // disabled and the click handler also checks isHere. Because isHere always disables
            // it, that button is drawn with the disabled colours, NavySurfaceHigh and
            // TextSecondary.
            Button(
                onClick = { if (!isHere) onStartNavigation(dest) },
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(min = if (isHere) 96.dp else 64.dp)
                    .semantics {
                        // The spoken label changes with isHere, so a screen reader says "you are
                        // at" rather than "navigate to" for the node where the user already
                        // stands.
                        contentDescription = if (isHere) "Jesteś przy ${dest.name}" else "Nawiguj do ${dest.name}"
                    },
                colors = ButtonDefaults.buttonColors(
                    containerColor = if (isHere) NavySurfaceHigh else PrimaryBlue,
                    contentColor = TextPrimary,
                    disabledContainerColor = NavySurfaceHigh,
                    disabledContentColor = TextSecondary
                ),
                elevation = ButtonDefaults.buttonElevation(defaultElevation = if (isHere) 0.dp else 2.dp),
                enabled = !isHere
            ) {
                // The current node gets a larger Place icon (44dp against 28dp) and a taller
                // minimum height (96dp against 64dp), so it stands out in the list of otherwise
                // uniform buttons.
                Icon(
                    imageVector = if (isHere) Icons.Default.Place else Icons.Default.Navigation,
                    contentDescription = null,
                    modifier = Modifier.size(if (isHere) 44.dp else 28.dp)
                )
                Spacer(modifier = Modifier.width(12.dp))
                // Only the current node gets a two-line layout: its name at 20sp with a smaller
                // "you are here" subtitle beneath it.
                if (isHere) {
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        Text(dest.name, fontSize = 20.sp, fontWeight = FontWeight.Bold)
                        Spacer(modifier = Modifier.height(4.dp))
                        Text(
                            "Jesteś tutaj",
                            color = TextSecondary,
                            fontSize = 14.sp,
                            fontWeight = FontWeight.Normal
                        )
                    }
                } else {
                    // Every other destination shows just its name on a single line at 16sp.
                    Text(dest.name, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                }
            }
        }

        // Separator
        HorizontalDivider(
            modifier = Modifier.padding(vertical = 6.dp),
            color = NavyDivider
        )

        // Ponownie wynajdź + Skaner QR w jednym wierszu
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.Top
        ) {
            // Both buttons in this row use weight(1f), so they split the row width equally after
            // the 10dp gap. They share a fixed 64dp height, which keeps their tops aligned. This
            // one calls onBeginLocating to start detecting the location again.
            OutlinedButton(
                onClick = onBeginLocating,
                modifier = Modifier
                    .weight(1f)
                    .height(64.dp)
                    .semantics { contentDescription = "Wykryj ponownie lokalizację" },
                colors = ButtonDefaults.outlinedButtonColors(contentColor = AccentCyan)
            ) {
                Icon(Icons.Default.LocationOn, null, modifier = Modifier.size(28.dp))
                Spacer(modifier = Modifier.width(8.dp))
                Text("Wykryj ponownie", fontSize = 16.sp, fontWeight = FontWeight.Bold)
            }

            // This button opens the QR scanner through onStartQR and is tinted in a quieter
            // secondary colour than the re-locate button.
            OutlinedButton(
                onClick = onStartQR,
                modifier = Modifier
                    .weight(1f)
                    .height(64.dp)
                    .semantics { contentDescription = "Otwórz skaner kodów QR" },
                colors = ButtonDefaults.outlinedButtonColors(contentColor = TextSecondary)
            ) {
                Icon(Icons.Default.QrCodeScanner, null, modifier = Modifier.size(28.dp))
                Spacer(modifier = Modifier.width(8.dp))
                Text("Skaner QR", fontSize = 16.sp, fontWeight = FontWeight.Bold)
            }
        }


        // Zamknij aplikację
        val context = LocalContext.current
        // The as? cast gives null when the composition's context is not an Activity. In that case
        // the close button's click does nothing, because the call below uses ?.
        val activity = context as? Activity

        // finish() ends only the hosting Activity. Any other components of the app are not stopped
        // here.
        OutlinedButton(
            onClick = { activity?.finish() },
            modifier = Modifier
                .fillMaxWidth()
                .height(64.dp)
                .semantics { contentDescription = "Zamknij aplikację" },
            colors = ButtonDefaults.outlinedButtonColors(contentColor = TextMuted)
        ) {
            Icon(Icons.Default.Close, null, modifier = Modifier.size(28.dp))
            Spacer(modifier = Modifier.width(8.dp))
            Text("Zamknij aplikację", fontSize = 16.sp, fontWeight = FontWeight.Bold)
        }

        // Link polityka prywatności
        val uriHandler = LocalUriHandler.current
        // The privacy page is opened through the platform URI handler taken from the composition,
        // which passes the fixed address on to whatever app handles it.
        TextButton(
            onClick = { uriHandler.openUri("https://app.example/polityka-prywatnosci/") },
            modifier = Modifier
                .fillMaxWidth()
                .semantics { contentDescription = "Otwórz politykę prywatności" }
        ) {
            // Muted, underlined small text makes this button read as a link rather than a main
            // action.
            Text(
                "Polityka prywatności",
                color = TextMuted,
                style = MaterialTheme.typography.labelSmall,
                textDecoration = TextDecoration.Underline
            )
        }
    }
}
