/*
 * Validates phone numbers and opens URLs in a browser; the NEW_TASK flag lets the call start from
 * a non-Activity context.
 */
package com.velbezo.companion.utils

import android.content.Context
import android.content.Intent
import android.net.Uri

/**
 * 校验中国大陆手机号：11 位，1 开头，第二位 3-9。
 */
fun String.validatePhone(): Boolean = Regex("^1[3-9]\\d{9}$").matches(this)

/**
 * 用系统浏览器打开链接
 */
fun openBrowser(context: Context, url: String) {
    context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
}
