/*
 * Stand-in for the Baidu Map SDK, which needs the vendor's native libraries, key and servers.
 * Only the members this app calls: the two ends of a driving search.
 */
package com.baidu.mapapi.search.route;

public class DrivingRoutePlanOption {

	PlanNode from;
	PlanNode to;

	public DrivingRoutePlanOption from(PlanNode from) {
		this.from = from;
		return this;
	}

	public DrivingRoutePlanOption to(PlanNode to) {
		this.to = to;
		return this;
	}
}
