/*
 * Key function that returns null for every item.
 */
package com.velbezo.companion.view

private object RelListNullKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? {
        return null
    }
}
