package com.velbezo.companion.viewModel

/**
 * 老人设置的编辑类型：老人名称或老人头像。
 */
enum class EditorSettingType { ElderName, ElderAvatar }
