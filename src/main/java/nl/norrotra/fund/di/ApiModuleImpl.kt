/*
 * Builds the network dependencies once, in the constructor. The token provider and token
 * preference read the app module's SharedPreferences. Every request goes through an OkHttp client
 * with ApiRequestInterceptor, and Retrofit uses the app module's Gson and RxJava call adapters.
 * The Api and then the MessagesManager are built on top of that. The order matters, since each
 * step uses the result of the one before it.
 */
package nl.norrotra.fund.di

import nl.norrotra.fund.managers.MessagesManager
import nl.norrotra.fund.network.AccessTokenProvider
import nl.norrotra.fund.network.Api
import nl.norrotra.fund.network.ApiRequestInterceptor
import nl.norrotra.fund.preferences.TokenPreference
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

class ApiModuleImpl(appModule: AppModule, host: String, clientId: String) : ApiModule {

    override val accessTokenProvider: AccessTokenProvider

    override val tokenPreference: TokenPreference

    override val api: Api

    override val messagesManager: MessagesManager

    init {
        accessTokenProvider = AccessTokenProvider(appModule.preferences)
        tokenPreference = TokenPreference(appModule.preferences)

        // HttpUrl.parse returns null for an unparseable host, and Retrofit's baseUrl then throws
        // when given null.
        val baseUrl = HttpUrl.parse(host)
        val httpClient = OkHttpClient.Builder()
        val client = httpClient.addInterceptor(ApiRequestInterceptor(accessTokenProvider)).build()

        val retrofit = Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create(appModule.gson))
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .client(client)
                .build()

        api = Api(clientId, appModule.preferences, appModule.gson, retrofit)

        messagesManager = MessagesManager(api)
    }

}
