/*
 * Sends a list of item names to a price comparison endpoint and exposes the per-chain comparison,
 * plus the cheapest and most expensive names, as one UI state stream. Each call sets the state to
 * loading and takes an auth header from the shared repository. It then calls the API and writes
 * either the response body or an error into the state. Calls are never cancelled, so when they
 * overlap each one updates the state and the last to finish wins.
 */
package com.evrevel.app.ui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.evrevel.app.data.api.RetrofitClient
import com.evrevel.app.data.model.ChainComparison
import com.evrevel.app.data.model.CompareRequest
import com.evrevel.app.data.repository.CartRepository

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class PriceViewModel : ViewModel() {

    data class PriceUiState(
        val isLoading: Boolean = false,
        val comparison: List<ChainComparison> = emptyList(),
        val cheapest: String? = null,
        val mostExpensive: String? = null,
        val error: String? = null
    )

    private val _uiState = MutableStateFlow(PriceUiState())
    val uiState: StateFlow<PriceUiState> = _uiState.asStateFlow()

    fun compareCart(itemNames: List<String>) {
        viewModelScope.launch {
            // Earlier comparison results stay visible while the new request runs, and only the
            // error is cleared.
            _uiState.update { it.copy(isLoading = true, error = null) }

            try {
                val auth = CartRepository.getInstance().getAuthHeader()
                val response = RetrofitClient.apiService.comparePrices(
                    auth,
                    CompareRequest(itemNames)
                )

                // A body counts only if the HTTP status is successful and its success flag is
                // true, so a null body or a false flag goes to the generic error branch.
                if (response.isSuccessful && response.body()?.success == true) {
                    // The check above has already shown that body() is not null.
                    val body = response.body()!!
                    _uiState.update {
                        it.copy(
                            isLoading = false,
                            comparison = body.comparison,
                            cheapest = body.cheapest,
                            mostExpensive = body.mostExpensive
                        )
                    }
                } else {
                    _uiState.update {
                        it.copy(isLoading = false, error = "שגיאה בהשוואת מחירים")
                    }
                }
            } catch (e: Exception) {
                // Network or parsing exceptions end here, and the last good comparison stays in
                // the state beside the error.
                _uiState.update {
                    it.copy(isLoading = false, error = "שגיאה: ${e.message}")
                }
            }
        }
    }
}
