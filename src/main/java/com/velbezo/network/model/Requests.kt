package com.velbezo.network.model

import kotlinx.serialization.Serializable

// Request bodies. Images (pic, fPic, avatar, elderAvatarUrl, relAvatarUrl) go as
// "data:image/...;base64,..." data URLs; in the modify requests "" leaves a field unchanged.

@Serializable
data class AuthCodeRequest(val phone: String)

@Serializable
data class LoginRequest(val phone: String, val code: String)

@Serializable
data class ElderBindDeviceRequest(val elderUserId: String, val deviceId: String)

/** rel: 老人姓名, pic: 老人头像, prv: 我对老人的称呼, fRel: 老人对我的称呼, fPic: 我的头像. */
@Serializable
data class CreateElderByManagerRequest(
    val rel: String,
    val pic: String,
    val prv: String,
    val fRel: String,
    val fPic: String,
    val deviceId: String
)

/** nickName: 老人对我的称呼. */
@Serializable
data class AddRelativeRequest(
    val elderUserId: String,
    val elderNickName: String,
    val nickName: String,
    val avatar: String
)

@Serializable
data class GetMyElderRelsRequest(val elderUserId: String)

@Serializable
data class SetOrderMyElderRelsRequest(val elderUserId: String, val relUserIds: List<String>)

@Serializable
data class ModifyElderRequest(val elderUserId: String, val elderName: String, val elderAvatarUrl: String)

@Serializable
data class DeleteRelativeByManagerRequest(val elderUserId: String, val relUserId: String)

@Serializable
data class SetRelManagerRequest(val elderUserId: String, val relUserId: String, val isAdmin: Boolean)

@Serializable
data class CanBindDeviceIdRequest(val deviceId: String)

@Serializable
data class ModifyRelativeRequest(
    val elderUserId: String,
    val elderNickName: String,
    val relNickName: String,
    val relAvatarUrl: String
)

@Serializable
data class DeleteElderRequest(val elderUserId: String)
