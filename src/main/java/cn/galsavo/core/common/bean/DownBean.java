/*
 * Holds the download reply for one game: the package address plus the game name, group number and
 * game number, each a String that starts empty.
 */
package cn.galsavo.core.common.bean;

/**
 * 游戏下载地址返回内容
 */
public class DownBean {

	/* 下载地址 */
	private String download_url = "";
	/* 游戏名称 */
	private String name = "";
	/* 分组号 */
	private String group_no = "";
	/* 游戏编号 */
	private String app_no = "";

	public String getDownload_url() {
		return download_url;
	}

	public void setDownload_url(String download_url) {
		this.download_url = download_url;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getGroup_no() {
		return group_no;
	}

	public void setGroup_no(String group_no) {
		this.group_no = group_no;
	}

	public String getApp_no() {
		return app_no;
	}

	public void setApp_no(String app_no) {
		this.app_no = app_no;
	}

}
