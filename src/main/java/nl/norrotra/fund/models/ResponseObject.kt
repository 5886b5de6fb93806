/*
 * Base for response models; error, id and href have private setters.
 */
package nl.norrotra.fund.models

open class ResponseObject
{
	var error : String? = null
		private set

	var id : Int = 0
		private set

	var href : String? = null
		private set
}
