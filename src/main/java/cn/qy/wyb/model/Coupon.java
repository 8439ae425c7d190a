package cn.qy.wyb.model;

import com.google.gson.annotations.SerializedName;

/**
 * A user's coupon. The status sent with a coupon list request is one of the STATE_* values.
 */
public class Coupon {
    public static final int STATE_UNUSED = 1;
    public static final int STATE_USED = 2;
    public static final int STATE_EXPIRED = 3;

    public static class DataBean {
        @SerializedName("id")
        private int idX;
        private double couponsPrice;
        private String couponsName;
        private String typeDesc;
        private String couponsEndtimeDesc;

        public int getIdX() {
            return idX;
        }

        public double getCouponsPrice() {
            return couponsPrice;
        }

        public String getCouponsName() {
            return couponsName;
        }

        public String getTypeDesc() {
            return typeDesc;
        }

        public String getCouponsEndtimeDesc() {
            return couponsEndtimeDesc;
        }
    }
}
