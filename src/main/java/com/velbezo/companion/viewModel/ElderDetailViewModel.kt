/*
 * Backs the elder detail screen. It holds the dialog flags, the edited value and the edit type as
 * Compose state, sends either the relationship edit or the delete, and copies successful edits
 * into GlobalShare. Each request sets apiState to loading before the call and to not loading with
 * the response code after it. If launch calls its second lambda, loading is cleared with no code
 * and that lambda's message is toasted. A successful delete only sets deleted, and the elder
 * leaves GlobalShare in onCleared, after the screen has gone.
 */
package com.velbezo.companion.viewModel

import android.content.Context
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.SavedStateHandle
import com.velbezo.companion.components.InfoToast
import com.velbezo.companion.extends_.launch
import com.velbezo.network.ApiService
import com.velbezo.network.model.DeleteElderRequest
import com.velbezo.network.model.ModifyRelativeRequest
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

/**
 * Navigation must supply "elderUserId", or construction throws.
 */
@HiltViewModel
class ElderDetailViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle
) : BaseViewModel() {
    /*
    老人id
     */
    private val _elderUserId: String = savedStateHandle["elderUserId"]!!

    /**
     * The id is read once from navigation and wrapped as Compose state; both requests and the
     * GlobalShare updates read this state.
     */
    val elderUserId = mutableStateOf(_elderUserId)

    /*
    是否显示分享弹窗
     */
    var showShareDialog by mutableStateOf(false)
        private set

    fun updateShowShareDialog(value: Boolean) {
        showShareDialog = value
    }

    /*
    是否显示删除弹窗
     */
    var showDeleteDialog by mutableStateOf(false)
        private set

    fun updateShowDeleteDialog(value: Boolean) {
        showDeleteDialog = value
    }

    /*
    是否显示编辑弹窗
     */
    var showEditDialog by mutableStateOf(false)
        private set

    fun updateShowEditDialog(value: Boolean) {
        showEditDialog = value
    }

    /*
    编辑值
     */
    var editorValue by mutableStateOf("")
        private set

    fun updateEditorValue(value: String) {
        editorValue = value
    }

    /*
    编辑类型
     */
    var editorType by mutableStateOf<EditorDetailType?>(null)
        private set

    fun updateEditorType(value: EditorDetailType) {
        editorType = value
    }

    /*
    老人已删除：页面据此返回
     */
    var deleted by mutableStateOf(false)
        private set

    /*
    修改我与老人的关系
     */
    fun modifyRelative(context: Context) {
        launch({
            // Loading is set before the suspend call, so the screen sees it for the whole round
            // trip.
            setApiState(true)
            // The fields that are not being edited are sent as empty strings.
            val res = ApiService.userService.modifyRelative(
                ModifyRelativeRequest(
                    elderUserId = elderUserId.value,
                    elderNickName = if (editorType == EditorDetailType.ElderNickName) editorValue else "",
                    relNickName = if (editorType == EditorDetailType.RelNickName) editorValue else "",
                    relAvatarUrl = if (editorType == EditorDetailType.RelAvatar) editorValue else ""
                )
            )
            // The response code is recorded whether or not success is true.
            setApiState(false, res.code)

            if (res.success) {
                // The switch is on editorType as it is now. If it is still null, all three fields
                // go as empty strings, nothing is updated locally, and the dialog still closes
                // with the success toast.
                when (editorType) {
                    EditorDetailType.ElderNickName -> GlobalShare.updateElderNickName(
                        elderUserId.value, editorValue
                    )

                    EditorDetailType.RelNickName -> GlobalShare.updateRelNickName(
                        elderUserId.value, editorValue
                    )

                    // The server gets editorValue, but locally the elder's existing URL is kept
                    // and only its ?v= suffix is replaced with the current time. For example,
                    // .../a.png?v=1 becomes .../a.png?v=<now>. The !! throws if GlobalShare has no
                    // elder with this id.
                    EditorDetailType.RelAvatar -> GlobalShare.updateRelAvatarUrl(
                        elderUserId.value,
                        GlobalShare.getElderById(elderUserId.value)!!.relAvatarUrl.substringBefore("?v=") + "?v=" + System.currentTimeMillis()
                    )

                    else -> {}
                }
                // The edit dialog closes only on success; after a refusal it stays open with the
                // typed value.
                updateShowEditDialog(false)
                InfoToast.makeText(context, "修改成功")
            } else
                InfoToast.makeText(context, res.message)
        }, { _, message ->
            InfoToast.makeText(context, message)
            setApiState(false)
        })
    }

    /*
    删除老人（只删除我与老人的关系）
     */
    fun deleteElder(context: Context) {
        launch({
            setApiState(true)
            val res = ApiService.userService.deleteElder(DeleteElderRequest(elderUserId.value))
            setApiState(false, res.code)

            if (res.success) {
                // The screen pops itself when deleted turns true; GlobalShare loses the elder in
                // onCleared, once the screen is gone.
                updateShowDeleteDialog(false)
                // Setting deleted only signals the screen to leave. GlobalShare is not changed
                // here.
                deleted = true
                InfoToast.makeText(context, "删除成功")
            } else
                InfoToast.makeText(context, res.message)
        }, { _, message ->
            InfoToast.makeText(context, message)
            setApiState(false)
        })
    }

    /**
     * Runs when the view model is destroyed, so the elder is dropped from the shared list only
     * after the detail screen is gone.
     */
    override fun onCleared() {
        if (deleted) {
            // The list is rebuilt through clearElders and then addElders with every other elder,
            // in the order filter keeps them.
            val rest = GlobalShare.elders.value.filter { it.elderUserId != elderUserId.value }
            GlobalShare.clearElders()
            GlobalShare.addElders(rest)
        }
    }
}
