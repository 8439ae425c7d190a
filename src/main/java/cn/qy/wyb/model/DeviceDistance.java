/*
 * Holds three distances of a point as text with the unit appended, as in the sample "5730m", so a
 * caller that needs a number must strip the trailing "m" before parsing; each value is null until
 * set.
 */
package cn.qy.wyb.model;

/**
 * {"distance_walking":"5730m","distance_driving":"8367m","distance_line":"3871m"}
 */
public class DeviceDistance {

    /**
     * distance_walking : 5730m
     * distance_driving : 8367m
     * distance_line : 3871m
     */

    String distance_walking;
    /**
     * The fields have package access, so other classes in cn.qy.wyb.model can read them without
     * the getters.
     */
    String distance_driving;
    String distance_line;


    public String getDistance_driving() {
        return distance_driving;
    }

    public void setDistance_driving(String distance_driving) {
        this.distance_driving = distance_driving;
    }

    public String getDistance_walking() {
        return distance_walking;
    }

    public void setDistance_walking(String distance_walking) {
        this.distance_walking = distance_walking;
    }

    public String getDistance_line() {
        return distance_line;
    }

    public void setDistance_line(String distance_line) {
        this.distance_line = distance_line;
    }
}
