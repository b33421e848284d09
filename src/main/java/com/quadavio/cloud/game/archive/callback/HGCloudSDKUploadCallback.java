/*
 * Delivers a result code with a SavedGameInfo through onUploadResult.
 */
package com.quadavio.cloud.game.archive.callback;

import com.quadavio.cloud.game.archive.module.bean.SavedGameInfo;

public interface HGCloudSDKUploadCallback {
    void onUploadResult(int code, SavedGameInfo response);
}
