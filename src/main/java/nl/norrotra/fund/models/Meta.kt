/*
 * Holds a response's paging data: links to the next and previous pages, and total counts that
 * default to 0.
 */
package nl.norrotra.fund.models

import com.google.gson.annotations.SerializedName

class Meta {

    @SerializedName("next_page_href") val nextPageHref: String? = null
    @SerializedName("prev_page_href") val previousPageHref: String? = null
    val totalCount: Int = 0
    val totalPages: Int = 0
}
