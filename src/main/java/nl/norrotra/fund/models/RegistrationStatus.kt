/*
 * Registration states ranked by priority, from CONFIRMED at 4 down to UNKNOWN at 0. Each state
 * maps to a label and a past-tense label resource, except UNKNOWN, which has neither.
 */
package nl.norrotra.fund.models

import nl.norrotra.fund.R

enum class RegistrationStatus(val priority : Int, val stringRes : Int?, val pastParticipleStringRes : Int?)
{
	CONFIRMED(4, R.string.sign_up, R.string.signed_up),
	AVAILABLE(3, R.string.available, R.string.available),
	RESERVE(2, R.string.reserve, R.string.reserve),
	DEREGISTERED(1, R.string.deregistered, R.string.deregistered),
	UNKNOWN(0, null, null)
}
