/*
 * Holds the state of one shopping list screen in a single ShoppingUiState flow and keeps it in
 * step with the server through CartRepository. Most actions change the state at once and then call
 * the repository in viewModelScope; toggles and deletes are applied before the server answers. A
 * poll every 10 s replaces the items and raises notifications for items that others added or moved
 * into the cart. The chosen chain is saved per list in preferences, and the price map loaded for
 * it supplies the price sent when an item goes into the cart.
 */
package com.evrevel.app.ui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.evrevel.app.EvreVelApp
import com.evrevel.app.data.model.Chain
import com.evrevel.app.data.model.ShoppingItem
import com.evrevel.app.data.model.UpdateItemRequest
import com.evrevel.app.data.repository.CartRepository
import com.evrevel.app.util.NotificationHelper
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * listId is fixed for the life of the instance and scopes the list, items, budget and preference
 * keys, so each instance serves one list.
 */
class ShoppingViewModel(private val listId: String) : ViewModel() {

    private val repository = CartRepository.getInstance()
    private val notificationHelper =
        NotificationHelper.getInstance(EvreVelApp.instance)

    private val _uiState = MutableStateFlow(ShoppingUiState())
    val uiState: StateFlow<ShoppingUiState> = _uiState.asStateFlow()

    private var syncJob: Job? = null
    private var undoJob: Job? = null
    /**
     * Wall-clock time of the last local toggle or delete; 0 means no cooldown is active.
     */
    private var lastModificationTime = 0L
    private val syncCooldownMs = 3000L
    /**
     * Ids of items this instance added; detectAndNotifyChanges skips them so the user is not
     * notified of their own additions; entries are only ever added.
     */
    private val myAddedItemIds = mutableSetOf<String>()

    /**
     * Each call launches its own coroutine, so these loads run side by side and may finish in any
     * order; auto chain selection looks up chains already in state and finds no match if
     * loadChains has not stored them yet.
     */
    init {
        loadList()
        loadChains()
        loadItemsAndInitChain()
        loadBudget()
        startAutoSync()
    }

    private fun loadChains() {
        viewModelScope.launch {
            try {
                repository.getChains().onSuccess { chains ->
                    _uiState.value = _uiState.value.copy(chains = chains)
                }
            } catch (e: Exception) {
                // Non-critical
            }
        }
    }

