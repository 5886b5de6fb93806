/*
 * Attaches a listener that reacts only to an animation's start or only to its end, ignoring the
 * other callbacks.
 */
package nl.norrotra.fund.extensions

import android.view.animation.Animation

inline fun Animation.onStart(crossinline listener: () -> Unit) {
    // An animation holds one listener, so calling onStart and then onDone keeps only the end
    // callback.
    setAnimationListener(object : Animation.AnimationListener {
        override fun onAnimationEnd(animation: Animation?) {}

        override fun onAnimationStart(animation: Animation?) {
            listener()
        }

        override fun onAnimationRepeat(animation: Animation?) {}

    })
}

/**
 * Runs the listener once per completed run, after the final frame.
 */
inline fun Animation.onDone(crossinline listener: () -> Unit) {
    setAnimationListener(object : Animation.AnimationListener {
        override fun onAnimationEnd(animation: Animation?) {
            listener()
        }

        override fun onAnimationStart(animation: Animation?) {}

        override fun onAnimationRepeat(animation: Animation?) {}

    })
}
