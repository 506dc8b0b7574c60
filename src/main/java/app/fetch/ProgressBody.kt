package app.fetch

import okhttp3.MediaType
import okhttp3.ResponseBody
import okio.Buffer
import okio.BufferedSource
import okio.ForwardingSource
import okio.buffer

/**
 * Counts the bytes read from a response body and reports each read as (bytes this read, total, this body).
 */
class ProgressBody(
    private val body: ResponseBody,
    private val listener: (Long, Long, ProgressBody) -> Unit
) : ResponseBody() {
    /**
     * Set when the wrapper is made, not when reading starts, so elapsed time includes any wait
     * before the first read.
     */
    val startTime: Long = System.currentTimeMillis()
    var bytesRead: Long = 0L
        private set

    /**
     * Lazy, so the wrapped source is opened once and only when read, and every read goes through
     * the counter.
     */
    private val source: BufferedSource by lazy {
        object : ForwardingSource(body.source()) {
            override fun read(sink: Buffer, byteCount: Long): Long {
                val read = super.read(sink, byteCount)
                // At the end of the stream read is -1. It is not added to the total but is still
                // reported, so the listener sees the end.
                if (read > 0) bytesRead += read
                listener(read, bytesRead, this@ProgressBody)
                return read
            }
        }.buffer()
    }

    override fun contentType(): MediaType? = body.contentType()

    /**
     * -1 when the length is unknown, and progress then has no upper bound.
     */
    override fun contentLength(): Long = body.contentLength()

    override fun source(): BufferedSource = source
}
