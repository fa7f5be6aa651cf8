/*
 * Shows a screen where the user picks one of their elders to bind to this device and then confirms
 * the binding. Each composable here gets its MyManagerEldersViewModel from hiltViewModel(), so
 * within one navigation entry they all share a single instance. The list reads swipeRefreshState,
 * the cards write and read selectedUserId, the confirm button reads it and calls elderBindDevice,
 * and the add row reads deviceId. The list loads itself on first composition and on
 * pull-to-refresh, and always places the add-elder row after the elders. The success sheet sits
 * outside the scaffold and follows showSuccessDialog.
 */
package com.velbezo.companion.view

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.Image
import androidx.compose.foundation.LocalOverscrollConfiguration
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import coil.compose.AsyncImage
import com.velbezo.companion.R
import com.velbezo.companion.components.LayoutWarp
import com.velbezo.companion.components.list.RefreshFooter
import com.velbezo.companion.components.list.RefreshHeader
import com.velbezo.companion.components.list.SmartSwipeRefresh
import com.velbezo.companion.components.list.rememberSmartSwipeRefreshState
import com.velbezo.companion.extends_.advancedShadow
import com.velbezo.companion.extends_.clickableNoRipple
import com.velbezo.companion.navigation.LocalNavController
import com.velbezo.companion.navigation.Screen
import com.velbezo.companion.view.components.ElderSuccessSheet
import com.velbezo.companion.viewModel.MyManagerEldersViewModel
import com.velbezo.network.model.Elder

/**
 * Screen entry point: the elder list takes the height left between the top bar and the confirm
 * button, which stays at the bottom.
 */
@Composable
fun MyManagerElders(
    modifier: Modifier = Modifier,
    model: MyManagerEldersViewModel = hiltViewModel(),
) {
    LayoutWarp(model, Color.White) {
        Scaffold(
            modifier = modifier,
            topBar = { TopBar() }
        ) { paddingValues ->
            Column(
                modifier = modifier
                    .fillMaxSize()
                    .padding(paddingValues),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // weight(1f) makes the list take only the leftover height, so ConfirmButton is
                // always measured and shown below it, however many elders there are.
                ManagerElderList(modifier.weight(1f))
                ConfirmButton()
            }
        }
    }
    //绑定设备成功弹窗
    ElderSuccessSheet(show = model.showSuccessDialog, onDismiss = {
        model.updateShowSuccessDialog(false)
    })
}

@Composable
private fun TopBar(
    modifier: Modifier = Modifier,
    model: MyManagerEldersViewModel = hiltViewModel(),
) {
    // Because height(121.dp) comes before statusBarsPadding and the 24/16 dp padding, the inset
    // and padding come out of those 121 dp; with a 24 dp status bar the title gets 121 - 24 - 40 =
    // 57 dp.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .height(121.dp)
            .statusBarsPadding()
            .padding(top = 24.dp, bottom = 16.dp),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = "选择要绑定本设备的老人",
            style = TextStyle(
                color = Color.Black,
                fontSize = 20.sp,
                fontWeight = FontWeight(500),
                textAlign = TextAlign.Center
            )
        )
    }
}

/**
 * Pull-to-refresh list of the elders, followed by one add-elder row.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
private fun ManagerElderList(
    modifier: Modifier = Modifier,
    model: MyManagerEldersViewModel = hiltViewModel(),
    scrollState: LazyListState = rememberLazyListState()
) {
    // The State holder is kept as well as the delegated value, because updateRefreshFlags takes
    // the holder while the value keys the effect below and feeds the items.
    val mainUiStateState = model.swipeRefreshState.collectAsState()
    val mainUiState by mainUiStateState
    val refreshState = rememberSmartSwipeRefreshState()

    // Keyed on Unit, so the first load runs once when the list enters composition and not on
    // recompositions; leaving and coming back to the screen loads again.
    LaunchedEffect(Unit) {
        model.getElderList(true)
    }

    // Pulling down calls the same getElderList(true) as the first load.
    SmartSwipeRefresh(
        modifier = modifier,
        onRefresh = {
            model.getElderList(true)
        },
        state = refreshState,
        isNeedRefresh = false,
        isNeedLoadMore = false,
        headerIndicator = {
            RefreshHeader(refreshState.refreshFlag)
        },
        footerIndicator = {
            RefreshFooter(refreshState.loadMoreFlag)
        }
    ) {
        // 刷新动画结束后把列表滚回可见位置
        LaunchedEffect(refreshState.smartSwipeRefreshAnimateFinishing) {
            // Restarts whenever the finishing flag changes value, and cancels any run still going
            // from the previous value.
            scrollPastFinishedRefresh(refreshState, scrollState)
        }
        // 列表状态变化时同步刷新头和加载尾的状态
        LaunchedEffect(mainUiState) {
            // The view model is the source of the flags; mapping them here keeps the header and
            // footer indicators in step with every new list state.
            updateRefreshFlags(mainUiStateState, refreshState)
        }
        // Providing null for the overscroll configuration turns off the stretch or glow effect at
        // the list edges.
        CompositionLocalProvider(LocalOverscrollConfiguration provides null) {
            LazyColumn(state = scrollState) {
                // A null data list counts as empty, so the list then holds only the add row.
                items(mainUiState.data.orEmpty()) { elder ->
                    ManagerElderItem(elder = elder)
                }
                // Added after the elders even when there are none, so an elder can always be added
                // from this screen.
                item {
                    ManagerAddElderCom()
                }
            }
        }
    }
}

/**
 * Card with the elder's avatar as a cropped full-size background, a selection toggle at the top
 * right and the name at the bottom left.
 */
