package com.evrevel.app.data.model

import com.google.gson.annotations.SerializedName

/**
 * Represents a shopping list that members can share via an invite code.
 *
 * @property id Unique ID of the list.
 * @property name Display name of the list.
 * @property ownerId ID of the user who created the list.
 * @property ownerName Display name of the list owner.
 * @property inviteCode Code used to join the list.
 * @property itemCount Total number of items in the list.
 * @property memberCount Number of members in the list.
 * @property members Members of the list.
 * @property budgetGroupId Optional ID of a budget group linked to this list.
 * @property category Optional category of the list.
 * @property createdAt Timestamp of when the list was created.
 * @property updatedAt Timestamp of the last modification.
 */
data class ShoppingList(
    @SerializedName("id") val id: String = "",
    @SerializedName("name") val name: String = "",
    @SerializedName("owner_id") val ownerId: String = "",
    @SerializedName("owner_name") val ownerName: String = "",
    @SerializedName("invite_code") val inviteCode: String = "",
    @SerializedName("item_count") val itemCount: Int = 0,
    @SerializedName("member_count") val memberCount: Int = 1,
    @SerializedName("members") val members: List<String> = emptyList(),
    @SerializedName("budget_group_id") val budgetGroupId: Int? = null,
    @SerializedName("category") val category: String? = null,
    @SerializedName("created_at") val createdAt: String = "",
    @SerializedName("updated_at") val updatedAt: String = ""
)
