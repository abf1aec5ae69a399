/*
 * Renders a scrollable screen where the user picks a destination by hand, and maps a
 * signal-strength reading to an icon, colour and word for display. The screen holds no state of
 * its own: the caller supplies the destination list and receives the chosen Destination through a
 * callback. It shows a header, a divider, a card and a prompt, then one full-width button per
 * destination. rssiIndicator sorts a reading into one of three bands.
 */
package com.example.beaconscannermvp.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MyLocation
import androidx.compose.material.icons.filled.SignalCellular0Bar
import androidx.compose.material.icons.filled.SignalCellular4Bar
import androidx.compose.material.icons.filled.SignalCellularAlt
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.beaconscannermvp.Destination
import com.example.beaconscannermvp.ui.theme.AccentCyan
import com.example.beaconscannermvp.ui.theme.NavySurface
import com.example.beaconscannermvp.ui.theme.PrimaryBlue
import com.example.beaconscannermvp.ui.theme.SuccessGreen
import com.example.beaconscannermvp.ui.theme.TextMuted
import com.example.beaconscannermvp.ui.theme.TextPrimary
import com.example.beaconscannermvp.ui.theme.WarningAmber

/**
 * Each button's lambda captures its own dest, so a tap hands exactly that Destination to
 * onManualSetLocation. Anything that should follow a choice, such as navigation or saving, happens
 * in the caller. An empty list leaves only the header, divider, card and prompt on screen.
 */
@Composable
fun LocatingScreen(
    destinations: List<Destination>,
    onManualSetLocation: (Destination) -> Unit
) {
    // verticalScroll keeps every button reachable when there are many destinations. spacedBy puts
    // 20 dp between each pair of children, so no Spacer is needed between them.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 20.dp, vertical = 32.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(20.dp)
    ) {
        // Header branding
        Text(
            text = "ASYSTENT URZĘDOWY",
            style = MaterialTheme.typography.titleLarge.copy(
                letterSpacing = 2.sp
            ),
            color = AccentCyan,
            textAlign = TextAlign.Center
        )

        // The 64 dp width makes the divider a short bar, centred by the column's alignment, rather
        // than a full-width rule.
        HorizontalDivider(
            modifier = Modifier.width(64.dp),
            thickness = 3.dp,
            color = PrimaryBlue
        )

        Card(
            modifier = Modifier.fillMaxWidth(),
            colors = CardDefaults.cardColors(containerColor = NavySurface),
            elevation = CardDefaults.cardElevation(defaultElevation = 2.dp)
        ) {
        }

        Text(
            text = "lub wybierz ręcznie:",
            style = MaterialTheme.typography.bodyMedium,
            color = TextMuted
        )

        // Manual fallback buttons
        destinations.forEach { dest ->
            OutlinedButton(
                onClick = { onManualSetLocation(dest) },
                modifier = Modifier
                    .fillMaxWidth()
                    .height(80.dp)
                    .semantics { contentDescription = "Ustaw lokalizację: ${dest.name}" },
                colors = ButtonDefaults.outlinedButtonColors(
                    contentColor = TextPrimary
                )
            ) {
                // The icon's description is null because the button's semantics already give a
                // spoken label that includes the destination name, so a screen reader does not
                // announce the icon separately.
                Icon(
                    imageVector = Icons.Default.MyLocation,
                    contentDescription = null,
                    modifier = Modifier.size(22.dp)
                )
                // OutlinedButton lays out its content in a row, so this horizontal gap separates
                // the icon from the name.
                Spacer(modifier = Modifier.width(10.dp))
                Text(text = dest.name, style = MaterialTheme.typography.labelLarge)
            }
        }
    }
}

/** The signal strength as shown: an icon, its colour and a word. */
data class RssiIndicator(val icon: ImageVector, val color: Color, val label: String)

/**
 * The bands are checked from strongest down, and each threshold is inclusive, so the first match
 * wins. For example, -55 falls in the first band, -70 and exactly -80 fall in the second, and -81
 * or lower falls through to the last.
 */
fun rssiIndicator(rssi: Int): RssiIndicator = when {
    rssi >= -60 -> RssiIndicator(
        Icons.Default.SignalCellular4Bar,
        SuccessGreen, "mocny"
    )
    rssi >= -80 -> RssiIndicator(
        Icons.Default.SignalCellularAlt,
        WarningAmber, "średni"
    )
    else -> RssiIndicator(
        Icons.Default.SignalCellular0Bar,
        TextMuted, "słaby"
    )
}
