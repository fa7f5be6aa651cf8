/*
 * Ranks the three screens for adding a relative, from one to three.
 */
package com.velbezo.companion.viewModel

enum class AddRelStep(val value: Int) {
    ElderNickName(1),
    RelNickName(2),
    RelAvatar(3)
}
