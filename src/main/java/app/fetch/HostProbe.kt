/*
 * Probes a list of URLs concurrently and ranks them by how many response bytes each one delivered
 * before a byte limit or a time limit stopped the read. A shared OkHttp client has a network
 * interceptor that wraps each response body in ProgressBody and closes it once maxReadBytes or
 * maxReadTimeMs is reached. fetchAllSorted first writes those limits, then starts one IO coroutine
 * per URL. Each coroutine returns the URL joined by a decoded separator to its byte count, and
 * these tagged strings are sorted by that count, largest first.
 */
package app.fetch

import app.settings.StringDecoder
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext

object HostProbe {
    /**
     * The interceptor reads these on every response, and each fetchAllSorted call overwrites them,
     * so concurrent calls share whichever limits were written last.
     */
    private var maxReadBytes: Long = 1048576L // 读取字节阈值 1MB
    private var maxReadTimeMs: Long = 5000L // 计时阈值 5秒
    
    // 定义网络客户端单例
    private val client: OkHttpClient = run {
        // 三项超时均为 10 秒
        val builder = OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .writeTimeout(10, TimeUnit.SECONDS)
            .addNetworkInterceptor(Interceptor { chain ->
                val originalResponse = chain.proceed(chain.request())
                
                // 获取响应体并替换为带进度回调的响应体
                originalResponse.body?.let { responseBody ->
                    val progressBody = ProgressBody(responseBody) { _, totalBytesRead, progress ->
                        // 判断读取的字节数是否大于等于设置的阈值字节数，或者已经过了计时阈值的毫秒数
                        if (totalBytesRead >= maxReadBytes || System.currentTimeMillis() - progress.startTime >= maxReadTimeMs) {
                            // Reaching either limit ends the read early, so bytesRead later
                            // reports how much of the body arrived.
                            progress.close()
                        }
                    }
                    
                    // 使用替换后的响应体构建一个新的响应并返回
                    originalResponse.newBuilder().body(progressBody).build()
                } ?: originalResponse // 原始响应体为空时返回原始响应
            })
            
        builder.build()
    }

    /**
     * 并发请求所有地址，按照读取到的字节数从多到少返回
     */
    @JvmOverloads
    suspend fun fetchAllSorted(urls: Array<String>, maxReadBytes: Long, maxReadTimeMs: Long): List<String> {
        // 更新拦截器的阈值设置
        this.maxReadBytes = maxReadBytes
        this.maxReadTimeMs = maxReadTimeMs

        // The block returns a MutableList, which lets the sort below swap entries in place.
        val results = withContext(Dispatchers.IO) {
            val deferredResults = ArrayList<Deferred<String>>()
            // A copy-on-write list is used because coroutines on several IO threads append to it
            // concurrently.
            val responses = CopyOnWriteArrayList<Response>()
            // 启动所有协程并发请求
            for (url in urls) {
                deferredResults.add(async(Dispatchers.IO) {
                    var response: Response? = null
                    try {
                        // 构建基础请求
                        val request = Request.Builder()
                            .url(url)
                            .build()
                        
                        response = client.newCall(request).execute()
                        // If the coroutine was cancelled during the blocking execute, the body is
                        // closed without being read.
                        if (!isActive) {
                            response.body?.close()
                        }
                        responses.add(response)
                        if (!isActive) {
                            response.body?.close()
                        }
                        
                        // 读取响应体，由 ProgressBody 统计读取量并在超出阈值时关闭
                        response.body?.bytes()
                        response.body?.close()
                    } catch (e: Throwable) {
                        e.printStackTrace()
                    } finally {
                        // 确保响应体被关闭
                        runCatching {
                            response?.body?.close()
                        }
                    }

                    // 响应体为 ProgressBody 时，在 url 后拼接已读取的字节数
                    val body = response?.body
                    if (body is ProgressBody) {
                            // 关闭已收到的所有响应的响应体
                            for (i in 0 until deferredResults.size) {
                                runCatching {
                                    responses[i].body?.close()
                                }
                            }
                        // The interceptor wrapped the body, so its counter holds the bytes read
                        // before the limit or the end of the body.
                        val totalBytesRead = body.bytesRead
                        url + StringDecoder.decode("") + totalBytesRead
                    } else
                    url + StringDecoder.decode("")
                })
            }

            val filledList = mutableListOf<String>()
            deferredResults.forEach {
                try {
                    // A failed await is logged and dropped, so the list can end up shorter than
                    // urls.
                    filledList.add(it.await())
                } catch (e: Throwable) {
                    e.printStackTrace()
                }
            }
            filledList
        }

        // 取分隔符后的数值，解析失败记为 -1
        val result = results.map { url ->
            try {
                // An entry with nothing after the separator fails toInt and scores -1, which puts
                // it last after reversal.
                url.split(StringDecoder.decode(""))[1].toInt()
            } catch (e: Throwable) {
                e.printStackTrace()
                -1
            }
        }.toMutableList()

        // 冒泡排序
        for (i in 1 until result.size) {
            // The bubble sort orders the scores ascending and swaps the matching tagged URLs in
            // step, stopping early after a pass with no swaps.
            var swapped = false
            for (j in 0 until result.size - i) {
                if (result[j] > result[j + 1]) {
                    // 交换元素
                    val temp = result[j]
                    result[j] = result[j + 1]
                    result[j + 1] = temp
                    // 对应交换 url
                    val tempUrl = results[j]
                    results[j] = results[j + 1]
                    results[j + 1] = tempUrl
                    swapped = true
                }
            }
            // 如果某一轮没有发生交换，说明已经有序，提前终止
            if (!swapped) break
        }

        // Reversing gives descending order. For example, scores 5, -1 and 9 sort to -1, 5, 9 and
        // are returned as 9, 5, -1; equal scores come out in reverse input order.
        return results.reversed()
    }
}
