// Stand-in for the app's backend server (not served anywhere): a small in-memory HTTP server on
// loopback only, doing the real work of every endpoint the app calls (com.velbezo.network.UserService).
package stubserver

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import java.net.InetAddress
import java.net.InetSocketAddress
import java.security.SecureRandom
import java.util.Base64
import java.util.UUID

class StubServer private constructor(private val http: HttpServer) {
    class User(val userId: String, val phone: String, val nimToken: String)
    class ElderEntry(val elderUserId: String, var name: String, val avatarUrl: String)
    /** One user↔elder relation: elderNickName = how the user calls the elder, relNickName = how the elder calls the user. */
    class Relation(
        val userId: String, val elderUserId: String, var elderNickName: String, var relNickName: String,
        val relAvatarUrl: String, var isAdmin: Boolean, var order: Int
    )
    class Avatar(val contentType: String, val bytes: ByteArray)
    private class Refusal(val code: Int, message: String) : Exception(message)

    val baseUrl = "http://127.0.0.1:${http.address.port}/"
    /** phone → last SMS code sent and not yet used. */
    val smsCodes: MutableMap<String, String> = mutableMapOf()
    /** phone → user. */
    val users: MutableMap<String, User> = mutableMapOf()
    /** session token (header user-key) → userId. */
    val tokens: MutableMap<String, String> = mutableMapOf()
    val elders: MutableMap<String, ElderEntry> = linkedMapOf()
    /** Every relation, in the order they were made. */
    val relations: MutableList<Relation> = mutableListOf()
    /** deviceId → elderUserId. */
    val devices: MutableMap<String, String> = mutableMapOf()
    /** avatar id → image, served at GET /avatar/<id>. */
    val avatars: MutableMap<String, Avatar> = mutableMapOf()

    private val random = SecureRandom()
    private var nextId = 10000

    companion object {
        fun start(port: Int = 0): StubServer {
            val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
            val server = StubServer(http)
            http.createContext("/") { ex -> synchronized(server) { server.handle(ex) } }
            http.start()
            return server
        }
    }

    fun stop() = http.stop(0)

    private fun handle(ex: HttpExchange) {
        try { answer(ex) } finally { ex.close() }
    }

    private fun answer(ex: HttpExchange) {
        val path = ex.requestURI.path
        if (ex.requestMethod == "GET" && path.startsWith("/avatar/")) {
            val avatar = avatars[path.removePrefix("/avatar/")]
            if (avatar == null) return ex.sendResponseHeaders(404, -1)
            ex.responseHeaders.add("Content-Type", avatar.contentType)
            ex.sendResponseHeaders(200, avatar.bytes.size.toLong())
            ex.responseBody.write(avatar.bytes)
            return
        }
        if (!path.startsWith("/api/")) return ex.sendResponseHeaders(404, -1)
        val reply = try {
            val text = ex.requestBody.readBytes().decodeToString()
            val req = if (text.isBlank()) JsonObject(emptyMap()) else Json.parseToJsonElement(text).jsonObject
            val data = api(path.removePrefix("/api/"), req, ex.requestHeaders.getFirst("user-key"))
            buildJsonObject {
                put("success", true); put("code", 0); put("message", "成功")
                if (data != null) put("data", data)
            }
        } catch (r: Refusal) {
            buildJsonObject { put("success", false); put("code", r.code); put("message", r.message) }
        } catch (e: IllegalArgumentException) {
            buildJsonObject { put("success", false); put("code", 1); put("message", "参数错误") }
        }
        val bytes = reply.toString().toByteArray()
        ex.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        ex.sendResponseHeaders(200, bytes.size.toLong())
        ex.responseBody.write(bytes)
    }

    private fun refuse(message: String, code: Int = 1): Nothing = throw Refusal(code, message)
    private fun JsonObject.str(name: String) = (this[name] as? JsonPrimitive)?.content?.trim() ?: ""
    private fun newId(prefix: String) = prefix + (nextId++)
    private fun token() = UUID.randomUUID().toString().replace("-", "")

    /** Decodes a data URL and stores the image under [id] (a new id when null); returns its URL. */
    private fun storeAvatar(dataUrl: String, id: String? = null): String {
        val m = Regex("^data:(image/[\\w.+-]+);base64,(.+)$", RegexOption.DOT_MATCHES_ALL).find(dataUrl)
            ?: refuse("图片格式错误")
        val bytes = try { Base64.getMimeDecoder().decode(m.groupValues[2]) } catch (e: IllegalArgumentException) { refuse("图片格式错误") }
        val avatarId = id ?: UUID.randomUUID().toString()
        avatars[avatarId] = Avatar(m.groupValues[1], bytes)
        return baseUrl + "avatar/" + avatarId
    }

    private fun relationOf(userId: String, elderUserId: String) =
        relations.firstOrNull { it.userId == userId && it.elderUserId == elderUserId }

    private fun myRelation(userId: String, elderUserId: String): Relation {
        if (elderUserId !in elders) refuse("老人不存在")
        return relationOf(userId, elderUserId) ?: refuse("你不是该老人的亲属")
    }

    private fun adminRelation(userId: String, elderUserId: String) =
        myRelation(userId, elderUserId).also { if (!it.isAdmin) refuse("只有管理员可以操作") }

    private fun relativesOf(elderUserId: String) = relations.filter { it.elderUserId == elderUserId }.sortedBy { it.order }

    private fun elderJson(rel: Relation): JsonObject {
        val elder = elders.getValue(rel.elderUserId)
        return buildJsonObject {
            put("elderUserId", elder.elderUserId); put("elderName", elder.name); put("elderAvatarUrl", elder.avatarUrl)
            put("elderNickName", rel.elderNickName); put("relNickName", rel.relNickName)
            put("relAvatarUrl", rel.relAvatarUrl); put("isAdmin", rel.isAdmin)
        }
    }

