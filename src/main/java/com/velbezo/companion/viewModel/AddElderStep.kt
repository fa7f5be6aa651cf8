/*
 * Ranks the five screens for adding an elder, from one to five.
 */
package com.velbezo.companion.viewModel

enum class AddElderStep(val value: Int) {
    ElderName(1),
    ElderAvatar(2),
    ElderNickName(3),
    RelNickName(4),
    RelAvatar(5)
}
