/*
 * Gson model that holds a profile picture as a base64 string read from JSON.
 */
package nl.norrotra.fund.models.user

import com.google.gson.annotations.SerializedName

class PictureResponse {

    @SerializedName("base64_img")
    val base64Image: String? = null
}
