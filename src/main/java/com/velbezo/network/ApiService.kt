/*
 * Builds one Retrofit client and declares the backend's POST endpoints. Each request passes
 * through an OkHttp interceptor that reads user-key from EasyDataStore when the request is sent,
 * so a key saved after login is used on the next call without rebuilding the client. Bodies are
 * encoded and decoded with kotlinx.serialization, and answers come back as ApiResponse wrappers
 * whose success, code and message the callers check. With Retrofit suspend functions, a non-2xx
 * HTTP status makes the call throw HttpException instead of returning a wrapper.
 */
package com.velbezo.network

import com.velbezo.network.model.AddRelativeRequest
import com.velbezo.network.model.ApiResponse
import com.velbezo.network.model.AuthCodeRequest
import com.velbezo.network.model.CanBindDeviceIdRequest
import com.velbezo.network.model.CreateElderByManagerRequest
import com.velbezo.network.model.DeleteElderRequest
import com.velbezo.network.model.DeleteRelativeByManagerRequest
import com.velbezo.network.model.Elder
import com.velbezo.network.model.ElderBindDeviceRequest
import com.velbezo.network.model.ElderRel
import com.velbezo.network.model.GetMyElderRelsRequest
import com.velbezo.network.model.LoginData
import com.velbezo.network.model.LoginRequest
import com.velbezo.network.model.ModifyElderRequest
import com.velbezo.network.model.ModifyRelativeRequest
import com.velbezo.network.model.SetOrderMyElderRelsRequest
import com.velbezo.network.model.SetRelManagerRequest
import com.velbezo.network.utils.EasyDataStore
import kotlinx.serialization.json.Json
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.kotlinx.serialization.asConverterFactory
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * 后端接口。服务器地址取自系统属性 velbezo.api.url（只读一次），默认本机 8080 端口；
 * 每个请求都带上已存的 user-key。
 */
object ApiService {
    /**
     * Read once, when ApiService is first used; setting the property afterwards has no effect.
     * Retrofit rejects a base URL that does not end in a slash.
     */
    private val baseUrl: String = System.getProperty("velbezo.api.url", "http://127.0.0.1:8080/")

    /**
     * Server fields that the model classes lack are skipped instead of failing decoding.
     */
    private val json = Json { ignoreUnknownKeys = true }

    /**
     * The header value is fetched by a blocking DataStore read on OkHttp's thread. EasyDataStore
     * must be initialised before the first request, or its lateinit store throws. Until a key is
     * stored, the default passed here is sent.
     */
    private val client = OkHttpClient.Builder()
        .addInterceptor { chain ->
            chain.proceed(
                chain.request().newBuilder()
                    .header("user-key", EasyDataStore.getData("user-key", ""))
                    .build()
            )
        }
        .build()

    /**
     * The paths in UserService are resolved against baseUrl. The client and the JSON setup are
     * shared by every call.
     */
    val userService: UserService = Retrofit.Builder()
        .baseUrl(baseUrl)
        .client(client)
        .addConverterFactory(json.asConverterFactory("application/json".toMediaType()))
        .build()
        .create(UserService::class.java)
}

/**
 * 用户接口，全部为 POST + JSON。
 */
interface UserService {
    /** 发送短信验证码 */
    @POST("api/code")
    suspend fun code(@Body req: AuthCodeRequest): ApiResponse<Unit>

    /**
     * The returned userToken is nullable, so a successful login may carry no token to store.
     */
    @POST("api/login")
    suspend fun login(@Body req: LoginRequest): ApiResponse<LoginData>

    /**
     * Takes no body; the session is identified only by the user-key header.
     */
    @POST("api/logout")
    suspend fun logout(): ApiResponse<Unit>

    /** 我是亲属的老人 */
    @POST("api/getMyElders")
    suspend fun getMyElders(): ApiResponse<List<Elder>>

    /** 我是管理员的老人 */
    @POST("api/getManagedElders")
    suspend fun getManagedElders(): ApiResponse<List<Elder>>

    /**
     * Calls typed ApiResponse<Unit> report their outcome only through success, code and message,
     * and data stays null.
     */
    @POST("api/canBindDeviceId")
    suspend fun canBindDeviceId(@Body req: CanBindDeviceIdRequest): ApiResponse<Unit>

    @POST("api/elderBindDevice")
    suspend fun elderBindDevice(@Body req: ElderBindDeviceRequest): ApiResponse<Unit>

    @POST("api/createElderByManager")
    suspend fun createElderByManager(@Body req: CreateElderByManagerRequest): ApiResponse<Unit>

    @POST("api/addRelative")
    suspend fun addRelative(@Body req: AddRelativeRequest): ApiResponse<Unit>

    @POST("api/getMyElderRels")
    suspend fun getMyElderRels(@Body req: GetMyElderRelsRequest): ApiResponse<List<ElderRel>>

    @POST("api/setOrderMyElderRels")
    suspend fun setOrderMyElderRels(@Body req: SetOrderMyElderRelsRequest): ApiResponse<Unit>

    @POST("api/modifyElder")
    suspend fun modifyElder(@Body req: ModifyElderRequest): ApiResponse<Unit>

    @POST("api/deleteRelativeByManager")
    suspend fun deleteRelativeByManager(@Body req: DeleteRelativeByManagerRequest): ApiResponse<Unit>

    @POST("api/setRelManager")
    suspend fun setRelManager(@Body req: SetRelManagerRequest): ApiResponse<Unit>

    /** 修改我与老人的关系（称呼、我的头像） */
    @POST("api/modifyRelative")
    suspend fun modifyRelative(@Body req: ModifyRelativeRequest): ApiResponse<Unit>

    /** 删除我与老人的关系 */
    @POST("api/deleteElder")
    suspend fun deleteElder(@Body req: DeleteElderRequest): ApiResponse<Unit>
}
