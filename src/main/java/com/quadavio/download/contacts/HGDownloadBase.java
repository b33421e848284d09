package com.quadavio.download.contacts;

/**
 * An entry of a download list: a file (type 0) or a folder patch (type 1).
 */
public abstract class HGDownloadBase {
    public abstract int getType();
}
