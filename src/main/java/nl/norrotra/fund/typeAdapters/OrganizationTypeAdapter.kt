package nl.norrotra.fund.typeAdapters

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter

import nl.norrotra.fund.models.Organization

class OrganizationTypeAdapter : TypeAdapter<Organization>() {
    /**
     * Any other constant is written as id 1, the same id as DWN.
     */
    override fun write(out: JsonWriter, value: Organization) {
        when (value) {
            Organization.DWN -> out.value(1L)
            Organization.PERSONEELSERVICE -> out.value(2L)
            else -> out.value(1L)
        }
    }

    override fun read(inReader: JsonReader): Organization {
        // Throws if the token is not a number, including JSON null.
        val organizationId = inReader.nextInt();
        return when (organizationId) {
            1 -> Organization.DWN
            2 -> Organization.PERSONEELSERVICE
            else -> Organization.DWN
        }
    }
}
