/*
 * Stand-in for the family calendar's cloud, which can't be had here: one HTTP server on 127.0.0.1
 * with only the calls that CalendarModel makes. It holds one family with an owner session and a
 * member session, the billing catalogue (a monthly and a yearly Google plan), the entitlement (a
 * free plan at first), purchases, purchase intents (one open checkout a family, each expiring
 * after intentLifetime), push tokens and uploaded media. Its check of a Google purchase token
 * stands for Google's billing service: it answers unpaid and refuses the token unless a test sets
 * googlePaid.
 */
package app.lorsaza.calendar.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.time.Duration
import java.time.Instant
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

class CalendarCloudStub(port: Int = 0, private val intentLifetime: Duration = Duration.ofMinutes(15)) : AutoCloseable {
    class Intent(val id: String, val productId: String, val expiresAt: Instant)

    private class Answer(val code: Int, val body: JsonElement?) : Exception()

    /** Test-only: Google's billing service counts the purchase as paid. */
    @Volatile var googlePaid = false
    val pushTokens: MutableList<String> = CopyOnWriteArrayList()
    val media: MutableMap<String, ByteArray> = ConcurrentHashMap()
    val intents: MutableMap<String, Intent> = ConcurrentHashMap()
    private val purchases = CopyOnWriteArrayList<JsonObject>()
    @Volatile private var entitlement = entitlement("free", null, null)
    private val sessions = mapOf(OWNER_SESSION to "owner", MEMBER_SESSION to "member")
    private val products = listOf("monthly", "yearly").map { period ->
        buildJsonObject { put("id", "plus-$period"); put("productId", "calendar_plus"); put("basePlanId", period); put("period", period); put("provider", "google") }
    }
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)

    val address: String get() = "http://127.0.0.1:${server.address.port}"

    init {
        server.createContext("/v1/families/") { exchange ->
            val answer = try {
                Answer(200, route(exchange))
            } catch (answer: Answer) {
                answer
            }
            val bytes = answer.body?.toString()?.toByteArray()
            exchange.responseHeaders.add("Content-Type", "application/json")
            exchange.sendResponseHeaders(if (bytes == null) 204 else answer.code, bytes?.size?.toLong() ?: -1)
            exchange.responseBody.use { if (bytes != null) it.write(bytes) }
        }
        server.start()
    }

    override fun close() = server.stop(0)

    private fun refuse(code: Int, message: String): Nothing = throw Answer(code, buildJsonObject { put("error", message) })

    private fun route(exchange: HttpExchange): JsonElement? {
        val role = sessions[exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")] ?: refuse(401, "Sign in again.")
        val (family, path) = exchange.requestURI.path.removePrefix("/v1/families/").split('/', limit = 2).let { it[0] to it.getOrElse(1) { "" } }
        if (family != FAMILY) refuse(404, "No such family.")
        val body = exchange.requestBody.use { it.readBytes() }
        fun field(name: String) = Json.parseToJsonElement(body.decodeToString()).jsonObject[name]?.takeIf { it != JsonNull }?.jsonPrimitive?.content
        return when ("${exchange.requestMethod} $path") {
            "GET snapshot" -> buildJsonObject {
                put("household", buildJsonObject { put("id", FAMILY); put("role", role); put("entitlement", entitlement); put("settingsVersion", 1) })
            }
            "PUT push-token" -> null.also { pushTokens += field("token") ?: refuse(400, "No token.") }
            "POST media" -> null.also { media[exchange.requestHeaders.getFirst("X-Media-Name") ?: refuse(400, "No name.")] = body }
            "GET billing" -> billingState()
            "GET billing/binding" -> buildJsonObject { put("googleAccountId", GOOGLE_ACCOUNT) }
            "POST billing/intents" -> prepare(field("productId"))
            "POST billing/google" -> confirm(field("purchaseToken"), field("intentId"))
            else -> if (exchange.requestMethod == "DELETE" && path.startsWith("billing/intents/")) {
                null.also { intents.remove(path.removePrefix("billing/intents/")) }
            } else {
                refuse(404, "No such call.")
            }
        }
    }

    private fun prepare(productId: String?): JsonElement {
        val product = products.find { it["id"]?.jsonPrimitive?.content == productId } ?: refuse(404, "No such plan.")
        intents.values.removeIf { it.expiresAt <= Instant.now() }
        if (intents.isNotEmpty()) refuse(409, "A checkout is already in progress. Resume it or cancel it first.")
        val intent = Intent(UUID.randomUUID().toString(), product.getValue("productId").jsonPrimitive.content, Instant.now().plus(intentLifetime))
        intents[intent.id] = intent
        return buildJsonObject { put("intentId", intent.id); put("googleAccountId", GOOGLE_ACCOUNT); put("expiresAt", intent.expiresAt.toString()) }
    }

    private fun confirm(purchaseToken: String?, intentId: String?): JsonElement {
        if (purchaseToken == null || !googlePaid) refuse(402, "Google Play has no payment for this purchase.")
        entitlement = entitlement("plus", "google", Instant.now().plus(Duration.ofDays(30)).toString())
        purchases += buildJsonObject { put("provider", "google"); put("purchaseToken", purchaseToken) }
        intentId?.let(intents::remove)
        return billingState()
    }

    private fun billingState() = buildJsonObject {
        put("catalog", buildJsonObject { put("products", buildJsonArray { products.forEach(::add) }) })
        put("entitlement", entitlement)
        put("purchases", buildJsonArray { purchases.forEach(::add) })
    }

    private fun entitlement(plan: String, provider: String?, expiresAt: String?) = buildJsonObject {
        put("product", "calendar"); put("plan", plan); put("status", "active"); put("provider", provider); put("expiresAt", expiresAt)
        put("checkedAt", Instant.now().toString()); put("configurationVersion", 1)
        put("limits", buildJsonObject { put("displays", if (plan == "free") 1 else 5); put("members", if (plan == "free") 6 else 12) })
    }

    companion object {
        const val FAMILY = "family-1"
        const val OWNER_SESSION = "owner-session"
        const val MEMBER_SESSION = "member-session"
        const val GOOGLE_ACCOUNT = "google-account-family-1"
    }
}
