/*
 * Maps the JSON keys error and error_description onto nullable type and description fields.
 */
package nl.norrotra.fund.models.errors

import com.google.gson.annotations.SerializedName

data class AuthenticationError(
        @SerializedName("error")
        val errorType: String?,
        @SerializedName("error_description")
        val description: String?
)
