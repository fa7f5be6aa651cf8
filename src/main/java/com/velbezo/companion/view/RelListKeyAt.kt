/*
 * Turns an item-based key function into a lookup by index over items.
 */
package com.velbezo.companion.view

private class RelListKeyAt(
    private val key: (Any?) -> Any?,
    private val items: List<*>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
