/*
 * Lists the organizations, each paired with a name string.
 */
package nl.norrotra.fund.models

enum class Organization(val organisationName: String) {
    DWN("DWN"),
    PERSONEELSERVICE("Personeelservice")
}
