/*
 * Holds one game entry from the list: id, name, category text, icon address and package size, each
 * a String that starts empty, plus a download flag that starts false. Getters return exactly what
 * the setters stored, so a null is returned only if a setter was given null.
 */
package cn.galsavo.core.common.bean;

/**
 * 游戏列表中的一个游戏
 */
public class AppDataBean {

	/* 游戏id */
	private String id = "";
	/* 游戏名称 */
	private String name = "";
	/* 游戏分类描述 */
	private String desc = "";
	/* 游戏图标地址 */
	private String img = "";
	/* 安装包大小 */
	private String size = "";
	/* 是否可以下载 */
	private boolean enable_download;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public boolean isEnable_download() {
		return enable_download;
	}

	public void setEnable_download(boolean enable_download) {
		this.enable_download = enable_download;
	}

}
