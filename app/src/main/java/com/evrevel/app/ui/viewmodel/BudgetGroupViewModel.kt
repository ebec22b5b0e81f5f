/*
 * Keeps the screen state for one budget group, identified by groupId, in a single StateFlow that
 * the UI collects. Each action launches a coroutine in viewModelScope and calls the shared
 * CartRepository, whose calls return a Result. A successful change calls loadGroup to fetch the
 * group again, and a failure clears isLoading and stores the exception message in error. Dialog
 * flags are plain state toggles that change at once, without a repository call. Creating a list
 * goes from showCreateListDialog to checkUnpurchasedItems, which opens either the transfer dialog
 * or the create dialog.
 */
package com.evrevel.app.ui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.ViewModelProvider
import com.evrevel.app.data.model.TransferItem
import com.evrevel.app.data.model.UnpurchasedItem
import com.evrevel.app.data.repository.CartRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * groupId is fixed for the life of the instance, and Factory is the only place shown that supplies
 * it.
 */
class BudgetGroupViewModel(
    private val groupId: Int
) : ViewModel() {
    /**
     * Uses the process-wide repository instance rather than one owned by this view model.
     */
    private val repository = CartRepository.getInstance()
    
    /**
     * Every update is a read-copy-write of the whole state value, so a field is only changed by
     * naming it in copy.
     */
    private val _uiState = MutableStateFlow(BudgetGroupUiState())
    val uiState: StateFlow<BudgetGroupUiState> = _uiState.asStateFlow()
    
    init {
        // Fetches as soon as the view model is created, so collectors see isLoading true before
        // any data arrives.
        loadGroup()
    }
    
    fun loadGroup() {
        viewModelScope.launch {
            // Clears any earlier error so that a retry starts clean.
            _uiState.value = _uiState.value.copy(isLoading = true, error = null)
            
            // On success a null lists value becomes an empty list, which is what
            // checkUnpurchasedItems tests to decide whether to skip the transfer check.
            repository.getBudgetGroup(groupId).fold(
                onSuccess = { group ->
                    _uiState.value = _uiState.value.copy(
                        isLoading = false,
                        group = group,
                        lists = group.lists ?: emptyList()
                    )
                    // Load members separately
                    try {
                        // loadMembers only launches a coroutine and returns, so this catch covers
                        // the launch call, not the fetch itself.
                        loadMembers()
                    } catch (_: Exception) { }
                },
                onFailure = { e ->
                    _uiState.value = _uiState.value.copy(isLoading = false, error = e.message)
                }
            )
        }
    }
    
    fun createListInGroup(name: String, category: String? = null) {
        viewModelScope.launch {
            // Closes the dialog before the request. On success isLoading is reset by the reload in
            // loadGroup, not here.
            _uiState.value = _uiState.value.copy(isLoading = true, showCreateListDialog = false)
            
            // The created list in the result is not used, because the reload brings it in with the
            // rest of the group.
            repository.createListInGroup(groupId, name, category).fold(
                onSuccess = { _ ->
                    loadGroup()
                },
                onFailure = { e ->
                    _uiState.value = _uiState.value.copy(isLoading = false, error = e.message)
                }
            )
        }
    }
    
    fun deleteList(listId: String) {
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isLoading = true)
            
            // After a successful delete the list disappears only once loadGroup replaces lists.
            repository.deleteList(listId).fold(
                onSuccess = {
                    loadGroup()
                },
                onFailure = { e ->
                    _uiState.value = _uiState.value.copy(isLoading = false, error = e.message)
                }
            )
        }
    }
    
    fun updateBudgetGroup(name: String, monthlyBudget: Double, resetDay: Int) {
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isLoading = true, showEditGroupDialog = false)
            
            // Values are passed to the repository as given. For example, resetDay 1 is sent
            // unchanged.
            repository.updateBudgetGroup(groupId, name, monthlyBudget, resetDay).fold(
                onSuccess = { _ ->
                    loadGroup()
                },
                onFailure = { e ->
                    _uiState.value = _uiState.value.copy(isLoading = false, error = e.message)
                }
            )
        }
    }
    
    /**
     * Only success writes members. A failure leaves the previous members in place and sets no
     * error.
     */
    fun loadMembers() {
        viewModelScope.launch {
            repository.getBudgetGroupMembers(groupId).onSuccess { members ->
                _uiState.value = _uiState.value.copy(members = members)
            }
        }
    }
    
    /**
     * Not called from init. A failure, thrown or returned, keeps the previous categorySpending.
     */
    fun loadCategorySpending() {
        viewModelScope.launch {
            try {
                repository.getCategorySpending(groupId).onSuccess { categories ->
                    _uiState.value = _uiState.value.copy(categorySpending = categories)
                }
            } catch (e: Exception) {
                // Errors while loading category spending are ignored
            }
        }
    }

    /**
     * Example: with no lists the create dialog opens at once. With three lists and two unpurchased
     * items the transfer dialog opens. With three lists and none, the create dialog opens.
     */
    fun checkUnpurchasedItems() {
        // If there are no lists, show create list dialog without checking
        if (_uiState.value.lists.isEmpty()) {
            _uiState.value = _uiState.value.copy(
                showCreateListDialog = true
            )
            return
        }

        viewModelScope.launch {
            try {
                _uiState.value = _uiState.value.copy(isLoading = true)
                // Both the onFailure branch and the catch below fall back to the create dialog, so
                // a list can still be made when this lookup fails.
                repository.getUnpurchasedItems(groupId).fold(
                    onSuccess = { items ->
                        _uiState.value = _uiState.value.copy(isLoading = false)
                        if (items.isNotEmpty()) {
                            // pendingCreateAfterTransfer marks that this transfer dialog was opened on the
                            // way to creating a list; hideTransferItemsDialog and
                            // skipTransferAndCreate both reset it.
                            _uiState.value = _uiState.value.copy(
                                showTransferItemsDialog = true,
                                unpurchasedItems = items,
                                pendingCreateAfterTransfer = true
                            )
                        } else {
                            _uiState.value = _uiState.value.copy(showCreateListDialog = true)
                        }
                    },
                    onFailure = { _ ->
                        // If we can't get unpurchased items, just show create list dialog
                        _uiState.value = _uiState.value.copy(
                            isLoading = false,
                            showCreateListDialog = true
                        )
                    }
                )
            } catch (e: Exception) {
                // Covers an exception thrown out of the repository call rather than returned as a
                // failed Result.
                _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    showCreateListDialog = true
                )
            }
        }
    }

    fun transferItems(targetListId: String, selectedItems: List<UnpurchasedItem>) {
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isLoading = true, showTransferItemsDialog = false)
            // Copies name, category, quantity and unit from each selected item. An empty selection
            // still goes to the repository as an empty list.
            val items = selectedItems.map { item ->
                TransferItem(
                    name = item.name,
                    categoryName = item.categoryName,
                    quantity = item.quantity,
                    unit = item.unit
                )
            }
            // This path leaves pendingCreateAfterTransfer as it is. Only the two dialog-closing
            // methods below reset it.
            repository.transferItems(groupId, targetListId, items).fold(
                onSuccess = {
                    loadGroup()
                },
                onFailure = { e ->
                    _uiState.value = _uiState.value.copy(isLoading = false, error = e.message)
                }
            )
        }
    }

    /**
     * targetListId is only stored for the dialog. An empty result or a failure shows nothing and
     * sets no error.
     */
    fun loadPreviousListItems(targetListId: String) {
        viewModelScope.launch {
            repository.getPreviousListItems(groupId).fold(
                onSuccess = { items ->
                    if (items.isNotEmpty()) {
                        _uiState.value = _uiState.value.copy(
                            showPreviousItemsDialog = true,
                            previousListItems = items,
                            previousItemsTargetListId = targetListId
                        )
                    }
                },
                onFailure = { _ ->
                    // Ignore error
                }
            )
        }
    }

    fun addItemsFromPrevious(targetListId: String, selectedItems: List<UnpurchasedItem>) {
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isLoading = true, showPreviousItemsDialog = false)
            // Builds the same mapping and makes the same repository call as transferItems. It
            // differs only in which dialog it closes.
            val items = selectedItems.map { item ->
                TransferItem(
                    name = item.name,
                    categoryName = item.categoryName,
                    quantity = item.quantity,
                    unit = item.unit
                )
            }
            repository.transferItems(groupId, targetListId, items).fold(
                onSuccess = {
                    loadGroup()
                },
                onFailure = { e ->
                    _uiState.value = _uiState.value.copy(isLoading = false, error = e.message)
                }
            )
        }
    }

    /**
     * Despite the name, this may open the transfer dialog instead, because it goes through the
     * unpurchased-items check.
     */
    fun showCreateListDialog() {
        checkUnpurchasedItems()
    }
    
    /**
     * Opens the create dialog without checking for unpurchased items.
     */
    fun showCreateListDialogDirectly() {
        _uiState.value = _uiState.value.copy(showCreateListDialog = true)
    }

    fun hideCreateListDialog() {
        _uiState.value = _uiState.value.copy(showCreateListDialog = false)
    }
    
    fun showEditGroupDialog() {
        _uiState.value = _uiState.value.copy(showEditGroupDialog = true)
    }
    
    fun hideEditGroupDialog() {
        _uiState.value = _uiState.value.copy(showEditGroupDialog = false)
    }
    
    fun showShareDialog() {
        // The dialog opens at once, and members may fill in after it is already showing.
        loadMembers()
        _uiState.value = _uiState.value.copy(showShareDialog = true)
    }
    
    fun hideShareDialog() {
        _uiState.value = _uiState.value.copy(showShareDialog = false)
    }

    fun hideTransferItemsDialog() {
        _uiState.value = _uiState.value.copy(showTransferItemsDialog = false, pendingCreateAfterTransfer = false)
    }

    /**
     * Moves from the transfer dialog straight to the create dialog in one state change, so neither
     * dialog is left open alongside the other.
     */
    fun skipTransferAndCreate() {
        _uiState.value = _uiState.value.copy(
            showCreateListDialog = true,
            showTransferItemsDialog = false,
            pendingCreateAfterTransfer = false
        )
    }

    fun hidePreviousItemsDialog() {
        _uiState.value = _uiState.value.copy(showPreviousItemsDialog = false)
    }

    fun clearError() {
        _uiState.value = _uiState.value.copy(error = null)
    }
    
    class Factory(private val groupId: Int) : ViewModelProvider.Factory {
        /**
         * modelClass is ignored, and a BudgetGroupViewModel is returned whatever class is asked
         * for, under an unchecked cast.
         */
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            @Suppress("UNCHECKED_CAST")
            return BudgetGroupViewModel(groupId) as T
        }
    }
}
