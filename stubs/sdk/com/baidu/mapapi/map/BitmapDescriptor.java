// Stand-in for the Baidu map SDK's BitmapDescriptor: the icon of a marker (the stand-in map draws
// nothing, so it holds nothing).
package com.baidu.mapapi.map;

public class BitmapDescriptor {
}
