/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding, using one fixed key and
 * IV, and carries the ciphertext as Base64 without line breaks. decrypt reverses encrypt only
 * because both methods build the same key, IV and transformation. Each method catches every
 * Throwable, logs it through ULog and returns an empty string instead of throwing.
 */
package com.prinoria.sdk.utils.security

import android.util.Base64

import com.prinoria.sdk.utils.ULog

import java.nio.charset.Charset

import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

object AESUtils {
    /**
     * Its UTF-8 bytes are used as the key, so the byte length sets the AES key size. Any change
     * makes text encrypted earlier undecryptable.
     */
    private const val SECRET_KEY = "FixedKey32BytesLengthForAES256__"
    /**
     * It must encode to exactly 16 bytes, the AES block size. Otherwise cipher.init throws and
     * both methods return an empty string.
     */
    private const val IV = "16BytesIV1234567"

    @JvmStatic
    fun encrypt(value: String): String {
        return try {
            log("encrypt start")

            val secretKeySpec = SecretKeySpec(SECRET_KEY.toByteArray(Charset.forName("UTF-8")), "AES")
            val ivParameterSpec = IvParameterSpec(IV.toByteArray(Charset.forName("UTF-8")))

            val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
            cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, ivParameterSpec)

            // NO_WRAP keeps the output on one line, and decrypt must decode it with the same flag.
            val encryptedValue =
                Base64.encodeToString(cipher.doFinal(value.toByteArray(Charset.forName("UTF-8"))), Base64.NO_WRAP)

            log("encrypt end:$encryptedValue")

            return encryptedValue
        } catch (throwable: Throwable) {
            error("encrypt failed", throwable)
            ""
        }
    }

    @JvmStatic
    fun decrypt(encryptedValue: String?): String {
        return try {
            // Null or empty input returns an empty string without touching the cipher, which is
            // the same result a failed decryption gives.
            if (encryptedValue.isNullOrEmpty()) {
                log("decrypt empty return")

                return ""
            }

            log("decrypt start:$encryptedValue")

            val secretKeySpec = SecretKeySpec(SECRET_KEY.toByteArray(Charset.forName("UTF-8")), "AES")
            val ivParameterSpec = IvParameterSpec(IV.toByteArray(Charset.forName("UTF-8")))

            // Malformed Base64 throws here, and a wrong key or corrupted bytes make doFinal throw
            // on padding. Both cases land in the catch below.
            val encryptedBytes = Base64.decode(encryptedValue, Base64.NO_WRAP)

            val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, ivParameterSpec)

            val decryptedValue = String(cipher.doFinal(encryptedBytes), Charset.forName("UTF-8"))

            log("decrypt end")

            return decryptedValue
        } catch (throwable: Throwable) {
            error("decrypt failed with $encryptedValue", throwable)
            ""
        }
    }

    private fun log(msg: String) {
        ULog.i("AESUtils", msg)
    }

    private fun error(msg: String, throwable: Throwable) {
        ULog.e("AESUtils", msg, throwable)
    }
}
