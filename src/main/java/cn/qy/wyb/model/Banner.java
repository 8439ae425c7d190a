package cn.qy.wyb.model;

/**
 * One home-screen banner: {"image": url}.
 */
public class Banner {
    private String image;

    public String getImage() {
        return image;
    }
}
