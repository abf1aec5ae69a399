package com.example.beaconscannermvp.ui.theme

import androidx.compose.ui.graphics.Color

// Enterprise Navy Palette
val NavyBackground = Color(0xFF0F172A)   // Oscuro profundo principal
/**
 * Hex values are ARGB, so the leading FF makes every color here fully opaque.
 */
val NavySurface = Color(0xFF1E293B)      // Superficies
val NavySurfaceHigh = Color(0xFF263548)  // Superficies de alto relieve
val NavyDivider = Color(0xFF475569)      // Líneas divisorias

// Color Primario (Azul Brillante)
val PrimaryBlue = Color(0xFF3B82F6)
/**
 * Used as primaryContainer, so content on it takes onPrimaryContainer from the darkColorScheme
 * defaults, not PrimaryBlueOn.
 */
val PrimaryBlueDark = Color(0xFF2563EB)
val PrimaryBlueOn = Color(0xFFFFFFFF)    // Texto sobre fondos azules

// Color de Acento (Cian)
val AccentCyan = Color(0xFF67E8F9)

// Colores de Señal y Alertas
val SuccessGreen = Color(0xFF4ADE80)
val WarningAmber = Color(0xFFFBBF24)
val DangerRed = Color(0xFFFF6B6B)

// Colores de Texto
val TextPrimary = Color(0xFFFFFFFF)
val TextSecondary = Color(0xFFCBD5E1)
val TextMuted = Color(0xFF94A3B8)
