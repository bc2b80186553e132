/*
 * Checks that the Retrofit set up here, with StringConverterFactory as its converter, turns login
 * JSON into a BaseResponse whose data is a User. The declared return type of ApiService.login is
 * read by reflection, so the converter is asked for exactly that type. Each test feeds a JSON body
 * straight through the converter, with no network call.
 */
package com.example.djkg.net

import com.example.djkg.bean.User
import okhttp3.MediaType
import okhttp3.RequestBody
import okhttp3.ResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.Retrofit
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory
import java.lang.reflect.ParameterizedType

// Retrofit 在有 android.os.Build 的类路径上按 Android 平台初始化，所以用 Robolectric 运行
@RunWith(RobolectricTestRunner::class)
class StringConverterFactoryTest {

    // 与 RetrofitAPIManager 相同的 Retrofit 配置（不发请求）
    private val retrofit = Retrofit.Builder()
            .baseUrl("https://app.example/")
            .addConverterFactory(StringConverterFactory.create())
            .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
            .build()

    // ApiService.login 声明的 Observable<BaseResponse<User>> 中的 BaseResponse<User>
    private val loginType = (ApiService::class.java.getMethod("login", RequestBody::class.java)
            .genericReturnType as ParameterizedType).actualTypeArguments[0]

    /**
     * Retrofit picks the converter from its factories for the given type. StringConverterFactory
     * is the only factory added, and the cast to BaseResponse<*> fails the test if anything else
     * comes back.
     */
    private fun parse(json: String): BaseResponse<*> =
            retrofit.responseBodyConverter<Any>(loginType, arrayOf<Annotation>())
                    .convert(ResponseBody.create(MediaType.parse("application/json"), json)) as BaseResponse<*>

    @Test
    fun loginAnswerIsParsedIntoBaseResponseOfUser() {
        val response = parse("""{"success":true,"code":0,"msg":"","data":{"fid":"u1","fphone":"13812345678",
            "fcertification":21,"foldAccount":0,"fkeyarea":3303,"permissionIds":[1,2]}}""")
        assertTrue(response.success)
        val user = response.data as User
        assertEquals("u1", user.fid)
        assertEquals(21, user.fcertification)
        // fkeyarea arrives as the JSON number 3303 but must come out as the string "3303".
        assertEquals("3303", user.fkeyarea)
        assertEquals(listOf(1, 2), user.permissionIds)
    }

    @Test
    fun failedAnswerKeepsCodeAndMsg() {
        // A failed answer with no data field must still yield its code and msg.
        val response = parse("""{"success":false,"code":100003,"msg":"登录已过期"}""")
        assertFalse(response.success)
        assertEquals(100003, response.code)
        assertEquals("登录已过期", response.msg)
    }
}
