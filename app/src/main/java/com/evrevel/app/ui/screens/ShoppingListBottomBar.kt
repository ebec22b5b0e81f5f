/*
 * Draws a full-width, primary-colored bottom bar that opens the add dialog when tapped, with its
 * label supplied by ShoppingListBottomBarContent.
 */
package com.evrevel.app.ui.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.evrevel.app.ui.viewmodel.ShoppingViewModel

internal class ShoppingListBottomBar(
    private val viewModel: ShoppingViewModel,
) {

    @Composable
    operator fun invoke() {
        // The padding comes before the height, so the 48 dp bar sits above the navigation-bar
        // inset instead of being squeezed by it.
        val modifier = Modifier
            .fillMaxWidth()
            .navigationBarsPadding()
            .height(48.dp)
        Surface(
            onClick = ShowAddDialogAction(viewModel),
            modifier = modifier,
            color = MaterialTheme.colorScheme.primary,
            contentColor = MaterialTheme.colorScheme.onPrimary,
        ) {
            ShoppingListBottomBarContent()
        }
    }
}
