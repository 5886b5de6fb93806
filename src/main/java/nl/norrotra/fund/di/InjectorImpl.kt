/*
 * Implements Injector by delegating each property to the given app or API module.
 */
package nl.norrotra.fund.di

class InjectorImpl(appModule: AppModule, apiModule: ApiModule) : Injector, AppModule by appModule, ApiModule by apiModule
