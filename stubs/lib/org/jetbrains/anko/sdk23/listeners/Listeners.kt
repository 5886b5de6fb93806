// Stand-in for Anko's sdk23 listener helper that the app calls; Anko is not served.
package org.jetbrains.anko.sdk23.listeners

import android.view.View

fun View.onClick(listener: (View?) -> Unit) = setOnClickListener(listener)
