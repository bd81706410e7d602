/*
 * The image and video lists of one post; the no-argument constructor leaves both empty, while the
 * two-list one keeps exactly the lists it is given.
 */
package com.zalverel.object;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The images and videos of a post.
 */
public class Media implements Serializable {
	public List<Image> list_images = new ArrayList<Image>();
	public List<Video> list_videos = new ArrayList<Video>();

	public Media() {
	}

	public Media(List<Image> list_images, List<Video> list_videos) {
		this.list_images = list_images;
		this.list_videos = list_videos;
	}

	public List<Image> getList_images() {
		return list_images;
	}
}
