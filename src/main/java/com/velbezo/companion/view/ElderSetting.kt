/*
 * Builds the elder settings screen: a white card with the elder's name and avatar, then a
 * drag-to-reorder list of family members, plus an avatar picker dialog and a bottom sheet for text
 * edits. The elder shown is found by the model's elderUserId in the shared GlobalShare.elders
 * flow. The member list comes from the model's rels, which are requested once when the screen
 * enters composition. The avatar picker sets the editor type and value on the model before calling
 * modifyElder. Dragging a member row passes the moved and target item keys, as strings, to
 * sortRels. Nested composables that default to hiltViewModel() get the same model instance when
 * called under the same ViewModelStoreOwner.
 */
package com.velbezo.companion.view

import android.content.Context
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import coil.compose.AsyncImage
import com.velbezo.companion.R
import com.velbezo.companion.components.LayoutWarp
import com.velbezo.companion.components.dialog.BottomDialog
import com.velbezo.companion.components.dialog.ImagePreViewDialogState
import com.velbezo.companion.components.dialog.ImagePreviewDialog
import com.velbezo.companion.components.dialog.rememberImageViewDialogState
import com.velbezo.companion.components.form.CustomTextField
import com.velbezo.companion.extends_.clickableNoRipple
import com.velbezo.companion.navigation.LocalNavController
import com.velbezo.companion.viewModel.EditorSettingType
import com.velbezo.companion.viewModel.ElderSettingViewModel
import com.velbezo.companion.viewModel.GlobalShare
import com.velbezo.network.model.Elder
import sh.calvin.reorderable.ReorderableCollectionItemScope
import sh.calvin.reorderable.rememberReorderableLazyListState

// 老人设置
@Composable
fun ElderSetting(
    modifier: Modifier = Modifier,
    model: ElderSettingViewModel = hiltViewModel()
) {
    val controller = LocalNavController.current
    val context = LocalContext.current
    // collectAsState gives a State that follows GlobalShare.elders, so readers recompose whenever
    // a new list is emitted.
    val elders = GlobalShare.elders.collectAsState()
    // The remember key is the State object, which stays the same, so derivedStateOf reruns the
    // lookup whenever the list changes. The !! makes it a precondition that the id is present. For
    // example, with elders [id 1, id 2] and elderUserId 2, the second elder is shown. If a later
    // list drops id 2, the lookup throws during composition.
    val elder by remember(elders) {
        derivedStateOf { elders.value.find { it.elderUserId == model.elderUserId.value }!! }
    }
    val imageViewDialogState = rememberImageViewDialogState()
    // Keyed on Unit, getRels runs once each time the screen enters composition, not on
    // recomposition.
    LaunchedEffect(Unit) {
        model.getRels(context)
    }
    LayoutWarp(model, Color.White){
        Scaffold(
            modifier = modifier,
            topBar = { elderSettingTopBar(modifier,) },
            content = { 
                elderSettingBody(modifier,elder,imageViewDialogState,model,it)
            }
        )
    }
    // The dialog is composed outside LayoutWarp and the Scaffold and is driven by
    // imageViewDialogState, which the avatar row opens.
    ImagePreviewDialog(
        title = "修改老人的头像",
        state = imageViewDialogState,
        onPicker = { uri ->
            model.updateEditorType(EditorSettingType.ElderAvatar)
            model.updateEditorValue(uri)
            model.modifyElder(context)
        },
    )
    // With no model argument, the sheet resolves hiltViewModel() itself. Under the same owner this
    // is the screen's model, so it shares showEditDialog and editorValue.
    EditBottomSheet()
}

// 设置内容：老人姓名、老人头像、家庭成员
@Composable
internal fun elderSettingBody(
    modifier: Modifier,
    elder: Elder,
    imageViewDialogState: ImagePreViewDialogState,
    model: ElderSettingViewModel,
    paddingValues: PaddingValues,
) {
    // The actions read the elder when clicked, so they get it as a State kept current here.
    val elderState = rememberUpdatedState(elder)
    // The Scaffold's inner padding is applied first so the content clears the top bar; the 16dp
    // gutter is added inside it.
    Column(
        modifier = modifier
            .fillMaxSize()
            .padding(paddingValues)
            .padding(16.dp)
    ) {
        // The name and avatar rows share one white card with 12dp rounded corners.
        Column(
            modifier = modifier.background(Color(0xffffffff), RoundedCornerShape(12.dp))
        ) {
            //老人姓名
            CardItem(
                label = "老人姓名",
                value = elder.elderName,
                onClick = ElderNameEditAction(model, elderState)
            )
            //老人头像
            CardItem(
                isAvatar = true,
                label = "老人头像",
                value = elder.elderAvatarUrl,
                onClick = ImagePreviewOpenAction(imageViewDialogState, elderState)
            )
        }
        //家庭成员
        Text(
            text = "家庭成员",
            modifier = modifier.padding(vertical = 16.dp),
            style = TextStyle(
                fontSize = 14.sp,
                color = Color(0xff000000)
            )
        )
        // The screen's model is passed in explicitly, so RelList does not resolve its own default.
        RelList(modifier, model, elder)
    }
}

