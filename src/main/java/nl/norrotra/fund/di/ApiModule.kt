/*
 * Groups the network-side dependencies: Api, token access, token preference and messages manager.
 */
package nl.norrotra.fund.di

interface ApiModule : ApiSingleton, AccessTokenProviderSingleton, TokenPreferenceSingleton, MessagesManagerSingleton
