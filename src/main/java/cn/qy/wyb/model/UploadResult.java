package cn.qy.wyb.model;

/**
 * An uploaded file: the "file" object of the upload answer.
 */
public class UploadResult {
    private String file_id;
    private String file_url;
    private int file_pages;

    public String getFile_id() {
        return file_id;
    }

    public String getFile_url() {
        return file_url;
    }

    public int getFile_pages() {
        return file_pages;
    }
}