@Composable
internal fun ManagerElderItem(
    modifier: Modifier = Modifier,
    model: MyManagerEldersViewModel = hiltViewModel(),
    elder: Elder
) {
    // Each card is 314 dp tall, and the 24 dp bottom padding sets the gap between cards.
    Card(modifier = modifier.padding(bottom = 24.dp), shape = RoundedCornerShape(24.dp)) {
        Box(
            modifier = modifier
                .fillMaxWidth()
                .height(314.dp),
            contentAlignment = Alignment.TopStart
        ) {
            //设置头像背景
            AsyncImage(
                model = elder.elderAvatarUrl,
                contentDescription = "",
                modifier = modifier.fillMaxSize(),
                contentScale = ContentScale.Crop
            )

            // SpaceBetween pushes the first row (selection) to the top and the second row (name)
            // to the bottom of the card, inside the 24/16/16/24 dp padding.
            Column(
                modifier = modifier
                    .fillMaxSize()
                    .padding(start = 24.dp, top = 16.dp, end = 16.dp, bottom = 24.dp),
                verticalArrangement = Arrangement.SpaceBetween,
                horizontalAlignment = Alignment.Start
            ) {
                //首先是老人选中取消
                Row(
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    Spacer(modifier.weight(1f))
                    // The weighted Spacer before this 24 dp box takes the rest of the row, which
                    // pushes the toggle to the right edge.
                    Box(
                        modifier = modifier
                            .size(24.dp)
                            .clickableNoRipple {
                                // Only one elder can be selected: a tap stores this elder's id in
                                // place of any earlier choice, and every card compares against
                                // that one value.
                                model.updateSelectedUserId(elder.elderUserId)
                            },
                        contentAlignment = Alignment.Center
                    ) {
                        // Only the card whose elderUserId equals the stored id shows the selected
                        // icon; every other card shows the unselected one.
                        if (model.selectedUserId == elder.elderUserId) {
                            Image(
                                painter = painterResource(id = R.drawable.icon_selected),
                                contentDescription = "单选", // 无障碍支持
                                modifier = modifier
                                    .size(24.dp)
                            )
                        } else {
                            Image(
                                painter = painterResource(id = R.drawable.icon_un_selected),
                                contentDescription = "单选", // 无障碍支持
                                modifier = modifier
                                    .size(24.dp)
                            )
                        }
                    }
                }

                //老人名字
                Row(
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Bottom
                ) {
                    // Nickname first, real name in full-width parentheses: nickname "A" and name
                    // "B" give "A（B）". weight(1f) keeps the text within the row's width.
                    Text(
                        text = "${elder.elderNickName}（${elder.elderName}）",
                        modifier = modifier.weight(1f),
                        style = TextStyle(
                            color = Color.White,
                            fontSize = 24.sp,
                            fontWeight = FontWeight(500)
                        )
                    )
                }
            }

        }
    }
}

/**
 * 列表底部：在老人之后的新增老人按钮。
 */
@Composable
internal fun EldersBottomComp() = ManagerAddElderCom()

/**
 * A divider, then an outlined add-elder button, then 124 dp of blank space; used as the last item
 * of the list.
 */
@Composable
internal fun ManagerAddElderCom(
    modifier: Modifier = Modifier,
    model: MyManagerEldersViewModel = hiltViewModel()
) {
    val navController = LocalNavController.current
    HorizontalDivider(
        modifier = modifier
            .fillMaxWidth()
            .height(1.dp),
        color = Color(0xFFEEEEEE)
    )

    Spacer(modifier.height(24.dp))

    Row(
        modifier = modifier
            .fillMaxWidth()
            .height(52.dp)
            .border(1.dp, Color(0xFF000000), RoundedCornerShape(40.dp))
            .clickableNoRipple {
                // Opens the add-elder screen with this device's id as a path segment: route "add"
                // and id "7" give "add/7". deviceId.value is read at tap time, not during
                // composition.
                navController.navigate("${Screen.AddElder.route}/${model.deviceId.value}")
            },
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = "新增老人",
            style = TextStyle(
                color = Color.Black,
                fontSize = 16.sp,
                fontWeight = FontWeight(500),
                lineHeight = 24.sp
            )
        )
    }

    // Leaves 124 dp of empty space under the button at the very end of the list.
    Spacer(modifier.height(124.dp))

}


/**
 * Bottom button that binds the selected elder to this device.
 */
@Composable
private fun ConfirmButton(
    modifier: Modifier = Modifier,
    model: MyManagerEldersViewModel = hiltViewModel(),
) {
    //调用上下文
    val context = LocalContext.current


    // Read during composition to pick the colour: grey 0xFF999999 while the id is null or empty,
    // black once an elder is chosen.
    val selectedUserId = model.selectedUserId
    Row(
        modifier = modifier
            .size(width = 327.dp, height = 52.dp)
            .advancedShadow(
                color = Color(0x14000000),
                alpha = 0.1f,
                cornersRadius = 12.dp,
                shadowBlurRadius = 12.dp,
                offsetY = 18.dp
            )
            .background(
                color = if (selectedUserId.isNullOrEmpty()) Color(0xFF999999) else Color.Black,
                shape = RoundedCornerShape(40.dp)
            )
            .clickableNoRipple {
                // Reads model.selectedUserId again at tap time instead of the value captured
                // above, so a tap with nothing selected does nothing.
                if (!model.selectedUserId.isNullOrEmpty()) {
                    // The composition's Context is handed to the view model's bind call.
                    model.elderBindDevice(context)
                }
            },
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = "确定",
            style = TextStyle(
                color = Color.White,
                fontSize = 16.sp,
                fontWeight = FontWeight(500),
                lineHeight = 24.sp
            )
        )
    }
}
