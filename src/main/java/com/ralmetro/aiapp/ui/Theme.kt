/*
 * Defines the app's dark color palette, corner shapes and serif font, and wraps screen content in
 * a Material 3 theme built from them. The color constants are public so screens can use them
 * directly. AppColors and AppShapes are private and reach composables only through AppTheme, which
 * installs them in MaterialTheme. Code must run inside AppTheme for MaterialTheme lookups to
 * return these values.
 */
package com.ralmetro.aiapp.ui

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Shapes
import androidx.compose.material3.Surface
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.GenericFontFamily
import androidx.compose.ui.unit.dp

/** Status and accent tints. */
val good = Color(0xFF5EDC9B)
val warn = Color(0xFFFFB547)
val bad = Color(0xFFFF7A7A)
val holidayBlue = Color(0xFF6CC4FF)
val accent = Color(0xFF8CA7FF)
val muted = Color(0xFF93A0B8)

/** Dark backdrop and surface colors. */
val inkTop = Color(0xFF17213B)
val inkBottom = Color(0xFF0B0F1A)
val surface1 = Color(0xFF161D2E)
val surface2 = Color(0xFF222B42)
val outlineInk = Color(0xFF2C3857)

/**
 * Not part of the theme's typography, so text uses it only where it is set explicitly.
 */
val serif: GenericFontFamily = FontFamily.Serif

/**
 * Color roles not listed here keep the darkColorScheme defaults.
 */
private val AppColors = darkColorScheme(
    primary = accent,
    onPrimary = Color(0xFF0B1230),
    secondary = Color(0xFFC4B5FD),
    background = inkBottom,
    onBackground = Color(0xFFE8ECF4),
    surface = surface1,
    onSurface = Color(0xFFE8ECF4),
    surfaceVariant = surface2,
    outline = outlineInk,
)

/**
 * extraSmall and extraLarge are not set, so they keep the Material defaults.
 */
private val AppShapes = Shapes(
    small = RoundedCornerShape(10.dp),
    medium = RoundedCornerShape(16.dp),
    large = RoundedCornerShape(22.dp),
)

/**
 * The caller's content is passed unchanged into the full-screen Surface.
 */
@Composable
fun AppTheme(content: @Composable () -> Unit) {
    MaterialTheme(colorScheme = AppColors, shapes = AppShapes) {
        // Sits inside MaterialTheme so colorScheme.background resolves to inkBottom. It fills the
        // screen so the backdrop covers everything, and its content color defaults to
        // onBackground.
        Surface(
            modifier = Modifier.fillMaxSize(),
            color = MaterialTheme.colorScheme.background,
            content = content,
        )
    }
}
