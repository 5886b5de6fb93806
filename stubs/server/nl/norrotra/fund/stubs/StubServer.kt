// Stand-in for the app's backend REST API (the calls in network/services) and for the Parse push
// server's installation saves, which can't be had here. Stateful, seeded from seed.json beside
// this file; it listens on this machine where the app's settings (res/values/strings.xml) point.
package nl.norrotra.fund.stubs

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import java.io.File
import java.net.InetAddress
import java.net.URLDecoder
import java.text.SimpleDateFormat
import java.util.Base64
import java.util.Calendar
import java.util.Date
import java.util.TimeZone
import java.util.UUID
import java.util.logging.Level
import java.util.logging.Logger
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okhttp3.mockwebserver.SocketPolicy

class StubServer(seed: File = File("stubs/server/nl/norrotra/fund/stubs/seed.json")) : Dispatcher() {

    private val data = JsonParser().parse(seed.readText()).asJsonObject
    private val clientId = data["client_id"].asString
    private val users = data["users"].asJsonArray.map { it.asJsonObject }
    private val projects = data["projects"].asJsonArray.map { it.asJsonObject }
    private val subProjects = projects.flatMap { project ->
        project["sub_projects"].asJsonArray.map { it.asJsonObject.apply { add("project_id", project["id"]) } }
    }
    /** Registrations of people: user_id for the app's users, else a name and branch. */
    val registrations = data["registrations"].asJsonArray.map { it.asJsonObject }.toMutableList()
    val notifications = data["notifications"].asJsonArray.map { it.asJsonObject }.toMutableList()
    /** Ids of the notifications each user has read. */
    val readBy = mutableMapOf<Int, MutableSet<Int>>()
    /** Access token to user id. */
    private val tokens = mutableMapOf<String, Int>()
    /** Parse installations by objectId. */
    val installations = mutableMapOf<String, JsonObject>()
    /** api/ paths (as "user/registrations") that answer with the given status and a plain-text body, as a failing
     *  server or proxy does; 0 drops the connection. */
    val failures = mutableMapOf<String, Int>()

    private val server = MockWebServer()
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").apply { timeZone = TimeZone.getTimeZone("UTC") }

    fun start(port: Int = 8089) {
        Logger.getLogger(MockWebServer::class.java.name).level = Level.WARNING
        server.dispatcher = this
        server.start(InetAddress.getByName("localhost"), port)
    }

    fun stop() = server.shutdown()

    /** Ends every session, so each token the server gave out is refused. */
    fun endSessions() = tokens.clear()

