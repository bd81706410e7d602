package com.zalverel.tools;

/**
 * Told when an image of a web view is tapped, with the image's address.
 */
public interface ImageClickListener {
	public void launchImages(String url);
}
