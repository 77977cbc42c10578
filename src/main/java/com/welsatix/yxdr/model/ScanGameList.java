/*
 * Only wraps TargeApp, the record kept for each watched game.
 */
package com.welsatix.yxdr.model;

/**
 * 监控的游戏
 */
public class ScanGameList {

	/**
	 * 一个被监控的游戏: 服务器的id, 名字, 包名, 以及运行时开始的时间和累计的时间(毫秒)
	 */
	public static class TargeApp {
		private long id;
		private String gameName;
		private String packetName;
		/**
		 * startTime and countRunTime are plain longs the caller keeps up to date; nothing here
		 * adds a finished run to the total.
		 */
		private long startTime;
		private long countRunTime;

		public long getId() {
			return id;
		}

		public void setId(long id) {
			this.id = id;
		}

		public String getGameName() {
			return gameName;
		}

		public void setGameName(String gameName) {
			this.gameName = gameName;
		}

		public String getPacketName() {
			return packetName;
		}

		public void setPacketName(String packetName) {
			this.packetName = packetName;
		}

		public long getStartTime() {
			return startTime;
		}

		public void setStartTime(long startTime) {
			this.startTime = startTime;
		}

		public long getCountRunTime() {
			return countRunTime;
		}

		public void setCountRunTime(long countRunTime) {
			this.countRunTime = countRunTime;
		}
	}
}
