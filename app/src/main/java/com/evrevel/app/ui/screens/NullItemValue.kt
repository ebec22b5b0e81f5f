/*
 * Stateless function that ignores its argument and always returns null.
 */
package com.evrevel.app.ui.screens

internal object NullItemValue : (Any?) -> Nothing? {
    override fun invoke(value: Any?) = null
}
