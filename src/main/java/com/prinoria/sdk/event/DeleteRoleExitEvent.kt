package com.prinoria.sdk.event

/**
 * 账号注销成功关掉界面
 */
class DeleteRoleExitEvent
