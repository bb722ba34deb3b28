/*
 * Stand-in for the Baidu Map SDK, which needs the vendor's native libraries, key and servers.
 * Only the members this app calls: a pending change of the map status.
 */
package com.baidu.mapapi.map;

public class MapStatusUpdate {
}
