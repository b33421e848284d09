package com.u8.sdk;

/**
 * Calls for init, login, game-data submission and the run environment.
 */
public interface IAppsFlyer {

    public void init();

    public void login();

    public void submit(String extraData );

    /**
     * 設定運行環境
     * @param env "dev" - 開發渠道環境
     *            "prod" - 上線渠道環境
     */
    void setEnv(String env);
}
