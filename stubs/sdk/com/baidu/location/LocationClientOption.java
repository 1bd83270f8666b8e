// Stand-in for Baidu's location SDK class com.baidu.location.LocationClientOption: the request
// settings of a LocationClient.
package com.baidu.location;

public class LocationClientOption {

    private int scanSpan;

    /** Milliseconds between fixes; below 1000 the client gives one fix only. */
    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public int getScanSpan() {
        return scanSpan;
    }
}
