/*
 * Maps the JSON keys Branch and nameid onto externally read-only properties that start as null.
 */
package nl.norrotra.fund.models.authentication

import com.google.gson.annotations.SerializedName

class JWTPayload {
    @SerializedName("Branch")
    var branches: List<String>? = null
        private set

    @SerializedName("nameid")
    var nameId: String? = null
        private set
}
