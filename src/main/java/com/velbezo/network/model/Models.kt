package com.velbezo.network.model

import kotlinx.serialization.Serializable

/**
 * Every answer of the server: code 0 = ok, 101 = not logged in, 1 = other refusal (message says why).
 */
@Serializable
data class ApiResponse<T>(
    val success: Boolean,
    val code: Int,
    val message: String,
    val data: T? = null
)

/**
 * 登录结果：用户ID、会话令牌（存为 user-key）、云信令牌。
 */
@Serializable
data class LoginData(val userId: String, val userToken: String?, val nimToken: String)

/**
 * 我的老人：elderNickName 是我对老人的称呼，relNickName 是老人对我的称呼，relAvatarUrl 是老人看到的我的头像。
 */
@Serializable
data class Elder(
    val elderUserId: String,
    val elderName: String,
    val elderAvatarUrl: String,
    val elderNickName: String,
    val relNickName: String,
    val relAvatarUrl: String,
    val isAdmin: Boolean
)

/**
 * 老人的一位亲属（relNickName 是老人对他的称呼）。
 */
@Serializable
data class ElderRel(val relUserId: String, val relNickName: String, val isAdmin: Boolean)
