/*
 * Holds one page of the game list: paging counters plus the games on that page. The list starts
 * empty and grows only through addGame_list. getGame_list returns the live list, so changes made
 * through it also change this bean.
 */
package cn.galsavo.core.common.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 游戏列表一页的返回内容
 */
public class AppListDataBean {

	/* 游戏总数 */
	private int game_count;
	/* 每页数量 */
	private int page_size;
	/* 总页数 */
	private int total_pages;
	/* 当前页 */
	private int current_page;
	/* 本页的游戏 */
	private List<AppDataBean> game_list = new ArrayList<AppDataBean>();

	public int getGame_count() {
		return game_count;
	}

	public void setGame_count(int game_count) {
		this.game_count = game_count;
	}

	public int getPage_size() {
		return page_size;
	}

	public void setPage_size(int page_size) {
		this.page_size = page_size;
	}

	public int getTotal_pages() {
		return total_pages;
	}

	public void setTotal_pages(int total_pages) {
		this.total_pages = total_pages;
	}

	public int getCurrent_page() {
		return current_page;
	}

	public void setCurrent_page(int current_page) {
		this.current_page = current_page;
	}

	public List<AppDataBean> getGame_list() {
		return game_list;
	}

	/**
	 * Appends without any duplicate check, keeping the order of the calls.
	 */
	public void addGame_list(AppDataBean appDataBean) {
		game_list.add(appDataBean);
	}

}
