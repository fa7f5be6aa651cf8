/*
 * Backs an elder's settings screen: it loads the elder's relatives, reorders them, and changes the
 * elder's name or avatar, using the elder user id taken from saved state. The relatives list and
 * the edit-dialog fields are Compose state that the UI reads directly and changes only through the
 * update methods. The UI must set editorType and editorValue before calling modifyElder, because
 * the request is built from those two values. Each network call runs through launch with a success
 * block and an error block, and problems are shown as toasts.
 */
package com.velbezo.companion.viewModel

import android.app.Application
import android.content.Context
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.SavedStateHandle
import com.velbezo.companion.components.InfoToast
import com.velbezo.companion.extends_.launch
import com.velbezo.network.ApiService
import com.velbezo.network.model.ElderRel
import com.velbezo.network.model.GetMyElderRelsRequest
import com.velbezo.network.model.ModifyElderRequest
import com.velbezo.network.model.SetOrderMyElderRelsRequest
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

@HiltViewModel
class ElderSettingViewModel @Inject constructor(
    private val application: Application,
    savedStateHandle: SavedStateHandle
) : BaseViewModel() {
    /*
    老人id
     */
    private val _elderUserId: String = savedStateHandle["elderUserId"]!!

    /**
     * Every request below reads the elder id from this state rather than from the private field.
     */
    val elderUserId = mutableStateOf(_elderUserId)

    /*
    老人亲人列表
     */
    val rels = mutableStateListOf<ElderRel>()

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
    var editorType by mutableStateOf<EditorSettingType?>(null)
        private set

    fun updateEditorType(value: EditorSettingType) {
        editorType = value
    }

    /*
   获取我的亲人关系列表
    */
    fun getRels(context: Context) {
        launch({
            // Marks a request as in flight; the response code is handed back to setApiState once
            // it finishes.
            setApiState(true)
            val res = ApiService.userService.getMyElderRels(
                GetMyElderRelsRequest(elderUserId.value)
            )
            setApiState(false, res.code)
            // 清空列表，避免重复
            if (res.success) {
                // The list is replaced rather than appended to, so calling this again does not
                // duplicate entries; a successful response with null data leaves the list empty.
                rels.clear()
                res.data?.let {
                    rels.addAll(it)
                }
            } else
                InfoToast.makeText(context, res.message)
        }, { e, message ->
            setApiState(false)
            // The error block also clears the in-flight state, so a failed call does not leave
            // loading shown.
            InfoToast.makeText(context, message)
        })
    }

    /*
    调整亲人排序
     */
    fun sortRels(context: Context, fromRelUserId: String, toRelUserId: String) {
        launch({
            // 获取fromIndex,toIndex
            val fromIndex = rels.indexOfFirst { it.relUserId == fromRelUserId }
            val toIndex = rels.indexOfFirst { it.relUserId == toRelUserId }

            // If either relative is not in the current list, nothing is moved and no request is
            // sent.
            if (fromIndex == -1 || toIndex == -1) return@launch
            // 先调整本地数据的排序：把拖动的亲人移到目标位置
            rels.add(toIndex, rels.removeAt(fromIndex))
            // The whole order is sent after the local move. For example, dragging C onto A in
            // [A,B,C] removes index 2 and inserts it at 0, giving [C,A,B]. On failure only the
            // server message is shown.
            val res = ApiService.userService.setOrderMyElderRels(
                SetOrderMyElderRelsRequest(
                    elderUserId.value,
                    rels.map { it.relUserId }
                )
            )
            if (!res.success)
                InfoToast.makeText(context, res.message)
        }, { e, message ->
            setApiState(false)
            InfoToast.makeText(context, message)
        })

    }

    /*
    修改老人信息
     */
    fun modifyElder(context: Context) {
        launch({
            setApiState(true)
            // 创建修改老人请求
            val req = when (editorType) {
                // Only the edited field is filled in; the other field is sent empty, and a null
                // editorType sends both empty.
                EditorSettingType.ElderName -> ModifyElderRequest(
                    elderUserId = elderUserId.value,
                    elderName = editorValue,
                    elderAvatarUrl = ""
                )

                EditorSettingType.ElderAvatar -> ModifyElderRequest(
                    elderUserId = elderUserId.value,
                    elderName = "",
                    elderAvatarUrl = editorValue
                )

                else -> ModifyElderRequest(
                    elderUserId = elderUserId.value,
                    elderName = "",
                    elderAvatarUrl = ""
                )
            }

            // 调用接口
            val res = ApiService.userService.modifyElder(req)
            setApiState(false, res.code)

            if (res.success) {
                when (editorType) {
                    EditorSettingType.ElderName -> GlobalShare.updateElderName(
                        elderUserId.value, editorValue
                    )

                    // The stored avatar URL, not editorValue, gets a fresh version suffix. Any
                    // existing "?v=" part is cut off and the current millis are added, so
                    // "a.png?v=100" becomes "a.png?v=<now>". The !! throws if GlobalShare has no
                    // elder with this id.
                    EditorSettingType.ElderAvatar -> GlobalShare.updateElderAvatarUrl(
                        elderUserId.value,
                        GlobalShare.getElderById(elderUserId.value)!!.elderAvatarUrl.substringBefore("?v=") + "?v=" + System.currentTimeMillis()
                    )

                    else -> {}
                }

                when (editorType) {
                    EditorSettingType.ElderName -> {
                    }

                    EditorSettingType.ElderAvatar -> {

                    }

                    else -> {}
                }
                // This success message is shown after the shared elder data has been updated.
                InfoToast.makeText(context, "修改成功")
            } else
                InfoToast.makeText(context, res.message)
        }, { e, message ->
            InfoToast.makeText(context, message)
            setApiState(false)
        })
    }
}
