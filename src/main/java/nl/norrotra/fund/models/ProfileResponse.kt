package nl.norrotra.fund.models

/**
 * Nullable, so a missing profile key parses to null.
 */
data class ProfileResponse(val profile: Profile?)
