/*
 * Data holder for one print order: ids, final price, creation time, state code and file details as
 * strings, plus checked and gray-background flags and an integer pay_allow. The state constants
 * give the codes that order_state carries as text.
 */
package cn.qy.wyb.model;

public class Order extends BaseModel{
	
	/**
	 * Integer state codes, so they must become text before comparing with order_state;
	 * MainActivity does this with STATE_NOT_PAY + "", giving "10".
	 */
	public static int STATE_CANCEL = 0;//订单已取消
	public static int STATE_NOT_PAY = 10;//未支付
	public static int STATE_COMPLETE = 40;//已完成
	/**
	 * Unlike the other state codes this one is already a String, so it can be compared with
	 * order_state through equals directly.
	 */
	public static String STATE_DELETE = "60";//已删除
	private String order_id;//订单id
	private String order_sn;//订单sn
	private String order_price_final;//订单金额
	private String create_time;//下单时间
	/**
	 * Holds one of the codes above as text, for example "40" for a finished order or "0" for a
	 * cancelled one.
	 */
	private String order_state;//订单状态
	private String file_info_ext;//文件后缀
	private String file_url;
	private String print_type;//更改、查看订单打印类型
	private String file_preview_src_convert;//更改、查看订单原文件url
	private String file_status;//更改、查看订单文件状态
	/**
	 * With accessors isGrayGround and setGrayGround, bean-style tools see this property as
	 * grayGround rather than isGrayGround.
	 */
	private boolean isGrayGround;//订单是否是灰色底色
	/**
	 * Defaults to false until setChecked is called.
	 */
	private boolean checked;
	/**
	 * A primitive, so it reads 0 when never set rather than null.
	 */
	private int pay_allow;

	public int getPay_allow() {
		return pay_allow;
	}

	public void setPay_allow(int pay_allow) {
		this.pay_allow = pay_allow;
	}

	public String getFile_status() {
		return file_status;
	}

	public void setFile_status(String file_status) {
		this.file_status = file_status;
	}

	public boolean isGrayGround() {
		return isGrayGround;
	}

	public void setGrayGround(boolean grayGround) {
		isGrayGround = grayGround;
	}

	public String getOrder_id() {
		return order_id;
	}
	public void setOrder_id(String order_id) {
		this.order_id = order_id;
	}
	public String getOrder_sn() {
		return order_sn;
	}
	public void setOrder_sn(String order_sn) {
		this.order_sn = order_sn;
	}
	public String getOrder_price_final() {
		return order_price_final;
	}
	public void setOrder_price_final(String order_price_final) {
		this.order_price_final = order_price_final;
	}
	public String getCreate_time() {
		return create_time;
	}
	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}
	public String getOrder_state() {
		return order_state;
	}
	public void setOrder_state(String order_state) {
		this.order_state = order_state;
	}

	public String getPrint_type() {
		return print_type;
	}

	public void setPrint_type(String print_type) {
		this.print_type = print_type;
	}

	public String getFile_url() {
		return file_url;
	}

	public void setFile_url(String file_url) {
		this.file_url = file_url;
	}
	public String getFile_info_ext() {
		return file_info_ext;
	}

	public void setFile_info_ext(String file_info_ext) {
		this.file_info_ext = file_info_ext;
	}

	public String getFile_preview_src_convert() {
		return file_preview_src_convert;
	}

	public void setFile_preview_src_convert(String file_preview_src_convert) {
		this.file_preview_src_convert = file_preview_src_convert;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
