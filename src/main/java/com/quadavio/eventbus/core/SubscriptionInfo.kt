package com.quadavio.eventbus.core

import com.quadavio.eventbus.Action

class SubscriptionInfo(
    val subscriber: Any, var eventType: Class<*>, var threadMode: Int,
    var action: Action<Any>
) {

    override fun equals(other: Any?): Boolean {
        // Matches on subscriber and event type only; threadMode and action are ignored.
        return other is SubscriptionInfo && subscriber == other.subscriber && eventType == other.eventType
    }

    override fun hashCode(): Int {
        // Uses just the fields equals compares, so equal entries hash alike.
        return subscriber.hashCode() + eventType.hashCode()
    }
}
