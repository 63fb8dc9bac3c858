/*
 * Produces a per-device client id, first by asking several telephony sources for a hardware id
 * and, below Android 10, falling back to a stored or newly generated id when that id is blank or a
 * placeholder. A stored id is kept in memory, in SharedPreferences and in an encoded file on
 * external storage; readClientId checks memory, the encoded file, a JSON message file and then
 * preferences, in that order. getClientId is the entry point. loadOrCreateClientId sets prefs
 * before it calls readClientId and saveClientId. Once cachedDeviceId holds a non-blank value it is
 * returned without repeating the lookup.
 */
package com.heytap.clientid

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.Build
import android.os.Environment
import android.telephony.TelephonyManager
import android.text.TextUtils
import android.util.Base64
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.UUID
import org.json.JSONException
import org.json.JSONObject
import org.json.JSONTokener

@SuppressLint("SimpleDateFormat")
object ClientIdUtils {
    private val TAG: String = ClientIdUtils::class.java.simpleName
    /**
     * Directory at the external storage root that holds both id files, so file reads and writes
     * depend on external storage being present.
     */
    private val mcsDir: String =
        Environment.getExternalStorageDirectory().path + File.separator + ".mcs"
    private val msgFilePath: String = mcsDir + File.separator + "mcs_msg.ini"
    private val idFilePath: String = mcsDir + File.separator + "e3c9997fed83a974.ini"
    /**
     * Starts as an empty string, not null; isBlank treats both the same, so the first getClientId
     * call runs the lookup.
     */
    private var cachedDeviceId: String? = ""
    private var cachedClientId: String? = null
    private var prefs: SharedPreferences? = null
    /**
     * Class and method names for the reflective lookup are kept Base64-encoded and are decoded
     * once, when the object is initialised.
     */
    private val telephonyManagerClassName = decodeBase64("YW5kcm9pZC50ZWxlcGhvbnkuQ29sb3JPU1RlbGVwaG9ueU1hbmFnZXI=")
    private val imeiMethodName = decodeBase64("Y29sb3JHZXRJbWVp")

    // 依次从内存、加密文件、消息文件读取 Client Id，出错或都为空时回退到 SharedPreferences
    private fun readClientId(): String? {
        var clientId: String? = null
        // Lookup order is memory, then the encoded id file, then the "clientId" field of the JSON
        // message file, then the stored preference. The message file is read only when external
        // storage is mounted.
        if (!isBlank(cachedClientId)) {
            return cachedClientId
        } else {
            try {
                clientId = File(idFilePath).decryptTo()
                if (isBlank(clientId) && isExternalStorageMounted()) {
                    val msgFile = readFileText(msgFilePath, "utf-8")
                    if (!isBlank(msgFile)) {
                        val jsonObject = parseJSONObject(msgFile!!, null)
                        clientId = optString(jsonObject, "clientId", "")
                    }
                }
            } catch (e: Exception) {
                // If reading either file throws, the stored preference is returned, with whatever
                // the id file yielded as the default.
                return prefs?.getString("clientId", clientId)
            }
        }
        // A blank result from both files falls through to preferences; prefs may be null, giving
        // null.
        if (isBlank(clientId)) clientId = prefs?.getString("clientId", clientId)
        return clientId
    }

    // 解析 JSON 对象
    private fun parseJSONObject(jsonStr: String, jsonObject: JSONObject?): JSONObject? {
       val jsonResult: Any? = buildJSONValue(jsonStr, jsonObject)
       // Parse failures, and valid JSON that is not an object, such as an array or a bare string,
       // both yield the supplied default.
       return if(jsonResult is JSONObject) jsonResult else jsonObject
    }

    private fun buildJSONValue(jsonStr: String, defaultValue: Any?): Any? {
        try {
            if(!isBlank(jsonStr)) {
                return JSONTokener(jsonStr).nextValue()
            }
        } catch (e: JSONException) {
        }
        return defaultValue
    }

    private fun optValue(obj: JSONObject?, key: String, fallback: Any?): Any? {
        try {
            // Missing keys and explicit JSON nulls both produce the fallback, as does any
            // exception from get.
            if (obj != null && !obj.isNull(key)) {
                return obj.get(key)
            }
        } catch (e: Exception) {
        }
        return fallback
    }

    private fun optString(jsonObject: JSONObject?, name: String, fallback: String?): String {
        val value = optValue(jsonObject, name, fallback)
        // optValue passes a non-null fallback through, so the empty-string branch is reached only
        // when the fallback is null.
        if (value!= null) {
            return value.toString()
        } else {
            return ""
        }
    }

