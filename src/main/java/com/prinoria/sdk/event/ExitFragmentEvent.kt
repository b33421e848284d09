package com.prinoria.sdk.event

/**
 * 关闭掉 Fragment 的事件
 */
class ExitFragmentEvent