    /**
     * Like loadItems, but after a successful load it chooses a chain instead of only refreshing
     * prices for the current one.
     */
    private fun loadItemsAndInitChain() {
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isLoading = true, error = null)
            repository.getItems(listId)
                .onSuccess { items ->
                    _uiState.value = _uiState.value.copy(isLoading = false, items = items)
                    initChainSelection(items)
                }
                .onFailure { e ->
                    _uiState.value = _uiState.value.copy(isLoading = false, error = e.message)
                }
        }
    }

    private fun initChainSelection(items: List<ShoppingItem>) {
        viewModelScope.launch {
            val prefs = repository.getPrefs()
            // -1 marks a missing entry, and with no prefs both values fall back so the saved-chain
            // branch is skipped (it needs an id above 0 and a non-null name).
            val savedChainId = prefs?.getInt("chain_id_$listId", -1) ?: -1
            val savedChainName = prefs?.getString("chain_name_$listId", null)

            // A saved choice always wins; automatic selection runs only when nothing is saved and
            // the list has items.
            if (savedChainId > 0 && savedChainName != null) {
                _uiState.value = _uiState.value.copy(
                    selectedChainId = savedChainId,
                    selectedChainName = savedChainName
                )
                fetchPricesForChain(savedChainId)
            } else if (items.isNotEmpty()) {
                try {
                    val itemNames = items.map { it.name }
                    repository.comparePrices(itemNames).onSuccess { comparison ->
                        if (comparison.isNotEmpty()) {
                            // The first comparison entry is taken as the cheapest, so the order
                            // the repository returns decides the pick; an empty result leaves the
                            // chain unset.
                            val cheapest = comparison.first()
                            val chain = _uiState.value.chains.find { it.id == cheapest.chainId }
                            if (chain != null) {
                                _uiState.value = _uiState.value.copy(
                                    selectedChainId = chain.id,
                                    selectedChainName = chain.name
                                )
                                // Saving the automatic pick makes the next opening of this list
                                // take the saved-chain branch instead of comparing again.
                                prefs?.edit()
                                    ?.putInt("chain_id_$listId", chain.id)
                                    ?.putString("chain_name_$listId", chain.name)
                                    ?.apply()
                                fetchPricesForChain(chain.id)
                            }
                        }
                    }
                } catch (e: Exception) {
                    // Compare failed, leave chain unselected
                }
            }
        }
    }

    /**
     * State changes synchronously so the picker closes at once; the preference write runs in the
     * background and does not delay the price fetch.
     */
    fun selectChain(chain: Chain) {
        _uiState.value = _uiState.value.copy(
            selectedChainId = chain.id,
            selectedChainName = chain.name,
            showChainPicker = false
        )
        viewModelScope.launch {
            repository.getPrefs()?.edit()
                ?.putInt("chain_id_$listId", chain.id)
                ?.putString("chain_name_$listId", chain.name)
                ?.apply()
        }
        fetchPricesForChain(chain.id)
    }

    fun showChainPicker() {
        _uiState.value = _uiState.value.copy(showChainPicker = true)
    }

    fun hideChainPicker() {
        _uiState.value = _uiState.value.copy(showChainPicker = false)
    }

    fun clearChain() {
        // Cancelling stops an in-flight fetch from refilling itemPrices after they are cleared.
        priceJob?.cancel()
        _uiState.value = _uiState.value.copy(
            selectedChainId = null,
            selectedChainName = null,
            itemPrices = emptyMap(),
            showChainPicker = false
        )
        viewModelScope.launch {
            repository.getPrefs()?.edit()
                ?.remove("chain_id_$listId")
                ?.remove("chain_name_$listId")
                ?.apply()
        }
    }

    private var priceJob: Job? = null

    private fun fetchPricesForChain(chainId: Int) {
        // Only the latest request may write prices: switching from chain A to B cancels A's fetch
        // so A's map cannot land after B's.
        priceJob?.cancel()
        priceJob = viewModelScope.launch {
            // Items are read when the coroutine starts; if none are loaded yet it returns without
            // prices, and loadItems fetches again later when a chain is selected.
            val items = _uiState.value.items
            if (items.isEmpty()) return@launch
            val itemNames = items.map { it.name }
            try {
                repository.getBatchPrices(itemNames, chainId)
                    .onSuccess { priceMap ->
                        _uiState.value = _uiState.value.copy(itemPrices = priceMap)
                    }
            } catch (e: Exception) {
                // Price fetch errors are not shown
            }
        }
    }

    fun loadList() {
        viewModelScope.launch {
            repository.getList(listId).onSuccess { list ->
                _uiState.value = _uiState.value.copy(list = list)
            }
        }
    }

    /**
     * Full reload with a loading flag, used after adding an item and after clearing the cart.
     */
    fun loadItems() {
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isLoading = true, error = null)
            repository.getItems(listId)
                .onSuccess { items ->
                    _uiState.value = _uiState.value.copy(isLoading = false, items = items)
                    // Also refresh prices if we have a selected chain
                    _uiState.value.selectedChainId?.let { fetchPricesForChain(it) }
                }
                .onFailure { e ->
                    _uiState.value = _uiState.value.copy(isLoading = false, error = e.message)
                }
        }
    }

    /**
     * The first poll happens 10 s after start; the loop stops when syncJob or the scope is
     * cancelled.
     */
    private fun startAutoSync() {
        syncJob = viewModelScope.launch {
            while (isActive) {
                delay(10000)
                refreshSilently()
            }
        }
    }

    private suspend fun refreshSilently() {
        // Skips polling for 3 s after a local toggle or delete, so a server copy taken before that
        // change lands does not overwrite the optimistic list. deleteItem resets the timestamp to
        // 0 afterwards, unless a later change has set it, which lets sync resume at once.
        if (System.currentTimeMillis() - lastModificationTime < syncCooldownMs) return

        // Failures are dropped so polling stays silent; the old list is read before it is replaced
        // so the two can be compared.
        repository.getItems(listId).onSuccess { newItems ->
            val oldItems = _uiState.value.items
            detectAndNotifyChanges(oldItems, newItems)
            _uiState.value = _uiState.value.copy(items = newItems)
        }
    }

    private fun detectAndNotifyChanges(oldItems: List<ShoppingItem>, newItems: List<ShoppingItem>) {
        // With an empty old list nothing is compared, so no notifications fire when items first
        // appear, even if others added them.
        if (oldItems.isEmpty()) return

        val oldItemIds = oldItems.map { it.id }.toSet()
        val oldItemMap = oldItems.associateBy { it.id }

        // An item counts as added by others when its id is new to the list and this instance did
        // not add it.
        val addedByOthers = newItems.filter { item ->
            item.id !in oldItemIds && item.id !in myAddedItemIds
        }

        // Own toggles are already in the old list, so they show no false-to-true change; only a
        // move into the cart seen first on the server notifies, e.g. old inCart=false, new
        // inCart=true.
        val toggledToCart = newItems.filter { newItem ->
            val oldItem = oldItemMap[newItem.id]
            oldItem != null && !oldItem.inCart && newItem.inCart && newItem.id !in myAddedItemIds
        }

        for (item in addedByOthers) {
            notificationHelper.notifyItemAdded(item.name, item.addedByName)
        }
        for (item in toggledToCart) {
            notificationHelper.notifyItemToggled(item.name)
        }
    }

    /**
     * The id is recorded before loadItems so a poll that lands before the reload still does not
     * notify for this item.
     */
    fun addItem(name: String, category: String, quantity: Double, unit: String, price: Double? = null) {
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(showAddDialog = false)
            repository.addItem(listId, name, category, quantity, unit, price)
                .onSuccess { item ->
                    myAddedItemIds.add(item.id)
                    loadItems()
                }
                .onFailure { e ->
                    _uiState.value = _uiState.value.copy(error = e.message)
                }
        }
    }

    /**
     * The local item takes the price that was passed in, not a value from the server reply.
     */
    fun updateItemPrice(itemId: String, price: Double?) {
        viewModelScope.launch {
            repository.updateItem(itemId, UpdateItemRequest(price = price))
                .onSuccess { updated ->
                    val items = _uiState.value.items.map { item ->
                        if (item.id == itemId) item.copy(customPrice = price) else item
                    }
                    _uiState.value = _uiState.value.copy(items = items)
                }
                .onFailure { e ->
                    _uiState.value = _uiState.value.copy(error = e.message)
                }
        }
    }

    fun toggleItemCart(item: ShoppingItem) {
        val newInCart = !item.inCart
        // Set before the optimistic change so any poll within the next 3 s is skipped and cannot
        // bring back the old inCart value.
        lastModificationTime = System.currentTimeMillis()

        val updatedItems = _uiState.value.items.map {
            if (it.id == item.id) it.copy(inCart = newInCart) else it
        }
        // lastToggledItem keeps the item as it was before the toggle, which undoToggle restores.
        _uiState.value = _uiState.value.copy(
            items = updatedItems,
            lastToggledItem = item,
            showUndoSnackbar = true
        )

        // Restarting the timer gives a new toggle a full 5 s; only the most recent toggle can be
        // undone.
        undoJob?.cancel()
        undoJob = viewModelScope.launch {
            delay(5000)
            _uiState.value = _uiState.value.copy(lastToggledItem = null, showUndoSnackbar = false)
        }

        viewModelScope.launch {
            // Custom price first, then the chain price looked up by item name, else 0.0: with no
            // custom price and itemPrices["Milk"] = 1.5, 1.5 is sent; with neither, 0.0 becomes
            // null below.
            val price = item.customPrice ?: _uiState.value.itemPrices[item.name] ?: 0.0
            val chainId = _uiState.value.selectedChainId
            // Price and chain id are sent only when the item goes into the cart, and the price
            // only when positive.
            repository.toggleItemCart(
                listId, item.id, newInCart,
                if (newInCart && price > 0) price else null,
                if (newInCart) chainId else null,
            )

            // Check budget warning after adding item
            if (newInCart) {
                try {
                    // Runs after the toggle call returns, so the budget it fetches reflects the
                    // server after this toggle.
                    checkBudgetWarning()
                } catch (e: Exception) {
                    // Non-critical
                }
            }
        }
    }

    fun undoToggle() {
        // Does nothing once the snackbar has expired or been dismissed, because lastToggledItem is
        // null then.
        val lastItem = _uiState.value.lastToggledItem ?: return
        undoJob?.cancel()

        val updatedItems = _uiState.value.items.map {
            if (it.id == lastItem.id) lastItem else it
        }
        _uiState.value = _uiState.value.copy(
            items = updatedItems,
            lastToggledItem = null,
            showUndoSnackbar = false
        )

        viewModelScope.launch {
            // Sends the original inCart value without price or chain.
            repository.toggleItemCart(listId, lastItem.id, lastItem.inCart)
        }
    }

    fun deleteItem(itemId: String) {
        // The captured time lets the coroutine tell whether a later toggle or delete has replaced
        // it.
        val modifiedAt = System.currentTimeMillis()
        lastModificationTime = modifiedAt
        viewModelScope.launch {
            val updatedItems = _uiState.value.items.filter { it.id != itemId }
            _uiState.value = _uiState.value.copy(items = updatedItems)
            repository.deleteItem(listId, itemId)
            // Keeps the cooldown briefly after the delete call returns, then clears it so polling
            // is not blocked for the full 3 s, unless a later toggle or delete has set it anew.
            delay(500)
            if (lastModificationTime == modifiedAt) lastModificationTime = 0
        }
    }

    fun clearCart() {
        viewModelScope.launch {
            // On success loadItems clears isLoading; on failure it is cleared here.
            _uiState.value = _uiState.value.copy(isLoading = true)
            repository.clearCart(listId).onSuccess {
                loadItems()
            }.onFailure { e ->
                _uiState.value = _uiState.value.copy(isLoading = false, error = e.message)
            }
        }
    }

    fun showAddDialog() {
        _uiState.value = _uiState.value.copy(showAddDialog = true)
    }

    fun hideAddDialog() {
        _uiState.value = _uiState.value.copy(showAddDialog = false)
    }

    fun dismissSnackbar() {
        // Cancelling the timer stops a pending reset from firing after the snackbar is gone.
        undoJob?.cancel()
        _uiState.value = _uiState.value.copy(lastToggledItem = null, showUndoSnackbar = false)
    }

    // ---- Budget Management ----

    private var budgetWarningFired = false

    /**
     * Called at start and after setBudget so budgetInfo reflects the server.
     */
    fun loadBudget() {
        viewModelScope.launch {
            try {
                repository.getBudget(listId).onSuccess { budget ->
                    _uiState.value = _uiState.value.copy(budgetInfo = budget)
                }
            } catch (e: Exception) {
                // Budget fetch errors are ignored
            }
        }
    }

    /**
     * resetDay defaults to 1; after a successful save the budget is reloaded rather than built
     * locally.
     */
    fun setBudget(amount: Double, resetDay: Int = 1) {
        viewModelScope.launch {
            try {
                repository.setBudget(listId, amount, resetDay)
                    .onSuccess {
                        loadBudget()
                    }
                    .onFailure { e ->
                        _uiState.value = _uiState.value.copy(error = e.message)
                    }
            } catch (e: Exception) {
                _uiState.value = _uiState.value.copy(error = e.message)
            }
        }
    }

    fun showBudgetDialog() {
        _uiState.value = _uiState.value.copy(showBudgetDialog = true)
    }

    fun hideBudgetDialog() {
        _uiState.value = _uiState.value.copy(showBudgetDialog = false)
    }

    /**
     * The warning fires once per instance: budgetWarningFired is never reset here.
     */
    private fun checkBudgetWarning() {
        viewModelScope.launch {
            try {
                repository.getBudget(listId).onSuccess { budget ->
                    _uiState.value = _uiState.value.copy(budgetInfo = budget)
                    val monthly = budget.monthlyBudget ?: return@onSuccess
                    val spent = budget.budgetSpent ?: return@onSuccess
                    // monthly > 0 avoids dividing by zero; e.g. monthly 200 and spent 160 give
                    // 0.8, so the warning fires with 40 remaining.
                    if (monthly > 0 && !budgetWarningFired && spent / monthly >= 0.8) {
                        val remaining = monthly - spent
                        notificationHelper.notifyBudgetWarning(remaining, monthly)
                        budgetWarningFired = true
                    }
                }
            } catch (e: Exception) {
                // Non-critical
            }
        }
    }

    fun clearError() {
        _uiState.value = _uiState.value.copy(error = null)
    }

    override fun onCleared() {
        super.onCleared()
        // Stops the poll loop and any pending snackbar reset; both run in viewModelScope, which
        // the lifecycle library also cancels on clear.
        syncJob?.cancel()
        undoJob?.cancel()
    }

    /**
     * Needed because the constructor takes listId; it ignores modelClass and always builds a
     * ShoppingViewModel.
     */
    class Factory(private val listId: String) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return ShoppingViewModel(listId) as T
        }
    }
}
