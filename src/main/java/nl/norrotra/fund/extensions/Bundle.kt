/*
 * Returns a fresh Bundle holding only this int; the receiver is left unchanged.
 */
package nl.norrotra.fund.extensions

import android.os.Bundle

fun Bundle.withInt(key: String, value: Int): Bundle {
    val bundle = Bundle()
    bundle.putInt(key, value)
    return bundle
}
