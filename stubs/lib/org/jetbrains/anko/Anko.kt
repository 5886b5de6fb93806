// Stand-in for the members of Anko (org.jetbrains.anko) that the app calls; Anko is not served.
package org.jetbrains.anko

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.TextView
import android.widget.Toast

class AlertBuilder(context: Context) {
    private val builder = AlertDialog.Builder(context)

    fun message(message: CharSequence) { builder.setMessage(message) }

    fun title(title: CharSequence) { builder.setTitle(title) }

    fun positiveButton(textRes: Int, onClicked: DialogInterface.(DialogInterface) -> Unit) {
        builder.setPositiveButton(textRes) { dialog, _ -> dialog.onClicked(dialog) }
    }

    fun show(): AlertDialog = builder.show()
}

fun Context.alert(message: CharSequence, title: CharSequence? = null, init: (AlertBuilder.() -> Unit)? = null): AlertBuilder =
        AlertBuilder(this).apply {
            message(message)
            title?.let { title(it) }
            init?.invoke(this)
        }

fun Context.alert(messageRes: Int): AlertBuilder = alert(getText(messageRes))

fun Context.toast(messageRes: Int): Toast = Toast.makeText(this, messageRes, Toast.LENGTH_SHORT).apply { show() }

fun View.onClick(listener: (View?) -> Unit) = setOnClickListener(listener)

fun TextView.setTextResource(textRes: Int) = setText(textRes)

var View.backgroundDrawable: Drawable?
    get() = background
    set(value) { background = value }
