package com.example.beaconscannermvp.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable

// Los roles no indicados usan los valores por defecto de darkColorScheme
private val EnterpriseColorScheme = darkColorScheme(
    primary = PrimaryBlue,                // Azul Brillante (#3B82F6)
    onPrimary = PrimaryBlueOn,            // Blanco sobre fondos primarios
    primaryContainer = PrimaryBlueDark,

    secondary = AccentCyan,               // Cian (#67E8F9)
    onSecondary = NavyBackground,          // Texto oscuro sobre el cian

    background = NavyBackground,          // Fondo oscuro global (#0F172A)
    onBackground = TextPrimary,           // Texto primario en blanco sobre tema oscuro
    surface = NavySurface,                // Tarjetas (#1E293B)
    onSurface = TextPrimary,              // Texto primario blanco sobre tarjetas
    surfaceVariant = NavySurfaceHigh,     // Superficies de alto relieve (#263548)
    onSurfaceVariant = TextSecondary,     // Textos secundarios (Slate 300)

    error = DangerRed,                    // Alertas (#FF6B6B)
    onError = TextPrimary,                // Blanco sobre color de peligro

    outline = NavyDivider                 // Borde divisorio (#475569)
)

/**
 * Content must be wrapped in this for MaterialTheme.colorScheme and MaterialTheme.typography to
 * resolve to the values defined here.
 */
@Composable
fun BeaconScannerMVPTheme(
    content: @Composable () -> Unit
) {
    // Only colors and typography are replaced; shapes keep the MaterialTheme defaults. The scheme
    // is always dark, whatever the system setting.
    MaterialTheme(
        colorScheme = EnterpriseColorScheme,
        typography = Typography,
        content = content
    )
}
