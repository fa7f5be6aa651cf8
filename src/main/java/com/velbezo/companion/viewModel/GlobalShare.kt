/*
 * Keeps one process-wide list of Elder records in a StateFlow, so screens that collect elders see
 * every change. Each update copies the current list, edits the copy and assigns it back as a new
 * value, so collectors receive a new list instead of seeing the old one change in place. The
 * per-field updaters all follow the same steps: find the first entry with the matching
 * elderUserId, replace it with a copy that has one field changed, and publish the result.
 */
package com.velbezo.companion.viewModel

import com.velbezo.network.model.Elder
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

object GlobalShare {
    private val _elders = MutableStateFlow<List<Elder>>(emptyList())
    val elders: StateFlow<List<Elder>> = _elders.asStateFlow()

    fun addElders(elders: List<Elder>) {
        // Appends without checking for duplicates. Adding the same elder twice gives two entries,
        // and the update methods below only ever change the first of them.
        _elders.value = _elders.value.toMutableList().apply {
            addAll(elders)
        }
    }
    fun clearElders() {
        _elders.value = _elders.value.toMutableList().apply {
            clear()
        }
    }

    /**
     * Replaces the whole record. The elderUserId inside updatedElder is not compared with the
     * lookup id, so the stored entry can end up under a different id.
     */
    fun updateElder(elderUserId: String, updatedElder: Elder) {
        val currentElders = _elders.value.toMutableList()
        // indexOfFirst returns -1 when no entry matches. For example, a list of three elders where
        // the second matches gives index 1.
        val index = currentElders.indexOfFirst { it.elderUserId == elderUserId }
        if (index != -1) {
            currentElders[index] = updatedElder
            // The new list is published only on a match, so an unknown id leaves the flow
            // unchanged and emits nothing.
            _elders.value = currentElders
        }
    }

    // 更新老人名称
    fun updateElderName(elderUserId: String, elderName: String) {
        val currentElders = _elders.value.toMutableList()
        val index = currentElders.indexOfFirst { it.elderUserId == elderUserId }
        if (index != -1) {
            // copy changes only elderName and keeps every other field of the existing record.
            currentElders[index] = currentElders[index].copy(elderName = elderName)
            _elders.value = currentElders
        }
    }

    fun updateElderAvatarUrl(elderUserId: String, elderAvatarUrl: String) {
        val currentElders = _elders.value.toMutableList()
        val index = currentElders.indexOfFirst { it.elderUserId == elderUserId }
        if (index != -1) {
            currentElders[index] = currentElders[index].copy(elderAvatarUrl = elderAvatarUrl)
            _elders.value = currentElders
        }
    }

    // 更新老人昵称
    fun updateElderNickName(elderUserId: String, elderNickName: String) {
        val currentElders = _elders.value.toMutableList()
        val index = currentElders.indexOfFirst { it.elderUserId == elderUserId }
        if (index != -1) {
            currentElders[index] = currentElders[index].copy(elderNickName = elderNickName)
            _elders.value = currentElders
        }
    }

    // 更新当前与老人关系昵称
    fun updateRelNickName(elderUserId: String, relNickName: String) {
        val currentElders = _elders.value.toMutableList()
        val index = currentElders.indexOfFirst { it.elderUserId == elderUserId }
        if (index != -1) {
            currentElders[index] = currentElders[index].copy(relNickName = relNickName)
            _elders.value = currentElders
        }
    }

    fun updateRelAvatarUrl(elderUserId: String, relAvatarUrl: String) {
        val currentElders = _elders.value.toMutableList()
        val index = currentElders.indexOfFirst { it.elderUserId == elderUserId }
        if (index != -1) {
            currentElders[index] = currentElders[index].copy(relAvatarUrl = relAvatarUrl)
            _elders.value = currentElders
        }
    }

    fun updateIsAdmin(elderUserId: String, isAdmin: Boolean) {
        val currentElders = _elders.value.toMutableList()
        val index = currentElders.indexOfFirst { it.elderUserId == elderUserId }
        if (index != -1) {
            currentElders[index] = currentElders[index].copy(isAdmin = isAdmin)
            _elders.value = currentElders
        }
    }

    /**
     * Reads the current value once and does not follow later changes. Returns null when no elder
     * has this id.
     */
    fun getElderById(elderUserId: String): Elder? {
        return _elders.value.firstOrNull { it.elderUserId == elderUserId }
    }
}
