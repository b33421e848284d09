package com.quadavio.cloud.game.archive;

@SuppressWarnings("unused")
public final class R {
    private R() {}
}
