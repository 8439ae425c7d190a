package cn.qy.wyb.model;

/**
 * Whether the server offers password login.
 */
public class HidePwdInfo {

    public static class DataBean {
        // 1: password login hidden, 0: offered
        private int is_hide;

        public int getIs_hide() {
            return is_hide;
        }
    }
}
