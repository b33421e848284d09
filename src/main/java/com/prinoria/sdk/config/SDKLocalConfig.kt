/*
 * Loads the SDK's client settings as JSON and keeps a few of the values as process-wide state. The
 * JSON comes either from an embedded Base64 string or from the gfsdk_client_config.json asset.
 * initSettings picks the source, and the asset path reads the file on a background thread and
 * hands the result to the main looper, where parseConfig writes the fields. isLoading is set
 * before a load starts and cleared at the end of parseConfig, so initSettings calls made in
 * between return at once. Until a parse finishes, the getters return their starting values: null
 * for the nullable fields and false for the Vietnam flag.
 */
package com.prinoria.sdk.config

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Base64
import com.prinoria.sdk.utils.ULog
import java.io.BufferedReader
import java.io.InputStreamReader
import java.util.concurrent.Executors
import org.json.JSONArray
import org.json.JSONObject

object SDKLocalConfig {
    private var isLoading: Boolean = false
    var loginChannels: JSONArray? = null
        private set
    var unbindAgreement: JSONArray? = null
        private set
    /**
     * Null means no parsed config has contained this key yet; isUnbindGrantEnable passes the null
     * through, so callers can tell an absent key from false. enableGuestRegister below follows the
     * same rule.
     */
    private var enableUnbindGrant: Boolean? = null
    private var enableGuestRegister: Boolean? = null

    private var vietnamIdentityVerificationEnable: Boolean = false

    private const val KEY_PUBLIC_COMMON: String = "common"
    private const val KEY_VIETNAM_IDENTITY_VERIFICATION: String = "vietnam_identity_verification"

    private const val KEY_PUBLIC_APP: String = "app"
    private const val KEY_LOGIN_CHANNELS: String = "loginChannels"
    private const val KEY_ENABLE_GUEST_REGISTER: String = "enableGuestRegister"
    private const val KEY_ENABLE_UNBIND_GRANT: String = "enableUnbindGrant"
    private const val KEY_UNBIND_AGREEMENT: String = "unbindAgreement"

    private const val TAG = "SDKLocalConfig"
    private fun error(msg: String, e: Throwable) {
        ULog.e(TAG, msg, e)
    }

    private const val ASSETS_FILE_NAME = "gfsdk_client_config.json"

    private fun log(msg: String?) {
        ULog.d(TAG, msg)
    }

    private fun initSettingsInThread(context: Context) {
        log("initSettingsInThread")

        isLoading = true

        val executor = Executors.newSingleThreadExecutor()
        executor.execute {
            val jsonObject: JSONObject? = loadJsonFromAssets(context)

            // Posting to the main looper means parseConfig, and so every field write, runs on the
            // main thread. A null result is still passed in, and that call still clears isLoading.
            Handler(Looper.getMainLooper()).post {
                log("parseConfig from Assets:$jsonObject")
                parseConfig(jsonObject)
            }
        }
        // shutdown only refuses new work: the load already submitted still runs, and the idle
        // thread then ends.
        executor.shutdown()
    }

    private fun loadJsonFromAssets(context: Context): JSONObject? {
        log("loadJsonFromAssets")

        val assets = context.assets
        val builder: java.lang.StringBuilder = java.lang.StringBuilder()
        try {
            // Lines are joined without their line breaks, which JSON does not need between tokens.
            // A missing asset or malformed JSON is logged and yields null.
            BufferedReader(InputStreamReader(assets.open(ASSETS_FILE_NAME))).use { reader ->
                var line: String?
                while (true) {
                    line = reader.readLine()
                    if (line == null) {
                        break
                    }
                    builder.append(line)
                }
            }
            return JSONObject(builder.toString())
        } catch (tr: Throwable) {
            error("loadJsonFromAssets throwable", tr)
            return null
        }
    }

    fun initSettings(context: Context, from: String) {
        log("initSettings from:$from")
        if (isLoading) {
            log("initSettings end isLoading")
            return
        }

        var jsonObject: JSONObject?
        try {
            // Build-time Base64 config; empty in this build, so assets are used
            jsonObject = if (TextUtils.isEmpty("")) null else JSONObject(
                String(
                    Base64.decode(
                        "",
                        Base64.DEFAULT
                    )
                )
            )
        } catch (tr: Throwable) {
            error(
                "initSettings exception parse BuildConfig.SDK_CONFIG",
                tr
            )
            // A decode or parse failure is treated like an absent embedded config, so the asset
            // file is read instead.
            jsonObject = null
        }
        if (jsonObject != null) {
            isLoading = true
            log("parseConfig from gradleBuildParams:$jsonObject")
            parseConfig(jsonObject)
        } else {
            initSettingsInThread(context)
        }
    }

    private fun parseConfig(jsonObject: JSONObject?) {
        val commonObject = if (jsonObject == null) null else jsonObject.optJSONObject(KEY_PUBLIC_COMMON)

        // Unlike the other fields, this one is reset on every parse: a missing common object or a
        // missing key gives false.
        vietnamIdentityVerificationEnable =
            (if (commonObject == null) false else commonObject.optBoolean(KEY_VIETNAM_IDENTITY_VERIFICATION))

        // loginChannels is read from the top level and the other three values from the app object.
        // Each is replaced only when its key exists, so a later config without the key keeps the
        // earlier value.
        if (jsonObject != null && jsonObject.has(KEY_LOGIN_CHANNELS)) {
            loginChannels = jsonObject.optJSONArray(KEY_LOGIN_CHANNELS)
        }
        val appObject = if (jsonObject == null) null else jsonObject.optJSONObject(KEY_PUBLIC_APP)

        if (appObject != null && appObject.has(KEY_ENABLE_GUEST_REGISTER)) {
            enableGuestRegister = appObject.optBoolean(KEY_ENABLE_GUEST_REGISTER)
        }
        if (appObject != null && appObject.has(KEY_ENABLE_UNBIND_GRANT)) {
            enableUnbindGrant = appObject.optBoolean(KEY_ENABLE_UNBIND_GRANT)
        }
        if (appObject != null && appObject.has(KEY_UNBIND_AGREEMENT)) {
            unbindAgreement = appObject.optJSONArray(KEY_UNBIND_AGREEMENT)
        }
        isLoading = false
    }

    fun isGuestRegisterEnable(): Boolean? {
        return enableGuestRegister
    }

    fun isUnbindGrantEnable(): Boolean? {
        return enableUnbindGrant
    }

    fun isVietnamPackage(): Boolean {
        return vietnamIdentityVerificationEnable
    }
}
