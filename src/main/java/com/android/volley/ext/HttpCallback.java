package com.android.volley.ext;

/**
 * Callbacks for one request; onLoading takes the total size first, then the amount transferred so
 * far.
 */
public interface HttpCallback {
    /**
     * 请求成功返回
     *
     * @param result 相应结果
     */
    void onResult(String result);

    void onStart();

    void onCancelled();

    /**
     * 请求结束时回调
     */
    void onFinish();

    /**
     * 网络请求错误
     */
    void onError(Exception e);

    /**
     * 请求失败
     */
    void onErrorFaild(Exception e);

    /**
     * 回调上传和下载进度
     *
     * @param count   下载或上传文件总大小
     * @param current 当前下载或上传文件总大小
     */
    void onLoading(long count, long current);

}
