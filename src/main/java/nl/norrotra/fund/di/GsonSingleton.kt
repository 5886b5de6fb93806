/*
 * Exposes the single configured Gson instance to the dependency modules.
 */
package nl.norrotra.fund.di

import com.google.gson.Gson

interface GsonSingleton {

    val gson: Gson

}
