package com.velbezo.companion.viewModel

/**
 * 老人详情的编辑类型：我怎么称呼老人、老人怎么称呼我、我给老人看的头像。
 */
enum class EditorDetailType { ElderNickName, RelNickName, RelAvatar }
