/*
 * Declares account operations: login, logout, account center and account deletion.
 */
package com.u8.sdk;

public interface IUser {

	void sdkLogin();

	void sdkLogout();

	void showAccountCenter();

	void deleteAccount(String erpSwitch);

	boolean hasAccountCenter();
}
