package com.quadavio.eventbus;

public final class R {

    private R() {
    }
}
