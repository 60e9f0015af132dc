package com.nordaza.code.net;

/**
 * One file of a download list: fileUrl is fetched and saved at filePath.
 */
public class FileListModel {
    private String fileUrl = "";
    private String filePath = "";

    /**
     * The constructor overwrites both defaults, so a null passed in stays null.
     */
    public FileListModel(String fileUrl, String filePath) {
        this.fileUrl = fileUrl;
        this.filePath = filePath;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public String getFilePath() {
        return filePath;
    }
}