    override fun dispatch(request: RecordedRequest): MockResponse = synchronized(this) {
        val path = request.path!!.substringBefore('?')
        val body = request.body.readUtf8()
        failures[path.removePrefix("/api/")]?.let {
            return if (it == 0) MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START)
            else MockResponse().setResponseCode(it).setHeader("Content-Type", "text/plain").setBody("Serverfout")
        }
        try {
            when {
                path.startsWith("/parse/") -> parse(request.method!!, path.removePrefix("/parse/"), body)
                path == "/oauth2/token" -> authenticate(form(body))
                path == "/api/resetpassword/request" -> resetPassword(form(body))
                path.startsWith("/api/") -> api(request, path.removePrefix("/api/"), body)
                else -> MockResponse().setResponseCode(404)
            }
        } catch (e: NoSuchElementException) {
            error(404, "Niet gevonden", e.message ?: "Onbekend")
        }
    }

    private fun api(request: RecordedRequest, path: String, body: String): MockResponse {
        val userId = request.getHeader("Authorization")?.removePrefix("Bearer ")?.let { tokens[it] }
        if (userId == null) return MockResponse().setResponseCode(401)
        val user = users.first { it["id"].asInt == userId }
        val query = request.requestUrl!!
        val page = query.queryParameter("page")?.toInt() ?: 0
        val pageSize = query.queryParameter("pageSize")?.toInt() ?: 9999
        val parts = path.split('/')
        return when {
            path == "projects" -> ok(paged("projects", projects.map { projectJson(it, userId) }, page, pageSize))
            parts[0] == "projects" -> ok(obj("project" to projectJson(projectById(parts[1].toInt()), userId)))
            parts[0] == "subprojects" && parts.size == 2 -> ok(subProjectResponse(parts[1].toInt(), userId))
            parts[0] == "subprojects" && request.method == "POST" -> signUp(subProjectById(parts[1].toInt()), user)
            parts[0] == "subprojects" -> ok(obj("registrations" to registrationsOf(parts[1].toInt())))
            path == "user/registrations" -> ok(obj("registrations" to userRegistrations(userId)))
            path == "user/profile" -> ok(obj("profile" to user["profile"]))
            path == "user/picture" -> ok(obj("base64_img" to user["picture"]))
            path == "user/password" -> changePassword(user, form(body))
            path == "notifications/list" ->
                ok(paged("notifications", notifications.map { notificationJson(it, userId) }, page, pageSize))
            path == "notifications" && request.method == "PATCH" -> {
                JsonParser().parse(body).asJsonArray.forEach { readBy.getOrPut(userId) { mutableSetOf() }.add(it.asInt) }
                ok(JsonObject())
            }
            else -> MockResponse().setResponseCode(404)
        }
    }

    private fun authenticate(form: Map<String, String>): MockResponse {
        val user = users.firstOrNull { it["username"].asString == form["username"] && it["password"].asString == form["password"] }
        if (form["grant_type"] != "password" || form["client_id"] != clientId) {
            return json(400, obj("error" to "invalid_client", "error_description" to "De app is niet bekend bij de server."))
        }
        if (user == null) {
            return json(400, obj("error" to "invalid_grant", "error_description" to "Het e-mailadres of wachtwoord is onjuist."))
        }
        val expires = System.currentTimeMillis() / 1000 + 24 * 3600
        val encoder = Base64.getUrlEncoder().withoutPadding()
        val payload = obj("nameid" to user["id"].asString, "Branch" to user["branches"], "exp" to expires)
        val token = listOf(obj("alg" to "none"), payload).joinToString(".") { encoder.encodeToString(it.toString().toByteArray()) } +
                "." + UUID.randomUUID().toString().replace("-", "")
        tokens[token] = user["id"].asInt
        // "expires" is the token's lifetime in seconds, which the app adds to the time it arrives.
        return ok(obj("access_token" to token, "expires" to 24 * 3600))
    }

    private fun resetPassword(form: Map<String, String>): MockResponse {
        val user = users.firstOrNull { it["username"].asString == form["UserName"] }
                ?: return error(404, "Onbekende gebruiker", "Er is geen account met dit e-mailadres.")
        return ok(obj("response" to obj("success" to true,
                "message" to "Er is een e-mail met instructies verstuurd naar ${user["username"].asString}.")))
    }

    private fun changePassword(user: JsonObject, form: Map<String, String>): MockResponse {
        if (form["CurrentPassword"] != user["password"].asString) {
            return error(400, "Wachtwoord onjuist", "Het huidige wachtwoord is onjuist.")
        }
        if (form["Password"].isNullOrEmpty() || form["Password"] != form["Repeat"]) {
            return error(400, "Wachtwoord ongeldig", "Het nieuwe wachtwoord en de herhaling verschillen.")
        }
        user.addProperty("password", form["Password"])
        return ok(JsonPrimitive("Uw wachtwoord is gewijzigd."))
    }

    private fun signUp(subProject: JsonObject, user: JsonObject): MockResponse {
        val id = subProject["id"].asInt
        val userId = user["id"].asInt
        val own = registrations.firstOrNull { it["sub_project_id"].asInt == id && it["user_id"]?.asInt == userId }
        if (own != null && own["status"].asString != "Deregistered") {
            return error(409, "Al aangemeld", "U bent al aangemeld voor dit project.")
        }
        val status = when {
            open(subProject, "registration_from_date", "registration_deadline") ->
                if (confirmed(id) < subProject["required"].asInt) "Confirmed" else "Reserve"
            open(subProject, "pre_registration_from_date", "pre_registration_deadline") -> "Available"
            else -> return error(400, "Aanmelden gesloten", "U kunt zich voor dit project nu niet aanmelden.")
        }
        registrations.remove(own)
        val registration = obj("id" to registrations.size + 1000, "sub_project_id" to id, "user_id" to userId, "status" to status)
        registrations.add(registration)
        return ok(obj("registration" to userRegistration(registration, userId)))
    }

    /**
     * Only the _Installation class is served, and any other Parse class gets 404. A GET for an
     * unknown objectId creates and returns an empty installation with 200. Parse Server would
     * answer object-not-found.
     */
    private fun parse(method: String, path: String, body: String): MockResponse {
        val now = JsonPrimitive(dateFormat.format(Date()) + ".000Z")
        val operations = if (body.isBlank()) JsonObject() else JsonParser().parse(body).asJsonObject
        val parts = path.split('/')
        if (parts.getOrNull(1) != "_Installation") return MockResponse().setResponseCode(404)
        // A request without an objectId, GET included, gets a fresh id from the first ten
        // characters of a random UUID. Parse Server treats a GET on the class as a query and gives
        // ten-character alphanumeric ids.
        val objectId = parts.getOrNull(2) ?: UUID.randomUUID().toString().take(10)
        val installation = installations.getOrPut(objectId) { JsonObject() }
        if (method == "GET") return ok(installation)
        // Of Parse's field operations only Delete is applied. Any other __op, such as AddUnique or
        // Increment, leaves the field as it was, where Parse Server would apply it. A plain value
        // replaces the field.
        operations.entrySet().forEach { (key, value) ->
            val op = (value as? JsonObject)?.get("__op")?.asString
            if (op == "Delete") installation.remove(key) else if (op == null) installation.add(key, value)
        }
        return if (parts.size == 2) json(201, obj("objectId" to objectId, "createdAt" to now))
        else ok(obj("updatedAt" to now))
    }

    private fun projectJson(project: JsonObject, userId: Int): JsonObject {
        val subs = project["sub_projects"].asJsonArray.map { subProjectJson(it.asJsonObject, userId) }
        return withDates(project, "sub_projects", "documents").apply {
            add("sub_projects", JsonArray().apply { subs.forEach { add(it) } })
            addProperty("required", subs.sumOf { it["required"].asInt })
            addProperty("confirmed", subs.sumOf { it["confirmed"].asInt })
            addProperty("is_registered", subs.any { it["registration_status"]?.asString in registeredStates })
        }
    }

    private fun subProjectJson(subProject: JsonObject, userId: Int): JsonObject {
        val id = subProject["id"].asInt
        return withDates(subProject).apply {
            addProperty("confirmed", confirmed(id))
            addProperty("valid_registration_timespan", open(subProject, "registration_from_date", "registration_deadline"))
            addProperty("valid_pre_registration_timespan", open(subProject, "pre_registration_from_date", "pre_registration_deadline"))
            registrations.firstOrNull { it["sub_project_id"].asInt == id && it["user_id"]?.asInt == userId }
                    ?.let { addProperty("registration_status", it["status"].asString) }
        }
    }

    private fun subProjectResponse(id: Int, userId: Int): JsonObject {
        val subProject = subProjectById(id)
        val project = projectById(subProject["project_id"].asInt)
        return obj("sub_project" to subProjectJson(subProject, userId), "registrations" to registrationsOf(id),
                "project" to projectJson(project, userId), "documents" to (project["documents"] ?: JsonArray()))
    }

    private fun registrationsOf(subProjectId: Int) = JsonArray().apply {
        registrations.filter { it["sub_project_id"].asInt == subProjectId }.forEach { registration ->
            val person = registration["user_id"]?.let { id -> users.first { it["id"] == id }["person"].asJsonObject }
                    ?: registration["person"].asJsonObject
            add(copy(person).apply { add("status", registration["status"]) })
        }
    }

    private fun userRegistrations(userId: Int) = JsonArray().apply {
        registrations.filter { it["user_id"]?.asInt == userId }
                .sortedBy { statusOrder.indexOf(it["status"].asString) }
                .forEach { add(userRegistration(it, userId)) }
    }

    private fun userRegistration(registration: JsonObject, userId: Int): JsonObject {
        val subProject = subProjectJson(subProjectById(registration["sub_project_id"].asInt), userId)
        val project = projectById(subProject["project_id"].asInt)
        return obj("id" to registration["id"], "registration_id" to registration["id"], "project_id" to project["id"],
                "organisation_id" to project["organisation_id"], "project_title" to project["title"],
                "sub_project" to subProject, "address" to subProject["address"], "registration_status" to registration["status"])
    }

    private fun notificationJson(notification: JsonObject, userId: Int) = copy(notification).apply {
        addProperty("create_date", dateFormat.format(date(notification["create_date"].asString)))
        addProperty("is_read", readBy[userId]?.contains(notification["id"].asInt) == true)
    }

    private fun paged(key: String, items: List<JsonObject>, page: Int, pageSize: Int) = obj(
            key to JsonArray().apply { items.drop(page * pageSize).take(pageSize).forEach { add(it) } },
            "meta" to obj("total_count" to items.size, "total_pages" to (items.size + pageSize - 1) / pageSize))

    private fun confirmed(subProjectId: Int) =
            registrations.count { it["sub_project_id"].asInt == subProjectId && it["status"].asString == "Confirmed" }

    private fun open(subProject: JsonObject, from: String, until: String): Boolean {
        val now = Date()
        return subProject[from] != null && subProject[until] != null &&
                !now.before(date(subProject[from].asString)) && now.before(date(subProject[until].asString))
    }

    /** Seed dates are relative to today, "+3 09:00" being 09:00 UTC three days from now. */
    private fun date(relative: String): Date {
        val (days, time) = relative.split(' ')
        return Calendar.getInstance(TimeZone.getTimeZone("UTC")).apply {
            add(Calendar.DAY_OF_YEAR, days.toInt())
            set(Calendar.HOUR_OF_DAY, time.substringBefore(':').toInt())
            set(Calendar.MINUTE, time.substringAfter(':').toInt())
            set(Calendar.SECOND, 0)
        }.time
    }

    private fun projectById(id: Int) = projects.first { it["id"].asInt == id }

    private fun subProjectById(id: Int) = subProjects.first { it["id"].asInt == id }

    private fun form(body: String) = body.split('&').filter { it.contains('=') }.associate {
        URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8")
    }

    /** A copy with the seed's relative dates written as the app reads them. */
    private fun withDates(source: JsonObject, vararg without: String) = copy(source, *without).apply {
        listOf("start_date_time_utc", "end_date_time_utc", "reporting_time_utc", "registration_from_date",
                "registration_deadline", "pre_registration_from_date", "pre_registration_deadline").forEach { key ->
            source[key]?.let { addProperty(key, dateFormat.format(date(it.asString))) }
        }
    }

    private fun copy(source: JsonObject, vararg without: String) = JsonObject().apply {
        source.entrySet().filter { it.key !in without }.forEach { add(it.key, it.value) }
    }

    private fun obj(vararg entries: Pair<String, Any?>) = JsonObject().apply {
        entries.forEach { (key, value) ->
            add(key, when (value) {
                null -> JsonNull.INSTANCE
                is JsonElement -> value
                is Boolean -> JsonPrimitive(value)
                is Number -> JsonPrimitive(value)
                else -> JsonPrimitive(value.toString())
            })
        }
    }

    private fun error(code: Int, title: String, detail: String) =
            json(code, obj("errors" to JsonArray().apply { add(obj("title" to title, "detail" to detail, "status" to code.toString())) }))

    private fun ok(body: JsonElement) = json(200, body)

    private fun json(code: Int, body: JsonElement) =
            MockResponse().setResponseCode(code).setHeader("Content-Type", "application/json").setBody(body.toString())

    private companion object {
        val statusOrder = listOf("Confirmed", "Available", "Reserve", "Deregistered")
        val registeredStates = listOf("Confirmed", "Available", "Reserve")
    }
}
