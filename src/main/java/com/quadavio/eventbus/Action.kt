package com.quadavio.eventbus

/**
 * What a subscriber does with an event it registered for.
 */
fun interface Action<T> {
    fun call(t: T)
}
