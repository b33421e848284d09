/*
 * Declares init, login, logout and data-submit hooks for an integration.
 */
package com.u8.sdk;

public interface IOceanEngine {

    public void init(String currentActivity);

    public void Login(String login);

    public void logout();

    public void submit(String extraData);

}
