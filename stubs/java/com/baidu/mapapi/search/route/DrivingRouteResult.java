/*
 * Stand-in for the Baidu Map SDK, which needs the vendor's native libraries, key and servers.
 * Only the members this app calls: the lines a driving search found.
 */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class DrivingRouteResult extends SearchResult {

	final List<DrivingRouteLine> lines = new ArrayList<DrivingRouteLine>();

	public List<DrivingRouteLine> getRouteLines() {
		return lines;
	}
}
