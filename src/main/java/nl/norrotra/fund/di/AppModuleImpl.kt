/*
 * Creates the app-wide dependencies eagerly from a Context: one configured Gson, a private
 * SharedPreferences file named "fund", AppPreferences built from both, and an RxBus. The property
 * order matters, because appPreferences reads preferences and gson, which must already be set.
 */
package nl.norrotra.fund.di

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.FieldNamingPolicy
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import java.util.Date
import nl.norrotra.fund.events.RxBus
import nl.norrotra.fund.models.Organization
import nl.norrotra.fund.models.RegistrationStatus
import nl.norrotra.fund.preferences.AppPreferences
import nl.norrotra.fund.typeAdapters.GmtDateTypeAdapter
import nl.norrotra.fund.typeAdapters.OrganizationTypeAdapter
import nl.norrotra.fund.typeAdapters.RegistrationStatusTypeAdapter

class AppModuleImpl(val context: Context) : AppModule {

    /**
     * With lower-case-with-underscores naming, a JSON key such as "first_name" maps to a property
     * named firstName. Organization, RegistrationStatus and Date values go through their
     * registered adapters.
     */
    override val gson: Gson = GsonBuilder()
            .setDateFormat("yyyy-MM-dd'T'HH:mm:ss")
            .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
            .registerTypeAdapter(Organization::class.java, OrganizationTypeAdapter())
            .registerTypeAdapter(RegistrationStatus::class.java, RegistrationStatusTypeAdapter())
            .registerTypeAdapter(Date::class.java, GmtDateTypeAdapter())
            .create()

    override val preferences: SharedPreferences = context.getSharedPreferences("fund", Context.MODE_PRIVATE)

    override val appPreferences: AppPreferences = AppPreferences(preferences, gson)

    override val bus: RxBus = RxBus()

}
