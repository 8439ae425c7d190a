package cn.qy.wyb.model;

import com.google.gson.annotations.SerializedName;

/**
 * Member tiers as the server lists them.
 */
public class MemberInfo {

    public static class DataBean {
        @SerializedName("id")
        private int idX;
        private String title;
        private String desc;

        public int getIdX() {
            return idX;
        }

        public String getTitle() {
            return title;
        }

        public String getDesc() {
            return desc;
        }
    }
}
