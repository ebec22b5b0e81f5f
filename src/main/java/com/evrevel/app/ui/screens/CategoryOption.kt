package com.evrevel.app.ui.screens

/**
 * Private at top level, so only this file can use it; isCustom defaults false.
 */
private data class CategoryOption(
    val icon: String,
    val label: String,
    val isCustom: Boolean = false
)
