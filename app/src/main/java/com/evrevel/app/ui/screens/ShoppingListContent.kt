/*
 * Builds the rows of the shopping list's LazyColumn from the current ShoppingUiState. The class is
 * itself a function of LazyListScope, so an instance can be passed wherever LazyColumn content is
 * expected. Rows are added in a fixed order: an optional budget card, the chain selector, a header
 * plus cards for each category, an optional total price row, the cart section and a bottom spacer.
 * Item cards send their toggle, delete and price edits to the view model through small action
 * objects.
 */
package com.evrevel.app.ui.screens

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.evrevel.app.ui.components.ShoppingItemCard
import com.evrevel.app.ui.viewmodel.ShoppingUiState
import com.evrevel.app.ui.viewmodel.ShoppingViewModel

/**
 * Content of the shopping list's LazyColumn.
 */
internal class ShoppingListContent(
    private val isInBudgetGroup: Boolean,
    private val uiState: State<ShoppingUiState>,
    private val viewModel: ShoppingViewModel,
    private val onPriceHistoryClick: ((itemName: String, chainId: Int) -> Unit)?
) : (LazyListScope) -> Unit {
    /**
     * The opt-in is needed because animateItemPlacement, used on every item card, is an
     * experimental foundation API.
     */
    @OptIn(ExperimentalFoundationApi::class)
    override fun invoke(scope: LazyListScope) {
        // The category map is read once per invocation, but each row lambda reads uiState.value
        // again when it composes.
        val itemsByCategory = uiState.value.itemsByCategory

        // Budget card (only if a budget is set and not in a budget group)
        if (!isInBudgetGroup && uiState.value.budgetInfo?.monthlyBudget != null) {
            // Fixed string keys keep rows stable as the list changes, so they must not collide
            // with item ids.
            scope.item(key = "budget_card") {
                with(ShoppingBudgetItem(uiState, viewModel)) { invoke() }
            }
        }

        // Chain selector (always shown)
        scope.item(key = "chain_selector") {
            ChainSelectorContent(uiState, viewModel)
        }

        // Shopping items grouped by category
        itemsByCategory.forEach { (category, items) ->
            // Category header
            scope.item(key = "header_${category.name}") {
                CategoryHeaderContent(category, items)
            }

            // Items in this category
            scope.items(
                items,
                key = { it.id }
            ) { item ->
                ShoppingItemCard(
                    item = item,
                    onToggleCart = ToggleCartAction(viewModel, item),
                    onDelete = DeleteItemAction(viewModel, item),
                    modifier = Modifier.animateItemPlacement(),
                    price = uiState.value.itemPrices[item.name],
                    onPriceHistoryClick = if (onPriceHistoryClick != null && uiState.value.selectedChainId != null) {
                        remember(onPriceHistoryClick, uiState) { PriceHistoryProductAction(onPriceHistoryClick, uiState) }
                    } else null,
                    onPriceChange = UpdatePriceAction(viewModel)
                )
            }
        }

        // Total price for selected chain
        if (uiState.value.selectedChainId != null && uiState.value.itemPrices.isNotEmpty()) {
            // The total needs both a selected chain and at least one known price; a selected chain
            // with an empty price map adds no row.
            scope.item(key = "total_price") {
                TotalPriceContent(uiState)
            }
        }

        // Cart section (items in the cart)
        if (uiState.value.itemsInCart.isNotEmpty()) {
            scope.item(key = "cart_divider") {
                // A CartCountItemContent is built from the state and then called with this
                // LazyItemScope as its argument.
                CartCountItemContent(uiState)(this)
            }

            // Cart items come after the total row and are keyed by id like the category items.
            scope.items(
                uiState.value.itemsInCart,
                key = { it.id }
            ) { item ->
                ShoppingItemCard(
                    item = item,
                    onToggleCart = ToggleCartAction(viewModel, item),
                    onDelete = DeleteItemAction(viewModel, item),
                    modifier = Modifier.animateItemPlacement(),
                    price = uiState.value.itemPrices[item.name],
                    onPriceHistoryClick = if (onPriceHistoryClick != null && uiState.value.selectedChainId != null) {
                        // This is remembered for the same reason as the category cards: keyed on
                        // the callback and the State object, the action is reused across
                        // recompositions, and it gets the State itself rather than a snapshot of
                        // it.
                        remember(onPriceHistoryClick, uiState) { PriceHistoryProductAction(onPriceHistoryClick, uiState) }
                    } else null,
                    onPriceChange = UpdatePriceAction(viewModel)
                )
            }
        }

        // Bottom spacing
        scope.item { Spacer(modifier = Modifier.height(80.dp)) }
    }
}
