/*
 * Stand-in for the Baidu Map SDK, which needs the vendor's native libraries, key and servers.
 * Only the members this app calls: builds a MapStatusUpdate.
 */
package com.baidu.mapapi.map;

public class MapStatusUpdateFactory {

	/**
	 * Unlike the SDK's, this drops the status it is given.
	 */
	public static MapStatusUpdate newMapStatus(MapStatus status) {
		return new MapStatusUpdate();
	}
}
