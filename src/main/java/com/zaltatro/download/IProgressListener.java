package com.zaltatro.download;

/**
 * 下载进度回调
 */
public interface IProgressListener {

	/**
	 * @param status 1, 4, 5 (finished) or 6
	 */
	void onProgressChanged(DownloadFile item, int status);

	/**
	 * @param errCode 10..17
	 */
	void onError(DownloadFile item, int errCode);
}
