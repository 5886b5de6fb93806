/*
 * Maps RegistrationStatus values to capitalised JSON strings for Gson and back, reads them
 * case-insensitively and never returns null.
 */
package nl.norrotra.fund.typeAdapters

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

import nl.norrotra.fund.models.RegistrationStatus

class RegistrationStatusTypeAdapter :TypeAdapter<RegistrationStatus>() {
    /**
     * A null status is written as JSON null.
     */
    override fun write(out: JsonWriter, value: RegistrationStatus?) {
        when (value) {
            RegistrationStatus.RESERVE -> out.value("Reserve")
            RegistrationStatus.CONFIRMED -> out.value("Confirmed")
            RegistrationStatus.AVAILABLE -> out.value("Available")
            RegistrationStatus.DEREGISTERED -> out.value("Deregistered")
            // UNKNOWN is the only value written in lower case, but reading lower-cases every
            // input, so all five values round-trip.
            RegistrationStatus.UNKNOWN -> out.value("unknown")
            else -> out.nullValue()
        }
    }

    override fun read(reader: JsonReader): RegistrationStatus {
        if (reader.peek() !== JsonToken.NULL) {
            // Lower-casing makes "Confirmed" and "CONFIRMED" both match, and any string that
            // matches nothing falls through to UNKNOWN.
            val registrationStatusString = reader.nextString().toLowerCase()
            when (registrationStatusString) {
                "confirmed" -> return RegistrationStatus.CONFIRMED
                "available" -> return RegistrationStatus.AVAILABLE
                "unknown" -> return RegistrationStatus.UNKNOWN
                "reserve" -> return RegistrationStatus.RESERVE
                "deregistered" -> return RegistrationStatus.DEREGISTERED
            }
        } else {
            // The null token is consumed so that the reader moves past it before UNKNOWN is
            // returned.
            reader.skipValue()
        }

        return RegistrationStatus.UNKNOWN
    }
}
