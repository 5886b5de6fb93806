/*
 * Lists documents in a RecyclerView, showing each file name underlined and its readable size, and
 * reports taps as Document objects. Each ViewHolder pushes its adapter position into a shared
 * PublishSubject, and itemClicks maps that position back into the fixed documents list.
 */
package nl.norrotra.fund.adapters

import android.content.Context
import android.graphics.Paint
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import butterknife.bindView
import com.marshalchen.ultimaterecyclerview.animators.internal.ViewHelper
import nl.norrotra.fund.R
import nl.norrotra.fund.models.Document
import rx.subjects.PublishSubject

class DocumentsAdapter(val context: Context, val documents: List<Document>) : RecyclerView.Adapter<DocumentsAdapter.ViewHolder>(){

    private val onClickSubject = PublishSubject.create<Int>()

    override fun getItemCount(): Int = documents.size

    override fun onCreateViewHolder(view: ViewGroup?, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(context).inflate(R.layout.item_document, view, false)
        return ViewHolder(itemView, onClickSubject)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        val document = documents.get(position)

        viewHolder.name.text = document.fileName
        // OR-ing in the underline flag leaves the existing paint flags intact and is harmless when
        // a recycled holder already has it.
        viewHolder.name.paintFlags = viewHolder.name.paintFlags or Paint.UNDERLINE_TEXT_FLAG
        viewHolder.size.text = document.friendlyFileSize
    }

    /**
     * Positions are mapped when emitted, so a tap on position 2 yields documents[2]; only taps
     * made after subscribing are delivered, as a PublishSubject keeps no past items.
     */
    fun itemClicks() = onClickSubject.asObservable().map { documents[it] }

    class ViewHolder(val view: View, onClickPublishSubject: PublishSubject<Int>) : RecyclerView.ViewHolder(view) {
        val name: TextView by bindView(R.id.document_name)
        val size: TextView by bindView(R.id.document_size)

        init {
            view.setOnClickListener { onClickPublishSubject.onNext(adapterPosition) }
        }
    }

    override fun onViewDetachedFromWindow(holder: ViewHolder?) {
        super.onViewDetachedFromWindow(holder)
        ViewHelper.clear(holder?.view)
    }

}
