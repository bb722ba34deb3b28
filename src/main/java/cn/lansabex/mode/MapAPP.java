/*
 * Serializable pair of strings for a map app, its package name and its app name; both are null
 * until set and are returned exactly as stored.
 */
package cn.lansabex.mode;

import java.io.Serializable;

public class MapAPP implements Serializable{

	private static final long serialVersionUID = -2714991150790218703L;
	
	private String map_packageName;
	
	private String map_appName;

	public String getMap_packageName() {
		return map_packageName;
	}

	public void setMap_packageName(String map_packageName) {
		this.map_packageName = map_packageName;
	}

	public String getMap_appName() {
		return map_appName;
	}

	public void setMap_appName(String map_appName) {
		this.map_appName = map_appName;
	}

	
	
}
