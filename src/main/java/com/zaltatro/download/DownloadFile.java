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
	private String gameId;
	private String positionId;
	private String statParams;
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

	public String getGameId() {
		return gameId;
	}

	public String getPositionId() {
		return positionId;
	}

	public String getStatParams() {
		return statParams;
	}

	public Statis getStatis() {
		return statis;
	}
}
