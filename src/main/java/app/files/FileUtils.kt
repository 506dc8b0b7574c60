/*
 * Stream-based file helpers: copyStream moves bytes from any InputStream into a buffered output,
 * copyFile wraps it with a source and a destination file and reports the outcome as a Boolean, and
 * readFileBytes loads a whole file into memory. copyFile and readFileBytes close the streams they
 * open in finally; copyStream leaves closing to its caller.
 */
package app.files

import java.io.BufferedOutputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream

object FileUtils {

    /**
     * 使用 InputStream 和 BufferedOutputStream 复制文件流
     *
     * @param inputStream  InputStream 读取流
     * @param outputStream BufferedOutputStream 写入流
     * @throws IOException IO
     */
    @Throws(IOException::class)
    fun copyStream(
        inputStream: InputStream,
        outputStream: BufferedOutputStream
    ) {
        // Reads in 5120-byte chunks. read returns -1 at end of stream, which ends the loop.
        val buff = ByteArray(5 * 1024)
        var len: Int
        while (inputStream.read(buff).also { len = it } > 0) {
            outputStream.write(buff, 0, len)
        }
    }

    /**
     * 复制文件
     *
     * @param src  源文件
     * @param dest 目标文件
     * @return 是否复制成功
     * @throws IOException IO
     */
    @Throws(IOException::class)
    fun copyFile(src: File, dest: File): Boolean {
        var sourceStream: FileInputStream? = null
        var destStream: BufferedOutputStream? = null
        try {
            sourceStream = FileInputStream(src)
            destStream = BufferedOutputStream(FileOutputStream(dest))
            copyStream(sourceStream, destStream)
            return true
        } catch (e: Exception) {
            // Any failure while opening or copying becomes false instead of being thrown.
            return false
        } finally {
            // Closing the buffered destination also writes out bytes still held in its buffer. A
            // null stream means opening it never completed.
            if (sourceStream != null) {
                sourceStream.close()
            }
            if (destStream != null) {
                destStream.close()
            }
        }
    }

    /**
     * 读取文件全部字节，失败时返回 null
     */
    fun readFileBytes(srcFile: File): ByteArray? {
        var srcStream: FileInputStream? = null
        var byteOutputStream: ByteArrayOutputStream? = null
        var filebytes: ByteArray? = null
        try {
            srcStream = FileInputStream(srcFile)
            byteOutputStream = ByteArrayOutputStream()
            val buffer = ByteArray(2048)
            var length = 0
            // Example: a 5000-byte file is read as 2048, 2048 and 904 bytes, then -1 stops the
            // loop.
            while (srcStream.read(buffer).also { length = it } > 0) {
                byteOutputStream.write(buffer, 0, length)
            }
            filebytes = byteOutputStream.toByteArray()
        } catch (e: Exception) {
            // On any error, filebytes stays null, so the method returns null.
            e.printStackTrace()
        } finally {
            if (srcStream != null) {
                srcStream.close()
            }
            if (byteOutputStream != null) {
                byteOutputStream.close()
            }
        }
        return filebytes
    }
}
