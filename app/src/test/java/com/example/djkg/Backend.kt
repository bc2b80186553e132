package com.example.djkg

import android.os.Looper
import com.example.djkg.net.RetrofitAPIManager
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.json.JSONObject
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/**
 * The backend, stood in for on this machine's loopback for tests: answers each path with the JSON
 * a test gives it (`{"success":false,"code":404}` for any other), and records what the app sends.
 * start() points RetrofitAPIManager at it through the djkg.baseUrl setting.
 */
class Backend {
    private val server = MockWebServer()
    private val answers = HashMap<String, String>()
    val requests = LinkedBlockingQueue<RecordedRequest>()

    init {
        server.setDispatcher(object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                requests.add(request)
                val path = request.path.substringBefore('?').trimStart('/')
                return MockResponse().setBody(answers[path] ?: """{"success":false,"code":404,"msg":"no such path"}""")
            }
        })
    }

    /** The answer to a path of ApiService, e.g. answer("djgroupon/outerUser/usernameLogin.do", ok(user)). */
    fun answer(path: String, json: String): Backend {
        answers[path] = json
        return this
    }

    fun start(): Backend {
        server.start()
        System.setProperty("djkg.baseUrl", server.url("/").toString())
        // the API manager is a singleton: the next use builds it again against this server
        val field = RetrofitAPIManager::class.java.getDeclaredField("mInstance")
        field.isAccessible = true
        field.set(null, null)
        return this
    }

    fun shutdown() {
        server.shutdown()
        System.clearProperty("djkg.baseUrl")
        cancelTimers()
    }

    /**
     * Cancels the java.util.Timers the screens leave running (SMS countdowns, payment polls): they
     * outlive the test and would post into the next test's main looper. Timer.cancel() as its thread
     * sees it (needs --add-opens java.base/java.util, set in surefire's argLine).
     */
    private fun cancelTimers() {
        for (thread in Thread.getAllStackTraces().keys) {
            if (thread.javaClass.name != "java.util.TimerThread") continue
            val queue = thread.javaClass.getDeclaredField("queue").apply { isAccessible = true }.get(thread)
            synchronized(queue) {
                thread.javaClass.getDeclaredField("newTasksMayBeScheduled").apply { isAccessible = true }.setBoolean(thread, false)
                queue.javaClass.getDeclaredMethod("clear").apply { isAccessible = true }.invoke(queue)
                (queue as Object).notify()
            }
        }
    }

    /** Runs the main looper until the app has sent a request to path, and returns it with its JSON body. */
    fun awaitRequest(path: String, timeoutMs: Long = 10000): JSONObject {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            val r = requests.poll(20, TimeUnit.MILLISECONDS) ?: continue
            if (r.path.trimStart('/').startsWith(path)) {
                val body = r.body.readUtf8()
                return if (body.startsWith("{")) JSONObject(body) else JSONObject()
            }
        }
        throw AssertionError("no request to $path within $timeoutMs ms")
    }

    companion object {
        fun ok(data: String = "null") = """{"success":true,"code":0,"msg":"","data":$data}"""
        fun fail(code: Int, msg: String) = """{"success":false,"code":$code,"msg":"$msg","data":null}"""

        /** Runs the main looper (answers arrive from a network thread) until done() or the time is up. */
        fun idleUntil(timeoutMs: Long = 10000, done: () -> Boolean) {
            val end = System.currentTimeMillis() + timeoutMs
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle()
                if (done()) return
                Thread.sleep(20)
            }
            throw AssertionError("condition not met within $timeoutMs ms")
        }
    }
}
