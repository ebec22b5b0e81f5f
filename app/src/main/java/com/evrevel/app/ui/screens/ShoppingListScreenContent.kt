/*
 * Renders the header of a shopping list screen from the current ShoppingUiState: a title row with
 * the list name, item and member counts and a back button, then a row of icon buttons. The back,
 * share and compare callbacks given to the constructor are wired straight into buttons. The voice
 * and star buttons instead get handler objects built from the uiState holder and context, and from
 * the viewModel. Content must run inside a composition. Button visibility depends on
 * isInBudgetGroup, which is fixed per instance, and on whether items is empty, which is checked
 * again on each recomposition.
 */
package com.evrevel.app.ui.screens

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowForward
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material.icons.filled.Share
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.evrevel.app.ui.viewmodel.ShoppingUiState
import com.evrevel.app.ui.viewmodel.ShoppingViewModel

/**
 * Top section of the shopping list: title bar with back button and action toolbar.
 */
internal class ShoppingListScreenContent(
    private val onBack: () -> Unit,
    private val uiState: State<ShoppingUiState>,
    private val onShareClick: () -> Unit,
    private val isInBudgetGroup: Boolean,
    private val onCompareClick: () -> Unit,
    private val context: Context,
    private val viewModel: ShoppingViewModel,
) {
    /**
     * Reading uiState.value here subscribes this composable, so any change to the list or its
     * items recomposes the whole header.
     */
    @Composable
    fun Content() {
        // The outer column stacks the title row above the toolbar, and statusBarsPadding pushes
        // both below the system status bar.
        Column(
            modifier = Modifier.fillMaxWidth().statusBarsPadding(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Row(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 4.dp, vertical = 8.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // weight(1f) gives this column all the width left after the back button, so with
                // maxLines = 1 a long list name cannot push the button off the row.
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    // While list is still null, a fixed Hebrew placeholder title is shown instead
                    // of a name.
                    Text(
                        text = uiState.value.list?.name ?: "רשימת קניות",
                        fontWeight = FontWeight.Bold,
                        maxLines = 1,
                        style = MaterialTheme.typography.titleLarge,
                    )
                    // The count line appears only once a list is loaded; memberCount falls back to
                    // 0.
                    if (uiState.value.list != null) {
                        // For 3 items and memberCount 5 this reads "3 פריטים • 5 משתתפים". The
                        // item count comes from items, not from the list object, and the text uses
                        // onPrimary at 70% opacity so it reads as secondary to the title.
                        Text(
                            text =
                                "${uiState.value.items.size} פריטים • ${uiState.value.list?.memberCount ?: 0} משתתפים",
                            color =
                                MaterialTheme.colorScheme.onPrimary.copy(
                                    alpha = 0.7f,
                                ),
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }
                }
                IconButton(
                    onClick = onBack,
                ) {
                    Icon(Icons.Default.ArrowForward, contentDescription = "חזור")
                }
            }

            // SpaceEvenly spreads whichever buttons remain after the two checks below, so the
            // spacing changes when the star or compare button is hidden.
            Row(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 2.dp),
                horizontalArrangement = Arrangement.SpaceEvenly,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                IconButton(
                    onClick = onShareClick,
                ) {
                    Icon(Icons.Default.Share, contentDescription = "שיתוף")
                }
                // A new ShareListAction is built on each recomposition and passed as the click
                // handler; it receives the State holder itself and the context, not a snapshot of
                // the current value.
                IconButton(
                    onClick = ShareListAction(uiState, context),
                ) {
                    Icon(Icons.Default.Mic, contentDescription = "הקלטה קולית")
                }
                // Lists in a budget group have no budget of their own, so they never show this star
                // button, which opens the list's budget dialog.
                if (!isInBudgetGroup) {
                    // isInBudgetGroup is a constructor value, so this button's presence changes
                    // only when a new instance is created, not with uiState updates.
                    IconButton(
                        onClick = ShowBudgetDialogAction(viewModel),
                    ) {
                        Icon(Icons.Default.Star, contentDescription = "תבניות מועדפות")
                    }
                }
                // Price comparison is offered only when the list has at least one item.
                if (uiState.value.items.isNotEmpty()) {
                    // Because this check reads uiState.value, the button appears as soon as the
                    // first item is added and disappears when the last one is removed.
                    IconButton(
                        onClick = onCompareClick,
                    ) {
                        Icon(Icons.Default.Check, contentDescription = "השוואת מחירים")
                    }
                }
            }
        }
    }
}
