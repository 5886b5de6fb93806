/*
 * Models one message. Gson maps the JSON keys create_date and organisation_id onto its fields, and
 * only isRead can be changed.
 */
package nl.norrotra.fund.models

import com.google.gson.annotations.SerializedName
import java.util.Date

class Message() : ResponseObject() {

    @SerializedName("create_date")
    val createdAt: Date? = null
    var isRead: Boolean = false
    val links: List<MessageLink>? = null
    val message: String? = null

    @SerializedName("organisation_id")
    val organization: Organization? = null
    val title: String? = null
}
