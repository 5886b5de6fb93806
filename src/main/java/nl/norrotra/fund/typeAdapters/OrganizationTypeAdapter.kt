/*
 * Maps Organization values to numeric JSON codes for Gson: DWN is 1 and PERSONEELSERVICE is 2.
 */
package nl.norrotra.fund.typeAdapters

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter

import nl.norrotra.fund.models.Organization

class OrganizationTypeAdapter : TypeAdapter<Organization>() {
    override fun write(out: JsonWriter, value: Organization) {
        when (value) {
            Organization.DWN -> out.value(1L)
            Organization.PERSONEELSERVICE -> out.value(2L)
        }
    }

    override fun read(inReader: JsonReader): Organization {
        // Codes other than 1 or 2, such as 3, are read as DWN, so they are written back out as 1.
        return when (inReader.nextInt()) {
            1 -> Organization.DWN
            2 -> Organization.PERSONEELSERVICE
            else -> Organization.DWN
        }
    }
}
