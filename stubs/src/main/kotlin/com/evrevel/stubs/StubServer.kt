// A stand-in for the EvreVel app's backend, for tests and local runs: an HTTP server on 127.0.0.1
// (the JDK's com.sun.net.httpserver) that answers every call of the app's ApiService, with its
// state in memory. This file holds the HTTP side; Backend.kt holds the state and the handlers.
package com.evrevel.stubs

import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParseException
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializer
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.Instant
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/** A failed call: answered as {"success":false,"message":...} with the given HTTP status. */
internal class ApiError(val status: Int, message: String) : Exception(message)

internal fun fail(status: Int, message: String): Nothing = throw ApiError(status, message)

/** One answer: a JSON object, or raw bytes of another content type. */
internal class Res(
    val status: Int,
    val json: Map<String, Any?>?,
    val bytes: ByteArray? = null,
    val type: String = JSON_TYPE
)

internal const val JSON_TYPE = "application/json; charset=utf-8"

internal fun ok(vararg fields: Pair<String, Any?>) = Res(200, linkedMapOf("success" to true, *fields))
internal fun created(vararg fields: Pair<String, Any?>) = Res(201, linkedMapOf("success" to true, *fields))

/** One request: decoded path segments and query, the JSON body (empty object when none). */
internal class Req(
    val method: String,
    val segs: List<String>,
    val query: Map<String, String>,
    val body: JsonObject,
    val auth: String?,
    val host: String?
) {
    var args: List<String> = emptyList()

    /** The first {} segment of the matched pattern. */
    val id: String get() = args.firstOrNull().orEmpty()

    /** Matches "lists/{}/items"-style patterns; the {} segments become [args]. */
    fun matches(m: String, pattern: String): Boolean {
        if (m != method) return false
        val p = pattern.split('/')
        if (p.size != segs.size) return false
        val found = mutableListOf<String>()
        for (i in p.indices) {
            if (p[i] == "{}") found += segs[i] else if (p[i] != segs[i]) return false
        }
        args = found
        return true
    }

    fun has(key: String) = body.has(key)

    /** The string as sent (passwords); [str] trims it. */
    fun raw(key: String): String? = body.get(key)?.takeUnless { it.isJsonNull }?.let {
        if (it.isJsonPrimitive) it.asString else fail(400, "שדה לא תקין: $key")
    }

    fun str(key: String): String? = raw(key)?.trim()

    fun need(key: String): String = str(key)?.takeIf { it.isNotEmpty() } ?: fail(400, "חסר שדה: $key")

    fun num(key: String): Double? = body.get(key)?.takeUnless { it.isJsonNull }?.let {
        runCatching { it.asDouble }.getOrNull()?.takeIf { d -> d.isFinite() } ?: fail(400, "מספר לא תקין: $key")
    }

    fun int(key: String): Int? = num(key)?.let {
        if (it % 1.0 == 0.0) it.toInt() else fail(400, "מספר שלם לא תקין: $key")
    }

    companion object {
        /** A request whose body is one element of another's JSON array, to read it with the same helpers. */
        fun of(element: JsonElement) =
            Req("", emptyList(), emptyMap(), if (element.isJsonObject) element.asJsonObject else fail(400, "פריט לא תקין"), null, null)
    }
}

class StubServer(val settings: MutableMap<String, String> = mutableMapOf()) {
    private val lock = Any()
    private val logLines = mutableListOf<String>()
    private val backend = Backend(settings, ::logLine)
    private val gson = GsonBuilder().serializeNulls().disableHtmlEscaping()
        .registerTypeAdapter(Instant::class.java, JsonSerializer<Instant> { t, _, _ -> JsonPrimitive(t.toString()) })
        .create()
    private var server: HttpServer? = null
    private var executor: ExecutorService? = null

    /** The server log so far (a snapshot); every line is also printed to stdout. */
    val log: List<String> get() = synchronized(logLines) { logLines.toList() }

