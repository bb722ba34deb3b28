/*
 * Stand-in for the Baidu Map SDK, which needs the vendor's native libraries, key and servers.
 * Only the members this app calls: the map status built for setMapStatus. The view always fits
 * its routes, so the zoom asked for is not kept.
 */
package com.baidu.mapapi.map;

public class MapStatus {

	public static class Builder {

		public Builder zoom(float zoom) {
			return this;
		}

		public MapStatus build() {
			return new MapStatus();
		}
	}
}
