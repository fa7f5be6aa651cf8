package com.velbezo.companion.components.form

/** 验证码状态 */
enum class CodeState {
    /**
     * Declaration order fixes the ordinals: ENTERED is 0 and PENDING is 2.
     */
    ENTERED,  // 已录入
    INPUTTING, // 录入中
    PENDING    // 待录入
}
