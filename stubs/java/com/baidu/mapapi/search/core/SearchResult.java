/*
 * Stand-in for the Baidu Map SDK, which needs the vendor's native libraries, key and servers.
 * Only the members this app calls: the outcome of a search.
 */
package com.baidu.mapapi.search.core;

public class SearchResult {

	public enum ERRORNO {
		NO_ERROR, RESULT_NOT_FOUND
	}

	public ERRORNO error = ERRORNO.RESULT_NOT_FOUND;
}
