/*
 * Converts Dates to and from JSON strings for Gson in one fixed UTC pattern, and uses one
 * formatter for both directions.
 */
package nl.norrotra.fund.typeAdapters

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.google.gson.JsonSyntaxException

import java.lang.reflect.Type
import java.text.DateFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class GmtDateTypeAdapter : JsonSerializer<Date>, JsonDeserializer<Date> {

    private val dateFormat: DateFormat

    init {
        // No zone or millisecond fields are written, so milliseconds are lost on a round trip and
        // every value is read as UTC.
        val format = "yyyy-MM-dd'T'HH:mm:ss"
        dateFormat = SimpleDateFormat(format, Locale.US)
        dateFormat.timeZone = TimeZone.getTimeZone("UTC")
    }

    @Synchronized
    override fun serialize(date: Date, type: Type, jsonSerializationContext: JsonSerializationContext): JsonElement {
        // SimpleDateFormat keeps mutable state, so calls on the shared instance are serialised.
        synchronized(dateFormat) {
            return JsonPrimitive(dateFormat.format(date))
        }
    }

    @Synchronized
    override fun deserialize(jsonElement: JsonElement, type: Type, jsonDeserializationContext: JsonDeserializationContext): Date {
        try {
            synchronized(dateFormat) {
                return dateFormat.parse(jsonElement.asString)
            }
        } catch (e: ParseException) {
            // Rethrown as Gson's syntax error with the raw text, so a bad date fails like
            // malformed JSON.
            throw JsonSyntaxException(jsonElement.asString, e)
        }

    }
}
