package com.prinoria.sdk.event

/**
 * 关闭掉 ProtocolFragment 的事件
 */
class ExitProtocolEvent
