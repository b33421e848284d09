package com.quadavio.download.contacts;

/**
 * A finished download handed to the unpack step: the downloaded file, its size, the target folder,
 * its URL, its id and its path under the target.
 */
public class HGUnzipParams {
    public String filePath;
    public long totalSize;
    public String unzipPath;
    public String downloadUrl;
    public int fileId;
    public String path;

    public HGUnzipParams(String filePath, long totalSize, String unzipPath, String downloadUrl, int fileId, String path) {
        this.filePath = filePath;
        this.totalSize = totalSize;
        this.unzipPath = unzipPath;
        this.downloadUrl = downloadUrl;
        this.fileId = fileId;
        this.path = path;
    }
}
