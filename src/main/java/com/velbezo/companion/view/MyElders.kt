/*
 * Builds the home screen listing the user's elders, plus the empty-list guide and the per-elder
 * card. The list comes from GlobalShare.elders, and the loading status from the model's
 * swipeRefreshState. Three LaunchedEffects load once on entry, copy each status into the refresh
 * header's flags, and scroll the list after the header closes. A pull calls the same
 * getElderList(true), then waits until loading ends before the header reads the result.
 */
package com.velbezo.companion.view

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import coil.compose.AsyncImage
import com.velbezo.companion.components.LayoutWarp
import com.velbezo.companion.components.TopNavBar
import com.velbezo.companion.components.dialog.BottomDialog
import com.velbezo.companion.components.list.RefreshFooter
import com.velbezo.companion.components.list.RefreshHeader
import com.velbezo.companion.components.list.SmartSwipeRefresh
import com.velbezo.companion.components.list.rememberSmartSwipeRefreshState
import com.velbezo.companion.extends_.clickableNoRipple
import com.velbezo.companion.navigation.LocalNavController
import com.velbezo.companion.navigation.Screen
import com.velbezo.companion.viewModel.GlobalShare
import com.velbezo.companion.viewModel.MyEldersViewModel
import com.velbezo.network.model.Elder
import kotlinx.coroutines.flow.first

/**
 * Style shared by the top-bar links, the guide links and the card's call text.
 */
private val LinkStyle = TextStyle(
    color = Color.Black,
    fontSize = 14.sp,
    fontWeight = FontWeight(500)
)

/**
 * 首页：我的老人列表，下拉刷新；扫一扫进入扫码页，退出登录回到手机号登录。
 * The list is not paged by the server, so load-more is off (it would append the same elders again).
 */
@Composable
fun MyElders(
    modifier: Modifier = Modifier,
    model: MyEldersViewModel = hiltViewModel(),
) {
    val navController = LocalNavController.current
    // Created here so that ElderListContent and the post-refresh scroll work on the same list
    // position.
    val scrollState = rememberLazyListState()
    val refreshState = rememberSmartSwipeRefreshState()
    // Kept as a State and passed on whole, so syncElderListRefreshFlags and ElderListContent read
    // its current value when they run.
    val mainUiState = model.swipeRefreshState.collectAsState()
    // The list is read from the app-wide GlobalShare flow rather than from this screen's model, so
    // any writer of that flow updates this screen.
    val elders = GlobalShare.elders.collectAsState()

    // 进入页面即加载一次，和下拉刷新相同
    LaunchedEffect(Unit) {
        // Keyed on Unit, so it runs again whenever the screen re-enters composition, for example
        // when navigating back to it.
        model.getElderList(true)
    }
    // 列表状态变化时同步刷新头的状态
    LaunchedEffect(mainUiState.value) {
        // Restarts only when the status value changes; an equal consecutive value does not run it
        // again.
        syncElderListRefreshFlags(mainUiState, refreshState)
    }
    // 刷新动画结束后把列表滚回可见位置
    LaunchedEffect(refreshState.smartSwipeRefreshAnimateFinishing) {
        // Runs on entry and again each time run stores a different finishing value;
        // autoScrollAfterRefresh gets the whole state and decides from it.
        autoScrollAfterRefresh(refreshState, scrollState)
    }

    LayoutWarp(model, Color.White) {
        Scaffold(
            modifier = modifier,
            topBar = {
                TopNavBar(
                    title = "我的老人",
                    withNav = false,
                    contentRight = {
                        Row(
                            modifier = Modifier
                                .align(Alignment.CenterEnd)
                                .padding(end = 16.dp),
                            horizontalArrangement = Arrangement.spacedBy(16.dp)
                        ) {
                            //扫一扫
                            Text(
                                text = "扫一扫",
                                modifier = Modifier.clickableNoRipple {
                                    // Navigates to the bare scanner route, which the graph
                                    // declares without arguments.
                                    navController.navigate(Screen.Scanner.route)
                                },
                                style = LinkStyle
                            )
                            //退出登录
                            Text(
                                text = "退出登录",
                                modifier = Modifier.clickableNoRipple {
                                    // The nav controller is handed to the model, so the logout
                                    // call decides where navigation goes afterwards.
                                    model.authLogout(navController)
                                },
                                style = LinkStyle
                            )
                        }
                    }
                )
            }
        ) { paddingValues ->
            SmartSwipeRefresh(
                modifier = Modifier.padding(paddingValues),
                onRefresh = {
                    model.getElderList(true)
                    // The load may end before the screen reads its loading state, so the header
                    // takes the result here once the load has ended.
                    model.swipeRefreshState.first { !it.isLoading }
                    syncElderListRefreshFlags(mainUiState, refreshState)
                },
                state = refreshState,
                isNeedLoadMore = false,
                headerIndicator = {
                    RefreshHeader(refreshState.refreshFlag)
                },
                footerIndicator = {
                    RefreshFooter(refreshState.loadMoreFlag)
                }
            ) {
                // Both States are passed unread, so their values are read inside ElderListContent
                // rather than here.
                ElderListContent(scrollState, elders, mainUiState)
            }
        }
    }
    // 使用指南弹窗：只由“知道了”关闭
    BottomDialog(model.showGuideDialog, GuideDownloadBottomSheetNoOp) {
        // The background is drawn before the 24 dp padding, so the padding lies inside the white
        // rounded area.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(Color.White, RoundedCornerShape(32.dp))
                .padding(24.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                text = "使用指南",
                style = TextStyle(
                    fontSize = 20.sp,
                    fontWeight = FontWeight(700)
                )
            )
            Spacer(Modifier.height(16.dp))
            // The three steps are one string split by newlines, not separate Text items.
            Text(
                text = "1. 打开老人的设备，屏幕上会显示二维码\n2. 点右上角“扫一扫”扫描该二维码\n3. 选择要绑定设备的老人，或新增老人",
                style = TextStyle(
                    fontSize = 16.sp
                )
            )
            Spacer(Modifier.height(24.dp))
            // Closing goes through an action built from the model, while the dialog's visibility
            // is read from model.showGuideDialog.
            Text(
                text = "知道了",
                modifier = Modifier.clickableNoRipple(onClick = CloseGuideDialogAction(model)),
                style = LinkStyle
            )
        }
    }
}

