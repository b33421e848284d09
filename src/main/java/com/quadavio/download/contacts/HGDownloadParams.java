package com.quadavio.download.contacts;

/**
 * What one download worker fetches: the URL, its expected size, the temporary file name, and for
 * patch mode the patch URL and the base file.
 */
public class HGDownloadParams {
    public String downloadUrl;
    public long totalSize;
    public String fileName;
    public int fileId;
    public String path;
    public String patchUrl;
    public String baseFile;

    public HGDownloadParams(String downloadUrl, long totalSize, String fileName, int fileId, String path, String patchUrl, String baseFile) {
        this.downloadUrl = downloadUrl;
        this.totalSize = totalSize;
        this.fileName = fileName;
        this.fileId = fileId;
        this.path = path;
        this.patchUrl = patchUrl;
        this.baseFile = baseFile;
    }
}
