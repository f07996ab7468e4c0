/*
 * Stand-in for the app's remote API, which is not reachable here: a small working replacement
 * written from the app's requests. It is a real HTTP server on a free 127.0.0.1 port. A POST
 * carries the form field Request (a JSON object whose MethodName picks the method), or the form of
 * RequestInterface.register; every reply has the shape its caller in the app parses. GET serves
 * the company and operator logos. Its state starts from standin-data.json beside it, and every
 * method works on that state: payments, transfers, requests and complaints are recorded and change
 * balances, and histories are computed from the records. Its log (stdout) is also its SMS channel:
 * OTPs and forgotten passwords are printed there.
 */
package standin

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors

/** A refusal: the method replies Status "1" with this text as its Error Description. */
class Refused(message: String) : Exception(message)

/** One request: its fields, read as text, and the state it works on. */
class Call(val fields: JsonObject, val state: State) {

    fun text(key: String): String = fields.get(key)?.takeUnless { it.isJsonNull }?.asString?.trim() ?: ""

    fun number(key: String): Int = text(key).toIntOrNull() ?: throw Refused("$key must be a number")

    fun amount(key: String): Double {
        val value = text(key).toDoubleOrNull() ?: throw Refused("Please enter a valid amount")
        if (value <= 0) throw Refused("The amount must be more than zero")
        return value
    }

    /** The caller, known by UserID as its mobile or its member id, with its Password. */
    val member: Member by lazy {
        val member = state.findMember(text("UserID"))
        if (member == null || member.Password != text("Password")) throw Refused("Invalid user id or password")
        member
    }
}

class StandInApi(private val dataFile: File = File("stubs/api/standin-data.json")) {

    private class Method(val array: Boolean, val run: (Call) -> Any)

    private val gson = Gson()
    private val methods = HashMap<String, Method>()
    private var server: HttpServer? = null

    lateinit var state: State
        private set

    /** The methods that are answered 503 Service Unavailable, as in an outage. */
    val unavailable: MutableSet<String> = ConcurrentHashMap.newKeySet()

    /** The server's root, where the logos are; the app's API address is this plus [API_PATH]. */
    val rootUrl: String get() = "http://127.0.0.1:${server!!.address.port}/"

    init {
        reset()
        accountMethods()
        rechargeMethods()
        reportMethods()
        walletMethods()
        moneyTransferMethods()
    }

    /** Puts the state back to the data file's. */
    fun reset() = synchronized(this) {
        state = State.load(dataFile)
        unavailable.clear()
    }

    fun start(): StandInApi {
        val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        http.createContext("/") { exchange ->
            val path = exchange.requestURI.path
            val (status, body) = when {
                exchange.requestMethod == "POST" && path == "/$API_PATH" ->
                    handle(String(exchange.requestBody.readBytes(), Charsets.UTF_8))?.let { 200 to it.toByteArray(Charsets.UTF_8) }
                        ?: (503 to ByteArray(0))
                exchange.requestMethod == "GET" && synchronized(this) { state.isLogo(path.removePrefix("/")) } ->
                    200 to File(dataFile.parentFile, "logo.png").readBytes()
                else -> 404 to ByteArray(0)
            }
            exchange.responseHeaders.add("Content-Type", if (path.endsWith(".png")) "image/png" else "application/json")
            exchange.sendResponseHeaders(status, if (body.isEmpty()) -1 else body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        http.executor = Executors.newCachedThreadPool()
        http.start()
        server = http
        return this
    }

    fun stop() {
        server?.stop(0)
    }

    /** Answers one form body: a Request's MethodName, or the register form's Method; null if that is unavailable. */
    fun handle(formBody: String): String? = synchronized(this) {
        val form = formBody.split("&").filter { it.contains("=") }.associate {
            URLDecoder.decode(it.substringBefore("="), "UTF-8") to URLDecoder.decode(it.substringAfter("="), "UTF-8")
        }
        val fields = form["Request"]?.let { gson.fromJson(it, JsonObject::class.java) }
            ?: JsonObject().apply { form.forEach { (key, value) -> addProperty(key, value) } }
        val name = fields.get("MethodName")?.asString ?: form["Method"] ?: ""
        if (name in unavailable) {
            println("stand-in API: $name -> 503 Service Unavailable")
            return@synchronized null
        }
        val method = methods[name]
        val reply: Any = if (method == null) {
            fail("Unknown method $name")
        } else {
            val result = try {
                method.run(Call(fields, state))
            } catch (refused: Refused) {
                fail(refused.message!!)
            }
            if (method.array && result is Map<*, *>) listOf(result) else result
        }
        val text = gson.toJson(reply)
        println("stand-in API: $name -> $text")
        return text
    }

    /**
     * Adds a method. The reply is the object or list that run returns; an array method sends a
     * single object, a refusal included, as the only element of an array.
     */
    internal fun method(name: String, array: Boolean, run: (Call) -> Any) {
        methods[name] = Method(array, run)
    }

    companion object {
        const val API_PATH = "api/AndroidServices.aspx/"
    }
}

/** A success reply with the given fields. */
fun ok(vararg fields: Pair<String, Any?>): Map<String, Any?> = linkedMapOf("Status" to "0", *fields)

/** A refusal reply. */
fun fail(text: String): Map<String, Any?> = linkedMapOf("Status" to "1", "Error Description" to text)

/** Money as the app shows it: two decimals. */
fun money(value: Double): String = String.format(java.util.Locale.US, "%.2f", value)
