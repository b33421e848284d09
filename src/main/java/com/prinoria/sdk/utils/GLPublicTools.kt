/*
 * Stores an AES-encrypted copy of the current user's sHgId in a private SharedPreferences file so
 * that other SDKs can read it. The entry's key is the MD5 hex of "gl_id", not the plain name.
 * Saving, reading and clearing each hash the key the same way, so they all reach the same entry.
 */
package com.prinoria.sdk.utils

import android.content.Context
import android.content.SharedPreferences
import com.prinoria.sdk.module.login.bean.CurrentUser
import com.prinoria.sdk.utils.security.AESUtils
import com.prinoria.sdk.utils.security.MD5Util

/**
 * 公共工具类
 *
 */
object GLPublicTools {

    private const val SP_FILE_NAME = "com.common.glsdk"
    private const val KEY_GL_ID = "gl_id"

    private fun getSP(context: Context): SharedPreferences = context.getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE)

    /**
     * 把GLID保存起来供其他SDK使用
     */
    @JvmStatic
    fun saveDataForOtherSDKs(context: Context) {
        // apply() writes in the background, so a read made right after this call may not yet see
        // the value on disk.
        getSP(context).edit().putString(MD5Util.md5ToHex(KEY_GL_ID), getEncryptionGLID()).apply()
    }

    /**
     * Returns the stored ciphertext exactly as written, not the decrypted id, and returns an empty
     * string when nothing has been saved.
     */
    @JvmStatic
    fun getGLID(context: Context) = getSP(context).getString(MD5Util.md5ToHex(KEY_GL_ID), "")

    @JvmStatic
    fun cleanDataForOtherSDKs(context: Context) {
        getSP(context).edit().remove(MD5Util.md5ToHex(KEY_GL_ID)).apply()
    }

    /**
     * 传给其他sdk的GLID是进行AES加密的
     */
    private fun getEncryptionGLID(): String? {
        // a guest grant leaves sHgId null: then nothing is stored (putString with null removes the key)
        val hgID = CurrentUser.sHgId ?: return null
        return AESUtils.encrypt(hgID)
    }
}
