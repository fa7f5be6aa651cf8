/*
 * Bundles a relative's user id and nickname, an elder's user id and an admin flag into one value
 * that kotlinx.serialization can encode.
 */
package com.velbezo.companion.navigation

import kotlinx.serialization.Serializable

@Serializable
data class RelSettingParams(
    val relUserId: String,
    val relNickName: String,
    val elderUserId: String,
    val isAdmin: Boolean
)
