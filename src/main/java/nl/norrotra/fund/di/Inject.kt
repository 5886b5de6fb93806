/*
 * Global holder for the Injector; it must be assigned before first read, or access throws an
 * uninitialized-property error.
 */
package nl.norrotra.fund.di

object Inject {

    lateinit var instance: Injector

}