    private fun freeDevice(deviceId: String) {
        if (deviceId.isEmpty()) refuse("设备编号不能为空")
        if (deviceId in devices) refuse("该设备已绑定")
    }

    private fun api(name: String, req: JsonObject, token: String?): JsonElement? {
        when (name) {
            "code" -> {
                val phone = req.str("phone")
                if (!phone.matches(Regex("^1\\d{10}$"))) refuse("请输入正确的手机号")
                val code = (100000 + random.nextInt(900000)).toString()
                smsCodes[phone] = code
                println("SMS code for $phone: $code")
                return null
            }
            "login" -> {
                val phone = req.str("phone")
                val code = req.str("code")
                if (code.isEmpty() || smsCodes[phone] != code) refuse("验证码错误")
                smsCodes.remove(phone)
                val user = users.getOrPut(phone) { User(newId("u"), phone, token()) }
                val userToken = token()
                tokens[userToken] = user.userId
                return buildJsonObject { put("userId", user.userId); put("userToken", userToken); put("nimToken", user.nimToken) }
            }
        }
        val me = tokens[token ?: ""] ?: refuse("请先登录", 101)
        val elderId = req.str("elderUserId")
        when (name) {
            "logout" -> tokens.remove(token)
            "getMyElders" -> return JsonArray(relations.filter { it.userId == me }.map(::elderJson))
            "getManagedElders" -> return JsonArray(relations.filter { it.userId == me && it.isAdmin }.map(::elderJson))
            "canBindDeviceId" -> freeDevice(req.str("deviceId"))
            "elderBindDevice" -> {
                val deviceId = req.str("deviceId")
                freeDevice(deviceId)
                adminRelation(me, elderId)
                devices[deviceId] = elderId
            }
            "createElderByManager" -> {
                val fields = listOf("rel" to "老人姓名", "pic" to "老人头像", "prv" to "您对老人的称呼",
                    "fRel" to "老人对您的称呼", "fPic" to "您的头像", "deviceId" to "设备编号")
                fields.firstOrNull { req.str(it.first).isEmpty() }?.let { refuse("请填写${it.second}") }
                freeDevice(req.str("deviceId"))
                val elderAvatar = storeAvatar(req.str("pic"))
                val myAvatar = storeAvatar(req.str("fPic"))
                val elder = ElderEntry(newId("e"), req.str("rel"), elderAvatar)
                elders[elder.elderUserId] = elder
                relations += Relation(me, elder.elderUserId, req.str("prv"), req.str("fRel"), myAvatar, true, 0)
                devices[req.str("deviceId")] = elder.elderUserId
            }
            "addRelative" -> {
                if (elderId !in elders) refuse("老人不存在")
                if (relationOf(me, elderId) != null) refuse("你已是该老人的亲属")
                if (listOf("elderNickName", "nickName", "avatar").any { req.str(it).isEmpty() }) refuse("请填写完整信息")
                val order = (relativesOf(elderId).maxOfOrNull { it.order } ?: -1) + 1
                relations += Relation(me, elderId, req.str("elderNickName"), req.str("nickName"), storeAvatar(req.str("avatar")), false, order)
            }
            "getMyElderRels" -> {
                adminRelation(me, elderId)
                return JsonArray(relativesOf(elderId).map {
                    buildJsonObject { put("relUserId", it.userId); put("relNickName", it.relNickName); put("isAdmin", it.isAdmin) }
                })
            }
            "setOrderMyElderRels" -> {
                adminRelation(me, elderId)
                val ids = (req["relUserIds"] as? JsonArray ?: JsonArray(emptyList())).map { it.jsonPrimitive.content }
                val rels = relativesOf(elderId)
                if (ids.size != rels.size || ids.toSet() != rels.map { it.userId }.toSet()) refuse("亲属列表已变化，请刷新")
                rels.forEach { it.order = ids.indexOf(it.userId) }
            }
            "modifyElder" -> {
                adminRelation(me, elderId)
                val elder = elders.getValue(elderId)
                val avatar = req.str("elderAvatarUrl")
                if (avatar.isNotEmpty()) storeAvatar(avatar, elder.avatarUrl.substringAfterLast('/'))
                if (req.str("elderName").isNotEmpty()) elder.name = req.str("elderName")
            }
            "setRelManager" -> {
                adminRelation(me, elderId)
                val rel = relationOf(req.str("relUserId"), elderId) ?: refuse("亲属不存在")
                rel.isAdmin = (req["isAdmin"] as? JsonPrimitive)?.booleanOrNull ?: refuse("参数错误")
            }
            "deleteRelativeByManager" -> {
                adminRelation(me, elderId)
                relations.remove(relationOf(req.str("relUserId"), elderId) ?: refuse("亲属不存在"))
            }
            "modifyRelative" -> {
                val rel = myRelation(me, elderId)
                val avatar = req.str("relAvatarUrl")
                if (avatar.isNotEmpty()) storeAvatar(avatar, rel.relAvatarUrl.substringAfterLast('/'))
                if (req.str("elderNickName").isNotEmpty()) rel.elderNickName = req.str("elderNickName")
                if (req.str("relNickName").isNotEmpty()) rel.relNickName = req.str("relNickName")
            }
            "deleteElder" -> relations.remove(myRelation(me, elderId))
            else -> refuse("接口不存在")
        }
        return null
    }
}

/** Starts the stand-in server alone: `main [port]` (default 8080). */
fun main(args: Array<String>) {
    val server = StubServer.start(args.firstOrNull()?.toInt() ?: 8080)
    println("Stub server listening on ${server.baseUrl}")
}
