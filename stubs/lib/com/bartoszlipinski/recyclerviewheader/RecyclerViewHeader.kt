// Stand-in for RecyclerViewHeader 1.x (fromXml, attachTo), which is not served; the served 2.x has
// another API. The header is placed right above the list in the list's parent.
package com.bartoszlipinski.recyclerviewheader

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout

class RecyclerViewHeader(context: Context) : LinearLayout(context) {

    companion object {
        fun fromXml(context: Context, layoutRes: Int): RecyclerViewHeader =
                RecyclerViewHeader(context).apply {
                    orientation = VERTICAL
                    LayoutInflater.from(context).inflate(layoutRes, this, true)
                }
    }

    fun attachTo(recyclerView: RecyclerView) {
        val parent = recyclerView.parent as ViewGroup
        parent.addView(this, parent.indexOfChild(recyclerView),
                ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
    }
}
