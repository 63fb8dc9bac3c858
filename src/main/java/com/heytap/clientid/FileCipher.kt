/*
 * Stores the client id in a file as Base64 text whose first half of bytes is XORed with each
 * byte's own index. encryptTo writes that form and decryptTo reverses it, because XOR with the
 * same index undoes itself and both sides use the same half length. readFileText reads a file
 * unchanged.
 */
@file:JvmName("FileCipher")

package com.heytap.clientid

import android.util.Base64
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.nio.charset.Charset

// decryptTo：读取并解密文件内容
fun File.decryptTo(): String? {
    return if (!exists() || !isFile) {
        null
    } else {
        // The text is turned back into bytes so the same half of the buffer can be XORed again.
        val clientIdBytes = readText(Charset.defaultCharset()).toByteArray(Charsets.UTF_8)
        val half = clientIdBytes.size / 2
        for (i in 0 until half) {
            // Byte 0 is XORed with 0 and keeps its value; for an 8-byte buffer, bytes 0 to 3 are
            // changed.
            clientIdBytes[i] = (clientIdBytes[i].toInt() xor i).toByte()
        }
        String(Base64.decode(clientIdBytes, Base64.DEFAULT), Charsets.UTF_8)
    }
}

// readFileText：读取文件
fun readFileText(filePath: String, charsetName: String): String? {
    val file = File(filePath)
    return if (!file.exists() || !file.isFile) {
        null
    } else {
        file.readText(Charset.defaultCharset())
    }
}

// encryptTo：加密并写入文件
fun ByteArray.encryptTo(file: File): Boolean {
    var success = false
    // The parent directory and an empty file are created first, outside the try, so a failure here
    // propagates to the caller.
    if (!file.exists()) {
        file.parentFile?.mkdirs()
        file.createNewFile()
    }
    var fos: FileOutputStream? = null
    try {
        val encodedBytes = Base64.encode(this, Base64.DEFAULT)
        val half = encodedBytes.size / 2
        for (i in 0 until half) {
            encodedBytes[i] = (encodedBytes[i].toInt() xor i).toByte()
        }
        fos = FileOutputStream(file)
        fos.write(encodedBytes)
        success = true
    } catch (e: Exception) {
        e.printStackTrace()
    } finally {
        // The stream is flushed and closed even when encoding or writing fails; success stays
        // false in that case.
        try {
            fos?.flush()
            fos?.close()
        } catch (ioe: IOException) {
            ioe.printStackTrace()
        }
    }
    return success
}
