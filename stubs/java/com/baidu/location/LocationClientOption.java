/*
 * Stand-in for the Baidu location SDK's LocationClientOption: which providers to use (GPS too, or network only),
 * how often to ask for new fixes (scan span, ms) and whether answers carry an address. The coordinate type is
 * recorded only: the stand-in passes the device's coordinates through unshifted.
 */
package com.baidu.location;

public class LocationClientOption {
    boolean openGps;
    String coorType = "gcj02";
    int scanSpan;
    boolean needAddress;

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void setIsNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
    }

    /** "all" asks for the address, like setIsNeedAddress(true). */
    public void setAddrType(String addrType) {
        this.needAddress = "all".equals(addrType);
    }
}
