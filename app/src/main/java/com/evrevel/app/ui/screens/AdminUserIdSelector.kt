package com.evrevel.app.ui.screens

import com.evrevel.app.data.model.AdminUser

// Key selector for the user list items.
internal object AdminUserIdSelector : (AdminUser) -> Int {
    /**
     * Lazy list item keys must be unique, so user ids must not repeat.
     */
    override fun invoke(user: AdminUser): Int = user.id
}
