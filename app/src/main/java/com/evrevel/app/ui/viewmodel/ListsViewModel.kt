/*
 * Holds the state of the lists screen and publishes it as one immutable ListsUiState through a
 * StateFlow, where every change replaces the whole value with a copy. On creation it fetches the
 * user id and the lists in separate coroutines. loadLists fetches regular lists, then budget
 * groups, then starts a monthly spending summary across those groups. Create and delete actions
 * set isLoading, call the repository, and on success reload everything through loadLists, or on
 * failure record the error message. The dialog functions move the user from a choice dialog to
 * either the regular list dialog or the budget group dialog.
 */
package com.evrevel.app.ui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.evrevel.app.data.model.BudgetGroup
import com.evrevel.app.data.model.MonthlySpending
import com.evrevel.app.data.repository.CartRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class ListsViewModel : ViewModel() {
    private val repository = CartRepository.getInstance()
    
    /**
     * Only this class writes the state; each update reads the current value and writes a copy with
     * some fields changed, so all other fields keep their values.
     */
    private val _uiState = MutableStateFlow(ListsUiState())
    val uiState: StateFlow<ListsUiState> = _uiState.asStateFlow()
    
    /**
     * The two loads run as independent coroutines, so either may finish first.
     */
    init {
        loadUserId()
        loadLists()
    }
    
    private fun loadUserId() {
        viewModelScope.launch {
            val userId = repository.getUserId()
            _uiState.value = _uiState.value.copy(currentUserId = userId)
        }
    }
    
    fun loadLists() {
        viewModelScope.launch {
            // The old error is cleared before each reload, so a message from an earlier failure
            // does not stay on screen after a retry.
            _uiState.value = _uiState.value.copy(isLoading = true, error = null)
            
            // Load regular lists
            repository.getLists()
                .onSuccess { lists ->
                    // Keep only lists that are not part of a budget group
                    val regularLists = lists.filter { it.budgetGroupId == null }
                    // isLoading turns false here, before the budget groups arrive; if fetching
                    // groups fails, the earlier budgetGroups and monthlySummary stay unchanged.
                    _uiState.value = _uiState.value.copy(
                        isLoading = false,
                        lists = regularLists
                    )
                }
                .onFailure { e ->
                    _uiState.value = _uiState.value.copy(
                        isLoading = false,
                        error = e.message
                    )
                }
            
            // Load budget groups
            repository.getBudgetGroups()
                .onSuccess { groups ->
                    _uiState.value = _uiState.value.copy(budgetGroups = groups)
                    // Also load monthly summary for the groups
                    loadMonthlySummary(groups)
                }
        }
    }
    
    /**
     * Runs in its own coroutine, so loadLists does not wait for the summary.
     */
    private fun loadMonthlySummary(groups: List<BudgetGroup>) {
        viewModelScope.launch {
            try {
                // Get monthly spending for each group and aggregate
                val allMonthlySpending = mutableListOf<MonthlySpending>()
                
                // Groups are queried one after another, and a group whose request fails is left
                // out of the totals. For example, if group A spent 100 of 200 and group B spent 50
                // of 100 in month 3, month 3 becomes spent 150 of budget 300, with the name taken
                // from A's entry. After sorting by month, only the six latest months are kept.
                for (group in groups) {
                    repository.getMonthlySpending(group.id).onSuccess { monthly ->
                        allMonthlySpending.addAll(monthly)
                    }
                }
                
                // Aggregate by month
                val aggregatedByMonth = allMonthlySpending
                    .groupBy { it.month }
                    .map { (month, spendings) ->
                        MonthlySpending(
                            month = month,
                            monthName = spendings.first().monthName,
                            totalSpent = spendings.sumOf { it.totalSpent },
                            budget = spendings.sumOf { it.budget }
                        )
                    }
                    .sortedBy { it.month }
                    .takeLast(6) // Last 6 months
                
                // Map to summary, passing the previous month's total for comparison
                val summary = aggregatedByMonth.mapIndexed { index, spending ->
                    MonthlySpendingSummary(
                        monthName = spending.monthName,
                        totalSpent = spending.totalSpent,
                        budget = spending.budget,
                        previousMonthSpent = if (index > 0) {
                            // The previous entry is the previous month in the list, not always the
                            // calendar month before. For months [2, 3, 5], month 5 is compared
                            // with month 3, and the first month gets null.
                            aggregatedByMonth[index - 1].totalSpent
                        } else null
                    )
                }
                
                // With no groups, or with every request failing, the summary becomes an empty
                // list.
                _uiState.value = _uiState.value.copy(monthlySummary = summary)
            } catch (e: Exception) {
                // Silently fail
            }
        }
    }
    
    fun createList(name: String) {
        viewModelScope.launch {
            // The dialog closes before the request finishes, so it also stays closed when creation
            // fails.
            _uiState.value = _uiState.value.copy(isLoading = true, showCreateDialog = false)
            
            repository.createList(name)
                .onSuccess { 
                    // loadLists starts its own coroutine, which clears isLoading when the lists
                    // arrive.
                    loadLists()
                }
                .onFailure { e ->
                    _uiState.value = _uiState.value.copy(
                        isLoading = false,
                        error = e.message
                    )
                }
        }
    }
    
    fun createBudgetGroup(name: String, monthlyBudget: Double, onSuccess: (groupId: Int) -> Unit) {
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isLoading = true, showCreateBudgetGroupDialog = false)
            
            repository.createBudgetGroup(name, monthlyBudget)
                .onSuccess { group ->
                    loadLists()
                    // The callback runs right after the reload starts, before the new lists are in
                    // the state.
                    onSuccess(group.id)
                }
                .onFailure { e ->
                    _uiState.value = _uiState.value.copy(
                        isLoading = false,
                        error = e.message
                    )
                }
        }
    }
    
    fun deleteBudgetGroup(groupId: Int) {
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isLoading = true)
            
            repository.deleteBudgetGroup(groupId)
                .onSuccess { 
                    // The reload also refreshes the budget groups and the summary, so the deleted
                    // group drops out of both.
                    loadLists()
                }
                .onFailure { e ->
                    _uiState.value = _uiState.value.copy(
                        isLoading = false,
                        error = e.message
                    )
                }
        }
    }
    
    fun deleteList(listId: String) {
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isLoading = true)
            
            repository.deleteList(listId)
                .onSuccess { 
                    loadLists()
                }
                .onFailure { e ->
                    _uiState.value = _uiState.value.copy(
                        isLoading = false,
                        error = e.message
                    )
                }
        }
    }
    
    /**
     * This opens the choice dialog, not the regular create dialog that hideCreateDialog closes.
     */
    fun showCreateDialog() {
        _uiState.value = _uiState.value.copy(showCreateChoiceDialog = true)
    }
    
    fun hideCreateDialog() {
        _uiState.value = _uiState.value.copy(showCreateDialog = false)
    }
    
    /**
     * Closing the choice dialog while opening the next one keeps only one dialog visible at a
     * time.
     */
    fun showRegularCreateDialog() {
        _uiState.value = _uiState.value.copy(showCreateDialog = true, showCreateChoiceDialog = false)
    }
    
    fun showBudgetGroupCreateDialog() {
        _uiState.value = _uiState.value.copy(showCreateChoiceDialog = false, showCreateBudgetGroupDialog = true)
    }
    
    fun hideCreateChoiceDialog() {
        _uiState.value = _uiState.value.copy(showCreateChoiceDialog = false)
    }
    
    fun hideCreateBudgetGroupDialog() {
        _uiState.value = _uiState.value.copy(showCreateBudgetGroupDialog = false)
    }
    
    /**
     * The UI calls this after showing an error; loadLists also clears the error when it starts.
     */
    fun clearError() {
        _uiState.value = _uiState.value.copy(error = null)
    }
}
