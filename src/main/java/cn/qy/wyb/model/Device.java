/*
 * Data holder for one printing point: its location, machine identity, status texts, contact phone,
 * price text, coupons and display labels, each reached through a plain getter and setter. Every
 * field is a String apart from coupons, so callers parse or compare text themselves. The
 * snake_case field names are spelled exactly as written, so if instances are filled by Gson's
 * default field mapping, renaming a field changes which JSON key it reads.
 */
package cn.qy.wyb.model;

import com.google.gson.JsonArray;

public class Device extends BaseModel{

    private String point_id;
    /**
     * Kept as text, so lat and lon must be parsed before any numeric or distance work; both are
     * null until set.
     */
    private String lat;
    private String lon;
    private String name;
    private String image;//图片
    private String remark;//备注类型
    /**
     * Per the note, a code where 1 and 2 pick the printer variant; it is stored as text, so
     * compare it as "1" or "2", not as an int.
     */
    private String point_type;//打印机类型: 1、A4黑白单面   2、A4黑白单面+双面
    private String machine_code;
    private String machine_type;
    private String pno;
    private String status;
    /**
     * Human-readable counterpart of the type code, meant for display rather than comparison.
     */
    private String print_type;//机器类型：A4黑白单面  A4黑白单面+双面
    private String phone;//设备联系电话
    /**
     * Free text such as the noted per-page price, so no amount can be read from it without
     * parsing.
     */
    private String print_desc;//打印价格   黑白A4单面:0.25元/张
    /**
     * Kept as a raw Gson JsonArray rather than typed objects, so readers walk and convert the
     * elements themselves; it is null when the source had none or nothing was set.
     */
    private JsonArray coupons;
    private String address;
    private String label;
    private String status_msg;
    private String type_msg;
    private String callout;
    private String calloutDisplay;
    /**
     * Set and read only through its own accessors in this class; it has no link to print_desc
     * here, so both must be kept in step by callers.
     */
    private String pricesReadmeString;
    public String getPricesReadmeString() {
        return pricesReadmeString;
    }

    public void setPricesReadmeString(String pricesReadmeString) {
        this.pricesReadmeString = pricesReadmeString;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getPoint_type() {
        return point_type;
    }

    public void setPoint_type(String point_type) {
        this.point_type = point_type;
    }

    public String getMachine_type() {
        return machine_type;
    }

    public void setMachine_type(String machine_type) {
        this.machine_type = machine_type;
    }

    public String getMachine_code() {
        return machine_code;
    }

    public void setMachine_code(String machine_code) {
        this.machine_code = machine_code;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLon() {
        return lon;
    }

    public void setLon(String lon) {
        this.lon = lon;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPoint_id() {
        return point_id;
    }

    public void setPoint_id(String point_id) {
        this.point_id = point_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getPno() {
        return pno;
    }

    public void setPno(String pno) {
        this.pno = pno;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPrint_type() {
        return print_type;
    }

    public void setPrint_type(String print_type) {
        this.print_type = print_type;
    }

    public String getPrint_desc() {
        return print_desc;
    }

    public void setPrint_desc(String print_desc) {
        this.print_desc = print_desc;
    }

    public JsonArray getCoupons() {
        return coupons;
    }

    /**
     * Stores the caller's array reference rather than a copy, so later changes to that JsonArray
     * show through getCoupons.
     */
    public void setCoupons(JsonArray coupons) {
        this.coupons = coupons;
    }

    public String getStatus_msg() {
        return status_msg;
    }

    public void setStatus_msg(String status_msg) {
        this.status_msg = status_msg;
    }

    public String getType_msg() {
        return type_msg;
    }

    public void setType_msg(String type_msg) {
        this.type_msg = type_msg;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getCallout() {
        return callout;
    }

    public void setCallout(String callout) {
        this.callout = callout;
    }

    public String getCalloutDisplay() {
        return calloutDisplay;
    }

    public void setCalloutDisplay(String calloutDisplay) {
        this.calloutDisplay = calloutDisplay;
    }
}