    private fun saveClientId(clientId: String) {
        try {
            synchronized(this) {
                // The in-memory id is updated even when blank; only non-blank ids are written to
                // preferences and the file.
                cachedClientId = clientId
                if(!isBlank(clientId)) {
                    val editor: SharedPreferences.Editor? = prefs?.edit()
                    if(editor != null) {
                        editor.putString("clientId", clientId)?.apply()
                    }
                    // Without mounted storage the id is kept only in memory and preferences.
                    if(!isExternalStorageMounted()) return
                    val clientIdBytes = clientId.toByteArray(Charsets.UTF_8)
                    val clientIdFile = File(idFilePath)
                    clientIdBytes.encryptTo(clientIdFile)
                }
            }
        } catch (e: Exception) {
        }
    }

    // getDeviceIdentifier：获取IMEI的方法
    private fun getDeviceIdentifier(context: Context): String? {
        return try {
            // Order: vendor reflection, then on Android 9+ the privileged IMEI/MEID, then on 8+
            // the plain IMEI/MEID, then the legacy getDeviceId; below 8 the legacy call follows
            // reflection directly.
            var deviceId: String? = getImeiByReflection(context)
            if (deviceId == null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    deviceId = getImeiWithPrivilege(context)
                    if (deviceId == null) {
                        deviceId = getImeiOrMeid(context)
                    }
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    deviceId = getImeiOrMeid(context)
                }
                if (deviceId == null) {
                    deviceId = getImeiFromTelephony(context)
                }
            }
            deviceId
        } catch (e: Exception) {
            null
        }
    }

    // getImeiByReflection：获取IMEI的方法
    private fun getImeiByReflection(context: Context): String? {
        try {
            val telephonyManagerClass = Class.forName(telephonyManagerClassName)
            val getDefaultMethod = telephonyManagerClass.getMethod("getDefault", Context::class.java)
            val getImeiMethod = telephonyManagerClass.getMethod(imeiMethodName, Int::class.javaPrimitiveType)

            val telephonyManager = getDefaultMethod.invoke(telephonyManagerClass, context)
            // A null return fails the String cast and is caught, so this method never returns null
            // from a successful call.
            return getImeiMethod.invoke(telephonyManager, 0) as String
        } catch (e: Exception) {
            return null
        }
    }

    // getImeiFromTelephony：获取IMEI的方法
    @SuppressLint("MissingPermission")
    private fun getImeiFromTelephony(context: Context): String? {
        try {
            // Without READ_PHONE_STATE this returns null instead of letting the system call throw.
            if (context.checkCallingOrSelfPermission("android.permission.READ_PHONE_STATE") == PackageManager.PERMISSION_GRANTED) {
                val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
                return telephonyManager.getDeviceId()
            } else {
                return null
            }
        } catch (e: Exception) {
            return null
        }
    }

    // getImeiWithPrivilege：获取IMEI的方法
    @SuppressLint("MissingPermission")
    @TargetApi(Build.VERSION_CODES.P)
    fun getImeiWithPrivilege(context: Context): String? {
        try {
            if (context.checkCallingOrSelfPermission("android.permission.READ_PRIVILEGED_PHONE_STATE") == PackageManager.PERMISSION_GRANTED) {
                val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
                var result: String? = null
                try {
                    result = telephonyManager.getImei(0)
                } catch (e: Exception) {
                }
                // An empty or null IMEI for slot 0 falls back to the MEID of the same slot.
                if (TextUtils.isEmpty(result)) {
                    result = telephonyManager.getMeid(0)
                }
                return result
            } else {
                return null
            }
        } catch (e: Exception) {
            return null
        }
    }

    // getClientId：获取 Client Id
    fun getClientId(context: Context?): String? {
        if (context == null) {
            throw IllegalArgumentException("context is null..")
        }
        if (isBlank(cachedDeviceId)) {
            synchronized(ClientIdUtils::class.java) {
                if (isBlank(cachedDeviceId)) {
                    val appContext = context.applicationContext
                    cachedDeviceId = getDeviceIdentifier(appContext)
                    // On Android 10 or later the hardware result is returned as is, even if blank
                    // or a placeholder, and no stored or generated id is used; a blank value is
                    // retried on the next call.
                    if ((!isBlank(cachedDeviceId) && !isUnknownValue(cachedDeviceId)) || Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        return cachedDeviceId
                    }
                    // Reached only below Android 10 when the hardware id was blank or one of the
                    // placeholder strings.
                    cachedDeviceId = loadOrCreateClientId(appContext)
                }
            }
        }
        return cachedDeviceId.orEmpty()
    }

    @SuppressLint("MissingPermission")
    @TargetApi(Build.VERSION_CODES.O)
    fun getImeiOrMeid(context: Context): String? {
        try {
            // No permission check here; a SecurityException from the system is caught below and
            // gives null.
            val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            var result: String? = null
            try {
                result = telephonyManager.getImei(0)
            } catch (e: Exception) {
            }
            if (TextUtils.isEmpty(result)) {
                result = telephonyManager.getMeid(0)
            }
            return result
        } catch (e: Exception) {
            return null
        }
    }

    // generateClientId：生成 Client Id
    private fun generateClientId(): String {
        // The timestamp starts yyMMdd, so a date of 240315 with digits 123456789 gives
        // 240315123456789, 15 characters.
        var clientId = timeStamp.substring(0, 6) + generateRandomDigits()
        if (clientId.length < 15) {
            val padding = "123456789012345"
            clientId = (clientId + padding).substring(0, 15)
        }
        // toSafeId then prefixes G0, giving for example G0240315123456789.
        return toSafeId(clientId)
    }

    // isExternalStorageMounted：判断外部存储是否可用
    private fun isExternalStorageMounted(): Boolean {
        try {
            return if (Environment.getExternalStorageState() != null) {
                Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED
            } else {
                false
            }
        } catch (e: Exception) {
            return false
        }
    }

    // generateRandomDigits：生成随机数
    private fun generateRandomDigits(): String {
        // If the hash is Int.MIN_VALUE, abs stays negative and the string starts with a minus
        // sign, which toSafeId later turns into 0. A short hash such as 4821 is padded on the
        // right to 482100000.
        var digits = Math.abs(UUID.randomUUID().toString().hashCode()).toString()
        while (digits.length < 9) {
            digits += "0"
        }
        return digits.substring(0, 9)
    }

    // loadOrCreateClientId：加载或创建 Client Id
    private fun loadOrCreateClientId(context: Context): String? {
            // Preferences are opened once, in private mode, before readClientId and saveClientId,
            // which both use prefs.
            if (prefs == null) {
                prefs = context.getSharedPreferences("e3c9997fed83a974", Context.MODE_PRIVATE)
            }
            var clientId = readClientId()
            // A placeholder such as unknown found in storage is replaced by a fresh id, which is
            // then written back to all stores.
            if (isBlank(clientId) || isUnknownValue(clientId)) {
                clientId = generateClientId()
                saveClientId(clientId)
            }
            return clientId
    }

    // 判断是否为字母数字
    private fun isAlphanumeric(b: Byte): Boolean {
        // ASCII codes for 0-9, a-z and A-Z.
        return (b in 48..57) || (b in 97..122) || (b in 65..90)
    }

    // 判断是否是无效值
    private fun isUnknownValue(str: String?): Boolean {
        // Case-insensitive, so NULL and Unknown also count as placeholders.
        return "unknown".equals(str, true) || "null".equals(str, true) || "0".equals(str, true)
    }

    // decodeBase64：解码 Base64
    private fun decodeBase64(base64: String): String {
        val bytes = Base64.decode(base64, Base64.DEFAULT)
        return String(bytes, Charsets.UTF_8)
    }

    // toSafeId：将 Id 转换为安全的 Id
    private fun toSafeId(id: String): String {
        if (isBlank(id)) {
            return id
        } else {
            val bytes = id.toByteArray(Charsets.UTF_8)
            for (i in bytes.indices) {
                val b = bytes[i]
                if (!isAlphanumeric(b)) {
                    // Each non-alphanumeric byte, including each byte of any multibyte character,
                    // becomes the digit 0.
                    bytes[i] = '0'.code.toByte()
                }
            }
            return "G0" + String(bytes, Charsets.UTF_8)
        }
    }
    
    // timeStamp：获取时间戳
    private val timeStamp: String by lazy {
        // Formatted once on first access and then reused for the rest of the process.
        SimpleDateFormat("yyMMddHHmmssSSS").format(Date())
    }

    // isBlank：判断是否为空
    private fun isBlank(value: String?): Boolean {
        // Characters at or below space, such as tabs and newlines, are trimmed before the empty
        // check.
        return value == null || value.trim { it <= ' ' } == ""
    }
}
