/*
 * Deletes one admin user in a coroutine. On success it shows the returned message and reloads the
 * admin data with the current filter, search and page.
 */
package com.evrevel.app.ui.screens

import androidx.compose.runtime.MutableState
import com.evrevel.app.data.model.AdminStats
import com.evrevel.app.data.model.AdminUser
import com.evrevel.app.data.repository.CartRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Implements () -> Unit so an instance can be passed directly as a click callback, carrying every
 * state holder that loadData needs.
 */
internal class AdminUserDeleteAction(
    private val scope: CoroutineScope,
    private val repository: CartRepository,
    private val user: AdminUser,
    private val message: MutableState<String?>,
    private val isLoading: MutableState<Boolean>,
    private val stats: MutableState<AdminStats?>,
    private val selectedFilter: MutableState<String>,
    private val searchQuery: MutableState<String>,
    private val currentPage: MutableState<Int>,
    private val users: MutableState<List<AdminUser>>,
    private val totalUsers: MutableState<Int>,
    private val totalPages: MutableState<Int>
) : () -> Unit {
    override fun invoke() {
        // The delete call suspends, so it runs in the given scope and invoke returns at once.
        scope.launch {
            // On failure the exception's message, which can be null, replaces any earlier message.
            repository.deleteUser(user.id)
                .onSuccess {
                    message.value = it
                    loadData(
                        scope,
                        repository,
                        isLoading,
                        stats,
                        selectedFilter,
                        searchQuery,
                        currentPage,
                        users,
                        totalUsers,
                        totalPages,
                        message
                    )
                }
                .onFailure { message.value = it.message }
        }
    }
}
