/*
 * Defines opaque ARGB color constants, grouped as a green brand ramp, teal and orange accents,
 * neutrals, an error pair and per-category colors, and the theme file builds its Material color
 * schemes from them. Within each numbered ramp a higher number is a lighter shade, for example
 * Green10 near black up to Green99 near white.
 */
package com.evrevel.app.ui.theme

import androidx.compose.ui.graphics.Color

// Brand Green
val Green10 = Color(0xFF002200)
val Green20 = Color(0xFF004400)
val Green30 = Color(0xFF1B5E20)
val Green40 = Color(0xFF2E7D32)
/**
 * Green50 also becomes the status bar color, because the theme paints the bar with the light
 * scheme's primary.
 */
val Green50 = Color(0xFF388E3C)  // Primary
val Green60 = Color(0xFF43A047)
val Green70 = Color(0xFF4CAF50)
val Green80 = Color(0xFF66BB6A)
val Green90 = Color(0xFFA5D6A7)
val Green95 = Color(0xFFC8E6C9)
val Green99 = Color(0xFFF1F8E9)

// Accent Teal
val Teal20 = Color(0xFF003D3D)
val Teal30 = Color(0xFF005B5B)
val Teal40 = Color(0xFF00796B)
val Teal80 = Color(0xFF80CBC4)
val Teal90 = Color(0xFFB2DFDB)

// Accent Orange
val Orange20 = Color(0xFF4E2600)
val Orange30 = Color(0xFF7A3D00)
val Orange40 = Color(0xFFE65100)
val Orange80 = Color(0xFFFFCC80)
val Orange90 = Color(0xFFFFE0B2)

// Neutral shades
val NeutralWhite = Color(0xFFFAFAFA)
val NeutralLight = Color(0xFFF5F5F5)
val NeutralMedium = Color(0xFFE0E0E0)
val NeutralDark = Color(0xFF424242)
val NeutralBlack = Color(0xFF1A1A1A)

// Semantic
val ErrorRed = Color(0xFFD32F2F)
val ErrorRedLight = Color(0xFFFFCDD2)

// Category colors
val DairyBlue = Color(0xFF81D4FA)
val MeatRed = Color(0xFFEF5350)
val ProduceGreen = Color(0xFF66BB6A)
val LegumesBrown = Color(0xFF8D6E63)
val BakeryOrange = Color(0xFFFF9800)
val FrozenCyan = Color(0xFF4DD0E1)
val DrinksPurple = Color(0xFFAB47BC)
val SnacksYellow = Color(0xFFFFD54F)
val CleaningTeal = Color(0xFF26A69A)
val OtherGray = Color(0xFF9E9E9E)
