/*
 * Read-only record of one download task: keys, ids, extension strings and a nested statistics
 * object. No field has a setter in this class.
 */
package com.zaltatro.download;

/**
 * 一个下载任务（记录）
 */
public class DownloadFile {

	/** 下载统计 */
	public static class Statis {
		private long downloadSpeed;

		public long getDownloadSpeed() {
			return downloadSpeed;
		}
	}

	private String key;
	private int classId;
	private long id;
	private boolean newDownload;
	private String ext6;
	private String ext7;
	private String ext10;
	/**
	 * Created along with the record, so getStatis never returns null.
	 */
	private Statis statis = new Statis();

	/** 文档id */
	public String getKey() {
		return key;
	}

	public int getClassId() {
		return classId;
	}

	public long getId() {
		return id;
	}

	public boolean isNewDownload() {
		return newDownload;
	}

	public String getExt6() {
		return ext6;
	}

	public String getExt7() {
		return ext7;
	}

	public String getExt10() {
		return ext10;
	}

	public Statis getStatis() {
		return statis;
	}
}
