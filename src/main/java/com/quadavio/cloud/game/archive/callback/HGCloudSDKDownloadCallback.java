/*
 * Delivers a result code with a SavedGameInfo through onDownloadResult.
 */
package com.quadavio.cloud.game.archive.callback;

import com.quadavio.cloud.game.archive.module.bean.SavedGameInfo;

public interface HGCloudSDKDownloadCallback {
    void onDownloadResult(int code, SavedGameInfo response);
}
