// Stand-in for the Tencent map SDK (a native map renderer that cannot run here); written from this app's callers, no vendor code.
package com.tencent.tencentmap.mapsdk.maps.model;

/** The building on screen with its active floor; string form "building_floor" as IndoorInfo's. */
public class IndoorBuilding {
    private final String buildingId;
    private final String activeFloorName;

    public IndoorBuilding(String buildingId, String activeFloorName) {
        this.buildingId = buildingId;
        this.activeFloorName = activeFloorName;
    }

    @Override
    public String toString() {
        return buildingId + "_" + activeFloorName;
    }
}
