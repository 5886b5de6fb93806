/*
 * Builds an opacity fade from one value to another, customised by the init block.
 */
package nl.norrotra.fund.extensions

import android.view.animation.AlphaAnimation

inline fun alphaAnimation(from: Float, to: Float, init: AlphaAnimation.() -> Unit): AlphaAnimation {
    val animation = AlphaAnimation(from, to)
    animation.init()
    return animation
}
