/*
 * Picks a Dutch message and a Dutch title for a registration status.
 */
package nl.norrotra.fund.utils

import nl.norrotra.fund.models.RegistrationStatus

object RegistrationUtils {

    fun getMessageForRegistrationStatus(projectTitle: String, status: RegistrationStatus): String? {
        // DEREGISTERED and UNKNOWN give null, so callers must handle a missing message.
        return when (status) {
            RegistrationStatus.CONFIRMED -> "Uw aanmelding is hierbij bevestigd voor het project: $projectTitle"
            RegistrationStatus.AVAILABLE -> "U heeft u beschikbaar gesteld voor het project: $projectTitle"
            RegistrationStatus.RESERVE -> "U staat als reserve ingepland voor het project: $projectTitle"
            else -> null
        }
    }

    fun getTitleForRegistrationStatus(status: RegistrationStatus): String? {
        return when (status) {
            // Available and confirmed share one title, reserve gets the title for offering
            // availability, and every other status gives null.
            RegistrationStatus.AVAILABLE, RegistrationStatus.CONFIRMED -> "Bedankt voor uw aanmelding"
            RegistrationStatus.RESERVE -> "Bedankt voor het beschikbaar stellen"
            else -> null
        }
    }

}
