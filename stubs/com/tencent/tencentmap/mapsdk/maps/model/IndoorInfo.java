// Stand-in for the Tencent map SDK (a native map renderer that cannot run here); written from this app's callers, no vendor code.
package com.tencent.tencentmap.mapsdk.maps.model;

/** An overlay's floor; it matches an IndoorBuilding whose string form is the same ("building_floor"). */
public class IndoorInfo {
    private final String buildingId;
    private final String floorName;

    public IndoorInfo(String buildingId, String floorName) {
        this.buildingId = buildingId;
        this.floorName = floorName;
    }

    @Override
    public String toString() {
        return buildingId + "_" + floorName;
    }
}
