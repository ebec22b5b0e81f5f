/*
 * Supplies the row content for a reset-code button, switching between a small spinner and a fixed
 * text label.
 */
package com.evrevel.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

fun forgotPasswordButtonContent(isLoading: MutableState<Boolean>): @Composable RowScope.() -> Unit {
    return {
        // Reading isLoading.value inside the lambda lets Compose recompose the content when the
        // flag changes, so the spinner replaces the label while loading.
        if (isLoading.value) {
            CircularProgressIndicator(
                modifier = Modifier.size(24.dp),
                strokeWidth = 2.dp
            )
        } else {
            Text(
                "שלח קוד איפוס",
                style = MaterialTheme.typography.titleMedium
            )
        }
    }
}
