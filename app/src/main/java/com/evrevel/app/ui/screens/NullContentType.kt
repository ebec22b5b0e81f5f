/*
 * Returns a content-type function that ignores its argument, so every row gets null.
 */
package com.evrevel.app.ui.screens

internal fun NullContentType(): (Any?) -> Nothing? {
    return { null }
}