/** 没有老人时的引导。 */
@Composable
fun Guide(model: MyEldersViewModel = hiltViewModel()) {
    Column(
        modifier = Modifier.padding(top = 120.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            text = "还没有老人，扫描设备二维码添加",
            style = TextStyle(
                color = Color(0xFF999999),
                fontSize = 16.sp
            )
        )
        Spacer(Modifier.height(16.dp))
        // Guide's default hiltViewModel resolves within the same back-stack entry as MyElders, so
        // it is the same model instance whose showGuideDialog the dialog reads.
        Text(
            text = "查看使用指南",
            modifier = Modifier.clickableNoRipple(onClick = OpenGuideDialogAction(model)),
            style = LinkStyle
        )
    }
}

/** 首页的老人卡片：点卡片进入老人详情，点“视频通话”呼叫老人。 */
@Composable
fun ElderItem(elder: Elder) {
    // Read from the composition local, so ElderItem must sit under a provider of
    // LocalNavController; otherwise the default factory throws.
    val navController = LocalNavController.current
    val context = LocalContext.current
    // The whole card navigates to the detail page, but a tap on the call text triggers only the
    // call, because the inner clickable consumes it first.
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 8.dp)
            .clickableNoRipple(onClick = ElderDetailNavigation(navController, elder)),
        shape = RoundedCornerShape(24.dp)
    ) {
        // weight(1f) gives the name all the width left after the 56 dp avatar and the call text,
        // so a long name wraps instead of pushing the call text out.
        Row(
            modifier = Modifier.padding(16.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            //老人头像
            AsyncImage(
                model = elder.elderAvatarUrl,
                contentDescription = elder.elderName,
                modifier = Modifier
                    .size(56.dp)
                    .clip(CircleShape),
                contentScale = ContentScale.Crop
            )
            //称呼（姓名）
            Text(
                text = "${elder.elderNickName}（${elder.elderName}）",
                modifier = Modifier
                    .weight(1f)
                    .padding(horizontal = 12.dp),
                style = TextStyle(
                    fontSize = 18.sp,
                    fontWeight = FontWeight(500)
                )
            )
            //视频通话
            Text(
                text = "视频通话",
                modifier = Modifier.clickableNoRipple(onClick = ElderCallAction(elder, context)),
                style = LinkStyle
            )
        }
    }
}