// 家庭成员列表
@Composable
internal fun RelList(
    modifier: Modifier = Modifier,
    model: ElderSettingViewModel = hiltViewModel(),
    elder: Elder
){
    val context = LocalContext.current
    val controller = LocalNavController.current
    val lazyListState = rememberLazyListState()
    // This state wraps the same lazyListState given to the LazyColumn, so it works on that list's
    // items. The callback gets the dragged item and the item it moved over. For example, dragging
    // the row keyed "7" onto "3" calls sortRels(context, "7", "3").
    val reorderableLazyColumnState =
        rememberReorderableLazyListState(lazyListState) { from, to ->
            model.sortRels(
                context,
                from.key.toString(),
                to.key.toString()
            )
        }
    LazyColumn(
        modifier =
        modifier
            .fillMaxWidth()
            .wrapContentHeight()
            .background(
                color = Color(0xffffffff),
                shape = RoundedCornerShape(12.dp)
            ),
        state = lazyListState,
    ) {
        // When rels is null, the items call is skipped and the list shows only its white
        // background with no rows.
        val rels = model.rels
        rels.let {
            if (it != null) {
                // Each row is keyed by elderRelKey, so a row keeps its identity when moved. The
                // reorder callback receives the same key.
                items(
                    it.size,
                    key = { index -> elderRelKey(rels[index]) }
                ) { index ->
                    elderRelItem(index, rels, reorderableLazyColumnState, elder, controller)
                }
            }
        }
    }
}

// 设置项
@Composable
internal fun CardItem(
    modifier: Modifier = Modifier,
    isAvatar: Boolean = false,
    isSort: Boolean = false,
    scope: ReorderableCollectionItemScope? = null,
    label: String,
    isAdmin: Boolean = false,
    value: String = "",
    onClick: () -> Unit,
) {
    // with(modifier) makes the caller's modifier the receiver, so the unqualified fillMaxWidth()
    // and wrapContentSize() calls below extend that chain.
    with(modifier) {
        Row(
            modifier =
            fillMaxWidth()
                .wrapContentHeight()
                .padding(16.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // A sortable row needs a non-null scope, because scope!! throws otherwise.
            // draggableHandle makes only this icon start a drag, not the whole row.
            if(isSort){
                Image(
                    painter = painterResource(R.drawable.icon_sort),
                    contentDescription = "排序",
                    modifier =
                    scope!!.run { modifier.draggableHandle() }
                        .size(16.dp)

                )
                Spacer(modifier.width(8.dp))
            }
            Text(
                text = label,
                style = TextStyle(
                    fontSize = 14.sp,
                    fontWeight = FontWeight(400),
                    color = Color(0xff000000)
                ),
            )
            // weight(1f) takes all the remaining width, which pushes the value and arrow to the
            // right end of the row.
            Spacer(modifier.weight(1f))
            // Only this inner group carries onClick; the label and the sort icon are not
            // clickable.
            Row(
                modifier =
                wrapContentSize()
                    .clickableNoRipple(onClick = onClick),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // For avatar rows, value is passed to Coil as the image model. The image is
                // cropped to fill a 64dp square, then clipped to 8dp corners.
                if (isAvatar) {
                    AsyncImage(
                        modifier =
                        modifier
                            .size(64.dp)
                            .clip(shape = RoundedCornerShape(8.dp)),
                        model = value,
                        contentDescription = "",
                        contentScale = ContentScale.Crop,
                    )
                }
                else {
                    // When isAdmin is true, the fixed admin label is shown and value is ignored.
                    Text(
                        text = if(isAdmin) "管理员" else value,
                        style = TextStyle(
                            fontSize = 14.sp,
                            fontWeight = FontWeight(400),
                            color = Color(0xff000000)
                        ),
                    )
                }
                Spacer(modifier.width(4.dp))
                Image(
                    painter = painterResource(R.drawable.icon_arrow_right),
                    contentDescription = "进入",
                    modifier = modifier.size(16.dp)
                )
            }
        }
    }

}

// 编辑弹窗
@Composable
private fun EditBottomSheet(
    modifier: Modifier = Modifier,
    model: ElderSettingViewModel = hiltViewModel(),
){
    val context = LocalContext.current
    // Visibility follows model.showEditDialog. Dismissing the sheet sets that flag to false, so it
    // only reopens when something sets the flag to true again.
    BottomDialog(
        show = model.showEditDialog,
        onDismiss = {
            model.updateShowEditDialog(false)
        }
    ) {
        Column(
            modifier = modifier
                .fillMaxWidth()
                .wrapContentHeight()
                .background(Color(0xffffffff))
                .padding(24.dp, 16.dp, 24.dp, 16.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The field reads the model's editorValue on each recomposition instead of keeping
            // local state, so it always shows what the model holds.
            val editorValue = model.editorValue
            CustomTextField(
                modifier = modifier
                    .fillMaxWidth()
                    .height(52.dp),
                warpModifier = modifier
                    .padding(start = 24.dp, end = 24.dp),
                value = editorValue,
                onValueChange = EditorValueChange(model),
                placeholderText = "请输入",
                placeholderTextStyle = TextStyle(
                    fontSize = 14.sp,
                    fontWeight = FontWeight(500),
                    color = Color(0xffCCCCCC)
                ),
                textFieldStyle = androidx.compose.material3.LocalTextStyle.current.copy(
                    fontSize = 14.sp,
                    fontWeight = FontWeight(500),
                    color = Color(0xff000000)
                )
            )
            Spacer(modifier = modifier.height(16.dp))
            // The save button is a fixed 327dp by 52dp black pill; its label is centred both ways.
            Row(
                modifier = modifier
                    .width(327.dp)
                    .height(52.dp)
                    .background(
                        color = Color(0xff000000),
                        shape = RoundedCornerShape(40.dp)
                    )
                    // Saving relies on the editor type and value already set on the model.
                    .clickableNoRipple(onClick = EditorConfirmAction(model, context)),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    "保存",
                    style = TextStyle(
                        fontSize = 16.sp,
                        lineHeight = 24.sp,
                        fontWeight = FontWeight(500),
                        color = Color(0xffFFFFFF)
                    ),
                )
            }
        }
    }
}
