package com.quadavio.eventbus

import android.os.Handler
import android.os.Looper
import com.quadavio.eventbus.core.SubscriptionInfo
import java.util.concurrent.CopyOnWriteArrayList

/**
 * In-process event bus: subscribers register an action per event class; post hands the event to
 * each action registered for its class. Thread mode 1 delivers on the main thread, any other mode
 * on the posting thread.
 */
class EventBus {
    private val subscriptions = CopyOnWriteArrayList<SubscriptionInfo>()
    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

    @Suppress("UNCHECKED_CAST")
    fun <T> register(subscriber: Any, eventType: Class<T>, threadMode: Int, action: Action<T>) {
        subscriptions.add(SubscriptionInfo(subscriber, eventType, threadMode, action as Action<Any>))
    }

    fun unregister(subscriber: Any) {
        subscriptions.removeAll { it.subscriber === subscriber }
    }

    fun post(event: Any) {
        for (info in subscriptions) {
            if (!info.eventType.isInstance(event)) continue
            if (info.threadMode == THREAD_MODE_MAIN && Looper.myLooper() != Looper.getMainLooper()) {
                mainHandler.post { if (subscriptions.any { it === info }) info.action.call(event) }
            } else {
                info.action.call(event)
            }
        }
    }

    companion object {
        const val THREAD_MODE_MAIN = 1
        private val DEFAULT = EventBus()

        fun getDefault(): EventBus = DEFAULT
    }
}
