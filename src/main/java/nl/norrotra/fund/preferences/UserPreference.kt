/*
 * Common contract for a persisted typed value: read, presence check, write and removal.
 */
package nl.norrotra.fund.preferences

interface UserPreference<T> {

    fun get(): T?

    fun isSet(): Boolean

    fun set(value: T)

    fun delete()
}
