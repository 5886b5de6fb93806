package nl.norrotra.fund.di

/**
 * Groups the app-wide dependencies: raw preferences, app preferences, Gson and the event bus.
 */
interface AppModule : PreferencesSingleton, AppPreferencesSingleton, GsonSingleton, RxBusSingleton
