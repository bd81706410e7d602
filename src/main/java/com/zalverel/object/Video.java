package com.zalverel.object;

import java.io.Serializable;

/**
 * A video of a post, by its address.
 */
public class Video implements Serializable {
	public String url;

	public Video(String url) {
		this.url = url;
	}
}
