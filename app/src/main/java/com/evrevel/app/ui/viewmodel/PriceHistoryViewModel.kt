/*
 * Loads one product's price history at one chain over a chosen number of days and exposes the
 * result as a single immutable UI state stream. Each load cancels the one before it and marks the
 * state as loading with the requested period. It then asks the shared repository for the history
 * and folds a success or a failure into that state. changePeriod only reloads with a new day
 * count, so the UI calls either method and observes uiState.
 */
package com.evrevel.app.ui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.evrevel.app.data.model.PriceHistoryPoint
import com.evrevel.app.data.repository.CartRepository

import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class PriceHistoryViewModel : ViewModel() {

    /**
     * selectedDays changes when a load starts, not when it ends, so the chosen period shows while
     * data is pending.
     */
    data class PriceHistoryUiState(
        val isLoading: Boolean = false,
        val productName: String? = null,
        val chainName: String? = null,
        val history: List<PriceHistoryPoint> = emptyList(),
        val selectedDays: Int = 30,
        val error: String? = null
    )

    private val _uiState = MutableStateFlow(PriceHistoryUiState())
    val uiState: StateFlow<PriceHistoryUiState> = _uiState.asStateFlow()

    private var historyJob: Job? = null

    fun loadHistory(productName: String, chainId: Int, days: Int = 30) {
        // Cancels the previous load, so an older period's late answer cannot replace this one.
        historyJob?.cancel()
        historyJob = viewModelScope.launch {
            // Only the error is cleared, so the previous history stays visible until the new
            // result replaces it.
            _uiState.update { it.copy(isLoading = true, selectedDays = days, error = null) }

            try {
                val repository = CartRepository.getInstance()
                val result = repository.getPriceHistory(productName, chainId, days)
                // A cancelled load's answer (or its cancellation, returned as a failure) is dropped.
                if (!isActive) return@launch

                result.onSuccess { response ->
                    _uiState.update {
                        it.copy(
                            isLoading = false,
                            productName = response.productName ?: productName,
                            chainName = response.chainName,
                            history = response.history
                        )
                    }
                }.onFailure { error ->
                    _uiState.update {
                        // On failure, the history and names from the last success stay in the
                        // state, and error is null if the throwable has no message.
                        it.copy(
                            isLoading = false,
                            error = error.message
                        )
                    }
                }
            } catch (e: Exception) {
                // Exceptions thrown, rather than returned as a failure, end here with a fixed
                // prefix before their message.
                _uiState.update {
                    it.copy(
                        isLoading = false,
                        error = "שגיאה: ${e.message}"
                    )
                }
            }
        }
    }

    /**
     * Each call cancels the load of the previous period, so the last chosen period sets the state.
     */
    fun changePeriod(productName: String, chainId: Int, days: Int) {
        loadHistory(productName, chainId, days)
    }
}
