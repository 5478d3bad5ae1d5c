/*
 * Extends the picker library's LocalMedia with a shoot time string and a boxed size, which stays
 * null until it is set.
 */
package com.health.client.common;

import com.luck.picture.lib.entity.LocalMedia;

public class VideoMediaInfo extends LocalMedia{
	private String shootTime;
	private Long size;
	public String getShootTime() {
		return shootTime;
	}
	public void setShootTime(String shootTime) {
		this.shootTime = shootTime;
	}
	public Long getSize() {
		return size;
	}
	public void setSize(Long size) {
		this.size = size;
	}
	
	
}
