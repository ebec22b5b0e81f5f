/*
 * Wraps content in a Material 3 theme and tints the system status bar to match. EvreVelTheme
 * always takes the light scheme built from the shared color constants. Outside previews, it then
 * paints the status bar after each successful composition. Finally it hands the scheme and the
 * typography to MaterialTheme, which provides them to every composable inside content.
 */
package com.evrevel.app.ui.theme

import android.app.Activity
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalView
import androidx.core.view.WindowCompat

/**
 * Pairs each color role with an on-color for text and icons drawn over it, for example primary
 * Green50 with a white onPrimary.
 */
private val LightColorScheme = lightColorScheme(
    primary = Green50,
    onPrimary = Color.White,
    primaryContainer = Green95,
    onPrimaryContainer = Green10,

    secondary = Teal40,
    onSecondary = Color.White,
    secondaryContainer = Teal90,
    onSecondaryContainer = Teal20,

    tertiary = Orange40,
    onTertiary = Color.White,
    tertiaryContainer = Orange90,
    onTertiaryContainer = Orange20,

    background = NeutralWhite,
    onBackground = NeutralBlack,

    surface = Color.White,
    onSurface = NeutralBlack,
    surfaceVariant = NeutralLight,
    onSurfaceVariant = NeutralDark,

    error = ErrorRed,
    onError = Color.White,
    errorContainer = ErrorRedLight,
    onErrorContainer = Color(0xFF410002),

    outline = NeutralMedium,
)

/**
 * Dark counterpart, where roles take the light end of each ramp (primary Green80) and on-colors
 * take the dark end (onPrimary Green20).
 */
private val DarkColorScheme = darkColorScheme(
    primary = Green80,
    onPrimary = Green20,
    primaryContainer = Green30,
    onPrimaryContainer = Green90,

    secondary = Teal80,
    onSecondary = Teal20,
    secondaryContainer = Teal30,
    onSecondaryContainer = Teal90,

    tertiary = Orange80,
    onTertiary = Orange20,
    tertiaryContainer = Orange30,
    onTertiaryContainer = Orange90,

    background = NeutralBlack,
    onBackground = NeutralLight,

    surface = Color(0xFF1C1C1C),
    onSurface = NeutralLight,
    surfaceVariant = Color(0xFF2C2C2C),
    onSurfaceVariant = NeutralMedium,

    error = Color(0xFFFFB4AB),
    onError = Color(0xFF690005),
    errorContainer = Color(0xFF93000A),
    onErrorContainer = Color(0xFFFFDAD6),

    outline = Color(0xFF5C5C5C),
)

@Composable
fun EvreVelTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    content: @Composable () -> Unit
) {
    // App is light-mode only; darkTheme is ignored
    val colorScheme = LightColorScheme

    val view = LocalView.current
    // Skipped in edit mode, meaning layout previews, where there is no real window to style.
    if (!view.isInEditMode) {
        // SideEffect runs after every successful recomposition, so the bar color is reapplied
        // whenever the theme recomposes.
        SideEffect {
            // The cast requires the view's context to be an Activity, and any other context throws
            // ClassCastException.
            val window = (view.context as Activity).window
            window.statusBarColor = colorScheme.primary.toArgb()
            // Light status bar appearance asks for dark bar icons, drawn over the Green50 bar.
            WindowCompat.getInsetsController(window, view).isAppearanceLightStatusBars = true
        }
    }

    MaterialTheme(
        colorScheme = colorScheme,
        typography = typography,
        content = content
    )
}
