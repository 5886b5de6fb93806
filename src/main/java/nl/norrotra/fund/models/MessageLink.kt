/*
 * Links a message to a target by type and id, and names the known type strings.
 */
package nl.norrotra.fund.models

class MessageLink(val type: String?,
                  val id: Int?) {
    companion object {
        var PROJECT = "project"
            private set
        var SUBPROJECT = "subproject"
            private set
    }
}
