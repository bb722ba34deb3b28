/*
 * Serializable pair of counts, handled and completed, both held as strings rather than numbers, so
 * any arithmetic needs a parse first; each is null until set.
 */
package cn.lansabex.mode;

import java.io.Serializable;

public class OrderNum implements Serializable{

	
	private static final long serialVersionUID = -6605011235283008153L;

	private String handle_count;
	
    private String complete_count;

    
	public String getHandle_count() {
		return handle_count;
	}

	public void setHandle_count(String handle_count) {
		this.handle_count = handle_count;
	}

	public String getComplete_count() {
		return complete_count;
	}

	public void setComplete_count(String complete_count) {
		this.complete_count = complete_count;
	}
	
}
