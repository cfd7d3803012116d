/*
 * Stand-in for the Baidu map SDK's BitmapDescriptor: a marker image, here the drawable resource it is made from
 * (never decoded: nothing is drawn).
 */
package com.baidu.mapapi.map;

public final class BitmapDescriptor {
    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
