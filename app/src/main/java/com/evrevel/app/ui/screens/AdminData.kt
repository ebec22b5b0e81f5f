package com.evrevel.app.ui.screens

import androidx.compose.runtime.MutableState
import com.evrevel.app.data.model.AdminStats
import com.evrevel.app.data.model.AdminUser
import com.evrevel.app.data.repository.CartRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Loads the stats and the current page of users for the selected filter and search into the
 * passed state holders; a refusal or error goes to message.
 */
internal fun loadData(
    scope: CoroutineScope,
    repository: CartRepository,
    isLoading: MutableState<Boolean>,
    stats: MutableState<AdminStats?>,
    selectedFilter: MutableState<String>,
    searchQuery: MutableState<String>,
    currentPage: MutableState<Int>,
    users: MutableState<List<AdminUser>>,
    totalUsers: MutableState<Int>,
    totalPages: MutableState<Int>,
    message: MutableState<String?>
) {
    scope.launch {
        isLoading.value = true
        repository.getAdminStats()
            .onSuccess { stats.value = it }
            .onFailure { message.value = it.message }
        repository.getAdminUsers(selectedFilter.value, searchQuery.value, currentPage.value)
            .onSuccess {
                users.value = it.users
                totalUsers.value = it.total
                totalPages.value = it.totalPages
            }
            .onFailure { message.value = it.message }
        isLoading.value = false
    }
}

// Selecting a filter starts again from the first page.
private fun filterClick(filter: String, selectedFilter: MutableState<String>, currentPage: MutableState<Int>): () -> Unit = {
    selectedFilter.value = filter
    currentPage.value = 1
}

internal fun allFilterClick(selectedFilter: MutableState<String>, currentPage: MutableState<Int>) =
    filterClick("all", selectedFilter, currentPage)

internal fun regularFilterClick(selectedFilter: MutableState<String>, currentPage: MutableState<Int>) =
    filterClick("regular", selectedFilter, currentPage)

internal fun guestsFilterClick(selectedFilter: MutableState<String>, currentPage: MutableState<Int>) =
    filterClick("guests", selectedFilter, currentPage)

internal fun inactiveFilterClick(selectedFilter: MutableState<String>, currentPage: MutableState<Int>) =
    filterClick("inactive", selectedFilter, currentPage)
