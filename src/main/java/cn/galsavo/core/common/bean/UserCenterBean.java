/*
 * Plain holder for user information: identity, login type, nickname, mobile, ID card and real
 * name, coin and coupon counts, verification status and channel number. String fields start as ""
 * and counts as 0, so a new instance reads as empty rather than null. The setters store whatever
 * they receive, null included.
 */
package cn.galsavo.core.common.bean;

/**
 * 获取用户信息返回内容对象
 */
public class UserCenterBean {

	/* 用户id */
	private String user_id = "";
	/* 登录方式 */
	private int login_type;
	/* 用户昵称*/
	private String nick_name = "";
	/* 手机号*/
	private String mobile = "";
	/*身份证号*/
	private String id_card_no = "";
	/*真实姓名*/
	private String real_name = "";
	/*用户可用 coin 的数量*/
	private int coin_count = 0;
	/*用户可用的优惠券数量*/
	private int coupon_count = 0;

	/* 验证状态 */
	private int ver_status;
	
	/**
	 * Like the other string fields, it starts as an empty string, so getChannel_no returns null
	 * only after setChannel_no(null).
	 */
	private String channel_no = ""; //渠道号

	public String getChannel_no() {
		return channel_no;
	}

	public void setChannel_no(String channel_no) {
		this.channel_no = channel_no;
	}

	public int getCoupon_count() {
		return coupon_count;
	}

	public void setCoupon_count(int coupon_count) {
		this.coupon_count = coupon_count;
	}

	public int getCoin_count() {
		return coin_count;
	}

	public void setCoin_count(int coin_count) {
		this.coin_count = coin_count;
	}

	public String getId_card_no() {
		return id_card_no;
	}

	public void setId_card_no(String id_card_no) {
		this.id_card_no = id_card_no;
	}

	public int getLogin_type() {
		return login_type;
	}

	/**
	 * login_type and ver_status have no initialiser, so they start at 0 until set.
	 */
	public void setLogin_type(int login_type) {
		this.login_type = login_type;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getNick_name() {
		return nick_name;
	}

	public void setNick_name(String nick_name) {
		this.nick_name = nick_name;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public int getVer_status() {
		return ver_status;
	}

	public void setVer_status(int ver_status) {
		this.ver_status = ver_status;
	}

	public String getReal_name() {
		return real_name;
	}

	public void setReal_name(String real_name) {
		this.real_name = real_name;
	}

}
