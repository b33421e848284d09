/*
 * Delivers a result code with a SavedGameInfo through onGameInfoResult.
 */
package com.quadavio.cloud.game.archive.callback;

import com.quadavio.cloud.game.archive.module.bean.SavedGameInfo;

public interface HGCLoudSDKGameInfoCallback {
    void onGameInfoResult(int code, SavedGameInfo jsonBean);
}
