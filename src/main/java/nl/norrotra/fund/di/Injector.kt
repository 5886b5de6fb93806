/*
 * One interface that exposes every app-wide and network dependency together.
 */
package nl.norrotra.fund.di

interface Injector : AppModule, ApiModule
