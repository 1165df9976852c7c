/*
 * Keeps a SpiderContext field. The static deleteBackup only writes the requested address to the
 * application log.
 */
package app.spider;

public class BackupService {
	protected SpiderContext context;

	public BackupService(SpiderContext context) {
		this.context = context;
	}

	/**
	 * 蜘蛛的备份由采集引擎保存，这里只记录删除请求
	 */
	public static void deleteBackup(SpiderContext context, String url) {
		AppLog.info("Delete backup of " + url);
	}
}
