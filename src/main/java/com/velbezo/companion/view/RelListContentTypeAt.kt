/*
 * Turns an item-based content-type function into a lookup by index over items; the index must be
 * in range.
 */
package com.velbezo.companion.view

private class RelListContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<*>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
