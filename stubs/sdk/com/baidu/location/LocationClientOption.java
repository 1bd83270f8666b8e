// Stand-in for Baidu's location SDK class com.baidu.location.LocationClientOption: the request
// settings of a LocationClient.
package com.baidu.location;

public class LocationClientOption {

    private int scanSpan;
    private boolean needAddress;

    /** Milliseconds between fixes; below 1000 the client gives one fix only. */
    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public int getScanSpan() {
        return scanSpan;
    }

    /** Whether fixes carry the street address and a description of the place. */
    public void setIsNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
    }

    public boolean isNeedAddress() {
        return needAddress;
    }
}
