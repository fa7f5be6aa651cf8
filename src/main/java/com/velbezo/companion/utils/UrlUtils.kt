package com.velbezo.companion.utils

import android.net.Uri

/** 取 URL 查询参数 name 的值；没有该参数或不是 URL 时为 null。 */
fun getUrlParamValue(url: String, name: String): String? {
    val uri = Uri.parse(url)
    return if (uri.isHierarchical) uri.getQueryParameter(name) else null
}
