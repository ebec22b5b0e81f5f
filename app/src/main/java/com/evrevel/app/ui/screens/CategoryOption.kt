package com.evrevel.app.ui.screens

/**
 * Internal, so the add-item dialog of another file can use it; isCustom defaults false.
 */
internal data class CategoryOption(
    val icon: String,
    val label: String,
    val isCustom: Boolean = false
)
