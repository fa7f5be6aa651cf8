/*
 * Implements pull-to-refresh on top of nested scrolling. SmartSwipeRefreshState holds the header's
 * pull distance and the flags. The connection object raises offset from the drag the list leaves
 * unused at its top and lowers it when the user scrolls back. On release it either runs the
 * refresh or animates back to 0. The content and the header are both drawn shifted by offset, with
 * the header sitting just above the content.
 */
package com.velbezo.companion.components.list

import androidx.compose.animation.core.animate
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.Velocity
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlin.math.roundToInt

/** 刷新头/加载尾的状态：调用方在请求结束后设为 SUCCESS 或 ERROR。 */
enum class SmartSwipeStateFlag { IDLE, REFRESHING, SUCCESS, ERROR }

/** 收起动画的结果：isFinishing 为收起完成，isRefresh 区分下拉刷新（true）与上拉加载（false）。 */
data class SmartSwipeRefreshAnimateFinishing(val isFinishing: Boolean = false, val isRefresh: Boolean = true)

/** 下拉刷新的状态，属性都是 Compose 状态。 */
class SmartSwipeRefreshState {
    var refreshFlag by mutableStateOf(SmartSwipeStateFlag.IDLE)
    var loadMoreFlag by mutableStateOf(SmartSwipeStateFlag.IDLE)
    var smartSwipeRefreshAnimateFinishing by mutableStateOf(SmartSwipeRefreshAnimateFinishing())

    /** Pull distance of the header in px. */
    internal var offset by mutableFloatStateOf(0f)
    /**
     * True for the whole of run, and while it is true all three connection callbacks take nothing,
     * so gestures cannot move the header during a refresh; it is a plain field because it only
     * gates the callbacks.
     */
    internal var busy = false

    internal suspend fun animateOffset(target: Float) = animate(offset, target) { v, _ -> offset = v }

    /** Holds the header open while the action runs, until the caller sets the flag's result. */
    internal suspend fun run(threshold: Float, action: suspend () -> Unit) {
        busy = true
        refreshFlag = SmartSwipeStateFlag.REFRESHING
        // Resetting to (false, true) here makes the (true, true) set at the end a new value every
        // time. Under structural equality an unchanged value would neither notify readers nor
        // restart effects keyed on it.
        smartSwipeRefreshAnimateFinishing = SmartSwipeRefreshAnimateFinishing(false, true)
        animateOffset(threshold)
        action()
        // If refreshFlag never leaves REFRESHING, run suspends here and the header stays open.
        // After it does leave, the 500 ms delay keeps the result text visible before the header
        // closes.
        snapshotFlow { refreshFlag }.first { it != SmartSwipeStateFlag.REFRESHING }
        delay(500)
        animateOffset(0f)
        busy = false
        smartSwipeRefreshAnimateFinishing = SmartSwipeRefreshAnimateFinishing(true, true)
    }
}

@Composable
fun rememberSmartSwipeRefreshState(): SmartSwipeRefreshState = remember { SmartSwipeRefreshState() }

private val IndicatorHeight = 60.dp

/**
 * 下拉刷新：列表到顶后继续下拉拉出刷新头，超过头的高度松手即调用 onRefresh，否则弹回。
 * No caller loads more, so isNeedLoadMore and footerIndicator are kept for the callers only.
 */
@Composable
fun SmartSwipeRefresh(
    modifier: Modifier = Modifier,
    onRefresh: (suspend () -> Unit)? = null,
    state: SmartSwipeRefreshState,
    isNeedRefresh: Boolean = true,
    isNeedLoadMore: Boolean = true,
    headerIndicator: @Composable () -> Unit,
    footerIndicator: @Composable () -> Unit,
    content: @Composable () -> Unit
) {
    val scope = rememberCoroutineScope()
    // 60 dp in px: the pull needed to refresh, the height the header rests at while refreshing,
    // and half the maximum pull.
    val threshold = with(LocalDensity.current) { IndicatorHeight.toPx() }
    val connection = remember(state, isNeedRefresh, threshold, onRefresh) {
        object : NestedScrollConnection {
            // Scrolling back up while the header shows pushes the header in first.
            override fun onPreScroll(available: Offset, source: NestedScrollSource): Offset {
                val old = state.offset
                // Returns the part of the upward delta spent closing the header. For example,
                // offset 40 with a delta of -100 clamps to 0 and returns -40, leaving -60 for the
                // list.
                if (state.busy || old == 0f || available.y > 0) return Offset.Zero
                state.offset = (old + available.y).coerceAtLeast(0f)
                return Offset(0f, state.offset - old)
            }

            // What the list can't scroll at its top pulls the header at half speed.
            override fun onPostScroll(consumed: Offset, available: Offset, source: NestedScrollSource): Offset {
                val y = available.y
                // Fling and other non-touch scrolling never pulls the header, so a fling that
                // reaches the top of the list stops there.
                if (state.busy || source != NestedScrollSource.UserInput) return Offset.Zero
                if (y <= 0 || !isNeedRefresh || onRefresh == null) return Offset.Zero
                if (state.offset == 0f) state.refreshFlag = SmartSwipeStateFlag.IDLE
                // Capped at twice the threshold, yet the whole delta is reported as consumed, so
                // nothing passes on to parents; for example, 60 px left over adds 30 px of pull.
                state.offset = (state.offset + y / 2).coerceAtMost(threshold * 2)
                return Offset(0f, y)
            }

            override suspend fun onPreFling(available: Velocity): Velocity {
                val pulled = state.offset
                if (state.busy || pulled == 0f) return Velocity.Zero
                // Launched rather than awaited so the fling returns at once; the choice uses the
                // pull as it was at release, and all velocity is consumed so the list does not
                // fling meanwhile.
                scope.launch {
                    if (pulled >= threshold && onRefresh != null) state.run(threshold, onRefresh)
                    else state.animateOffset(0f)
                }
                return available
            }
        }
    }
    Box(modifier.nestedScroll(connection).clipToBounds()) {
        Box(Modifier.offset { IntOffset(0, state.offset.roundToInt()) }) { content() }
        if (state.offset > 0f) {
            // The header's top sits at offset - threshold, so its bottom edge meets the content's
            // top; at a 30 px pull only its lower half shows.
            Box(
                Modifier.align(Alignment.TopCenter).fillMaxWidth().height(IndicatorHeight)
                    .offset { IntOffset(0, (state.offset - threshold).roundToInt()) },
                contentAlignment = Alignment.Center
            ) { headerIndicator() }
        }
    }
}
