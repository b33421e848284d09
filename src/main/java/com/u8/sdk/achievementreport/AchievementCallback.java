/*
 * Receives an achievement upload's outcome: the submitted JSON on success, or an error code and
 * message on failure.
 */
package com.u8.sdk.achievementreport;

import org.json.JSONObject;

public interface AchievementCallback {
    void success(JSONObject responseData);
    // 失败并且返回错误码：用错回调代码进行区分不同错误
    void failed(int resultCode, String message);
}
