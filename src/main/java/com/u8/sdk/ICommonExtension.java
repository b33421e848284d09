package com.u8.sdk;

/**
 * U8 common extension interface
 */
public interface ICommonExtension {

    /**
     * Get the extended function ID
     *
     * @return The extended function ID
     */
    int getChannelId();

    /**
     * U8SDK initialization entry point
     * @param params Custom initialization parameter string
     */
    void sdkInit(String params);

    /**
     * sdk tool interface for submitting game data
     * @param gameData Custom game data string，JSON format
     */
    void submitGameData(String gameData);

    /**
     * SDK language setting
     * @param languageType Language type ID
     * @return Setup results, success means returning true, failure means returning false
     */
    boolean setSdkLanguage(String languageType);

    /**
     * SDK environment setup
     * @param environment SDK environment ID
     * @return Setup results, success means returning true, failure means returning false
     */
    boolean setSdkEnv(String environment);

    /**
     * App upgrade entry
     */
    void updateApp();

    /**
     * Set status data
     *
     * @param key Custom or predefined keycode
     * @param val Data to be set
     */
    void setData(int key, String val);

    /**
     * Obtain status data
     *
     * @param key Custom or predefined keycode
     * @param defVal Default value
     * @return Returns the value corresponding to the key
     */
    String getData(int key, String defVal);

}
