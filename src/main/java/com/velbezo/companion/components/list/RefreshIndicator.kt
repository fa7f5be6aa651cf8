/*
 * Maps each SmartSwipeStateFlag to a short grey caption: one set of texts for the pull-to-refresh
 * header and one for the load-more footer. Both when expressions cover all four flags without an
 * else branch, so adding a flag stops them compiling until a text is given for it.
 */
package com.velbezo.companion.components.list

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.sp

private val IndicatorStyle = TextStyle(color = Color(0xFF999999), fontSize = 14.sp)

/** 刷新头：按状态显示文字。 */
@Composable
fun RefreshHeader(flag: SmartSwipeStateFlag) {
    Text(
        text = when (flag) {
            SmartSwipeStateFlag.REFRESHING -> "正在刷新"
            SmartSwipeStateFlag.SUCCESS -> "刷新成功"
            SmartSwipeStateFlag.ERROR -> "刷新失败"
            SmartSwipeStateFlag.IDLE -> "下拉刷新"
        },
        style = IndicatorStyle
    )
}

/** 加载尾：按状态显示文字。 */
@Composable
fun RefreshFooter(flag: SmartSwipeStateFlag) {
    Text(
        text = when (flag) {
            SmartSwipeStateFlag.REFRESHING -> "正在加载"
            SmartSwipeStateFlag.SUCCESS -> "加载成功"
            SmartSwipeStateFlag.ERROR -> "加载失败"
            SmartSwipeStateFlag.IDLE -> "上拉加载"
        },
        style = IndicatorStyle
    )
}