    private fun logLine(line: String) {
        synchronized(logLines) { logLines += line }
        println(line)
    }

    /** Binds 127.0.0.1 on [port] (0 = any free one) and returns the port actually bound. */
    fun start(port: Int = 0): Int = synchronized(lock) {
        check(server == null) { "StubServer already started" }
        val s = HttpServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0)
        val pool = Executors.newCachedThreadPool { r -> Thread(r, "stub-http").apply { isDaemon = true } }
        s.executor = pool
        s.createContext("/") { exchange -> serve(exchange) }
        s.start()
        server = s
        executor = pool
        s.address.port
    }

    fun stop() {
        val s = synchronized(lock) { server.also { server = null } } ?: return
        s.stop(0)
        executor?.shutdownNow()
        executor = null
    }

    private fun serve(ex: HttpExchange) {
        val uri = ex.requestURI
        val res = try {
            val segs = (uri.rawPath ?: "/").split('/').filter { it.isNotEmpty() }
                .map { URLDecoder.decode(it.replace("+", "%2B"), Charsets.UTF_8) }
            val query = (uri.rawQuery ?: "").split('&').filter { it.isNotEmpty() }.associate {
                val k = it.substringBefore('=')
                val v = it.substringAfter('=', "")
                URLDecoder.decode(k, Charsets.UTF_8) to URLDecoder.decode(v, Charsets.UTF_8)
            }
            val text = ex.requestBody.readBytes().toString(Charsets.UTF_8)
            val body = if (text.isBlank()) JsonObject() else JsonParser.parseString(text).let {
                if (it.isJsonObject) it.asJsonObject else fail(400, "גוף הבקשה חייב להיות אובייקט JSON")
            }
            val req = Req(
                ex.requestMethod.uppercase(), segs, query, body,
                ex.requestHeaders.getFirst("Authorization"),
                ex.requestHeaders.getFirst("Host") ?: "127.0.0.1:${ex.localAddress.port}"
            )
            synchronized(lock) { backend.handle(req) }
        } catch (e: ApiError) {
            Res(e.status, linkedMapOf("success" to false, "message" to e.message))
        } catch (e: JsonParseException) {
            Res(400, linkedMapOf("success" to false, "message" to "גוף הבקשה אינו JSON תקין"))
        } catch (e: IllegalArgumentException) {
            Res(400, linkedMapOf("success" to false, "message" to "בקשה לא תקינה: ${e.message}"))
        } catch (e: Exception) {
            logLine("ERROR ${ex.requestMethod} ${uri.rawPath}: $e")
            Res(500, linkedMapOf("success" to false, "message" to "שגיאת שרת: $e"))
        }
        val query = uri.rawQuery?.let { "?$it" } ?: ""
        logLine("${ex.requestMethod} ${uri.rawPath}$query -> ${res.status}")
        try {
            val bytes = res.bytes ?: gson.toJson(res.json).toByteArray(Charsets.UTF_8)
            ex.responseHeaders.set("Content-Type", res.type)
            ex.sendResponseHeaders(res.status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
            if (bytes.isNotEmpty()) ex.responseBody.use { it.write(bytes) }
        } finally {
            ex.close()
        }
    }

    companion object {
        /** Starts on args[0] (or a free port), with System properties "stub.X" as setting X. */
        @JvmStatic
        fun main(args: Array<String>) {
            val settings = mutableMapOf<String, String>()
            System.getProperties().stringPropertyNames().filter { it.startsWith("stub.") }
                .forEach { settings[it.removePrefix("stub.")] = System.getProperty(it) }
            val server = StubServer(settings)
            val port = server.start(args.firstOrNull()?.toIntOrNull() ?: 0)
            println("StubServer listening on port $port")
            Runtime.getRuntime().addShutdownHook(Thread { server.stop() })
            Thread.currentThread().join()
        }
    }
}
