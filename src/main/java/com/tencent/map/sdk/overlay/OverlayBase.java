/*
 * Base for drawable overlays: gives each one a unique string id and tracks whether its indoor
 * floor info matches the building currently shown, calling the subclass's update after every
 * change.
 */
package com.tencent.map.sdk.overlay;

import com.tencent.tencentmap.mapsdk.maps.model.IndoorBuilding;
import com.tencent.tencentmap.mapsdk.maps.model.IndoorInfo;

import java.util.concurrent.atomic.AtomicInteger;

public abstract class OverlayBase extends OverlayNode implements Renderable {
    /**
     * Shared by all overlays; incrementAndGet makes the first id "2".
     */
    private static AtomicInteger idCounter = new AtomicInteger(1);

    protected IndoorInfo indoorInfo;
    protected boolean indoorMatched = false;

    public final IndoorInfo getIndoorInfo() {
        return indoorInfo;
    }

    /**
     * Matches by toString equality of floor info and building; an overlay without indoor info
     * keeps its flag, and update runs either way.
     */
    public final void onIndoorBuildingChanged(IndoorBuilding indoorBuilding) {
        if (null != indoorInfo) {
            String floor = indoorInfo.toString();
            String buildingFloor = indoorBuilding.toString();
            indoorMatched = floor.equals(buildingFloor);
        }
        update();
    }

    /***
     * 重置匹配楼层信息
     */
    public final void clearIndoorState() {
        if (null != indoorInfo) {
            indoorMatched = false;
        }
        update();
    }

    public void onReset() {

    }

    public abstract void release();

    public boolean supportsIndoor() {
        return false;
    }

    public boolean isAuthMarker() {
        return false;
    }

    public final String id = String.valueOf(idCounter.incrementAndGet());
}
