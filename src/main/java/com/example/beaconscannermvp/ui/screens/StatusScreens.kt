package com.example.beaconscannermvp.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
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
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.beaconscannermvp.ui.theme.AccentCyan
import com.example.beaconscannermvp.ui.theme.DangerRed
import com.example.beaconscannermvp.ui.theme.PrimaryBlue
import com.example.beaconscannermvp.ui.theme.TextMuted
import com.example.beaconscannermvp.ui.theme.TextPrimary
import com.example.beaconscannermvp.ui.theme.TextSecondary

// Stateless screens for the modes that MenuScreen and LocatingScreen don't cover; every user
// action is passed back through a callback.

@Composable
private fun CenteredColumn(content: @Composable () -> Unit) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 20.dp, vertical = 32.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(20.dp, Alignment.CenterVertically)
    ) { content() }
}

@Composable
private fun WideButton(label: String, onClick: () -> Unit, icon: @Composable () -> Unit) {
    Button(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth().height(80.dp),
        colors = ButtonDefaults.buttonColors(containerColor = PrimaryBlue, contentColor = TextPrimary)
    ) {
        icon()
        Spacer(modifier = Modifier.width(10.dp))
        Text(label, fontSize = 18.sp, fontWeight = FontWeight.Bold)
    }
}

@Composable
fun LoadingScreen() {
    CenteredColumn {
        CircularProgressIndicator(color = AccentCyan, modifier = Modifier.size(64.dp))
        Text("Ładowanie mapy budynku...", style = MaterialTheme.typography.bodyLarge, color = TextSecondary)
    }
}

@Composable
fun ErrorScreen(message: String, onRetry: () -> Unit) {
    CenteredColumn {
        Text(
            "Nie udało się pobrać mapy budynku",
            style = MaterialTheme.typography.titleSmall,
            color = DangerRed,
            textAlign = TextAlign.Center
        )
        Text(message, style = MaterialTheme.typography.bodyMedium, color = TextMuted, textAlign = TextAlign.Center)
        WideButton("Spróbuj ponownie", onRetry) { Icon(Icons.Default.Refresh, null, modifier = Modifier.size(28.dp)) }
    }
}

@Composable
fun NavigatingScreen(targetName: String, instruction: String, liveRssi: Int, onStop: () -> Unit) {
    val signal = rssiIndicator(liveRssi)
    CenteredColumn {
        Text("Cel: $targetName", style = MaterialTheme.typography.titleSmall, color = AccentCyan, textAlign = TextAlign.Center)
        Text(instruction, style = MaterialTheme.typography.headlineLarge, color = TextPrimary, textAlign = TextAlign.Center)
        Row(verticalAlignment = Alignment.CenterVertically) {
            Icon(signal.icon, null, modifier = Modifier.size(28.dp), tint = signal.color)
            Spacer(modifier = Modifier.width(8.dp))
            Text("Sygnał: ${signal.label}", color = signal.color, style = MaterialTheme.typography.labelLarge)
        }
        WideButton("Zakończ nawigację", onStop) { Icon(Icons.Default.Close, null, modifier = Modifier.size(28.dp)) }
    }
}

@Composable
fun EvacuationScreen(onStop: () -> Unit) {
    CenteredColumn {
        Text("ALARM EWAKUACYJNY", style = MaterialTheme.typography.titleLarge, color = DangerRed, textAlign = TextAlign.Center)
        Text("Natychmiast opuść budynek.", style = MaterialTheme.typography.titleSmall, color = TextPrimary, textAlign = TextAlign.Center)
        WideButton("Wyłącz alarm", onStop) { Icon(Icons.Default.Close, null, modifier = Modifier.size(28.dp)) }
    }
}
