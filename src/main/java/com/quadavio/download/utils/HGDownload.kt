@file:JvmName("HGDownloadKt")

package com.quadavio.download.utils

import android.content.Context
import android.net.ConnectivityManager
import java.io.File

/** True when the string holds any character outside ASCII. */
fun hasNoASCII(text: String): Boolean = text.any { it.code > 127 }

/** "Wi-Fi", "Mobile data", or "" when there is no network or another kind. */
@Suppress("DEPRECATION")
fun getNetworkType(context: Context): String {
    val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return ""
    val info = manager.activeNetworkInfo
    if (info == null || !info.isConnected) return ""
    return when (info.type) {
        ConnectivityManager.TYPE_WIFI -> "Wi-Fi"
        ConnectivityManager.TYPE_MOBILE -> "Mobile data"
        else -> ""
    }
}

/** Deletes each task folder under dir whose name is not one of keepKeys; files such as index.json stay. */
fun clearCache(dir: String, keepKeys: Array<String>) {
    File(dir).listFiles()?.forEach { if (it.isDirectory && it.name !in keepKeys) it.deleteRecursively() }
}

fun deleteDirectory(path: String) {
    File(path).deleteRecursively()
}

fun checkState(states: IntArray, state: Int): Boolean = state in states

/** Every file under dir, as dir + "/" + its path below dir. */
fun getAllFiles(dir: String): List<String> {
    val files = ArrayList<String>()
    File(dir).listFiles()?.forEach {
        val path = if (dir.endsWith("/")) dir + it.name else "$dir/${it.name}"
        if (it.isDirectory) files.addAll(getAllFiles(path)) else files.add(path)
    }
    return files
}
