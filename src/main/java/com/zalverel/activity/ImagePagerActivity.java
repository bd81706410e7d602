/*
 * Shows the image addresses from the intent as swipeable pages, each an ImageView filled by the
 * shared image loader, starting at the tapped position.
 */
package com.zalverel.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zalverel.application.BaseApplication;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * The gallery of an article's images (EXTRA_IMAGES), opened at the tapped one (EXTRA_POSITION).
 */
public class ImagePagerActivity extends BaseActivity {

	public static String EXTRA_IMAGES = "EXTRA_IMAGES";
	public static String EXTRA_POSITION = "EXTRA_POSITION";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final String[] images = getIntent().getStringArrayExtra(EXTRA_IMAGES);
		// The loader is set up before any page asks ImageLoader.getInstance() for an image.
		BaseApplication.initImageLoader(this);

		ViewPager pager = new ViewPager(this);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				// The pager creates views only for pages near the current one and removes them
				// again in destroyItem, so a long gallery does not hold every image view at once.
				return images.length;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView image = new ImageView(ImagePagerActivity.this);
				ImageLoader.getInstance().displayImage(images[position], image);
				container.addView(image);
				return image;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// instantiateItem returns the view itself as the page's key, so the key is matched
				// by identity.
				return view == object;
			}
		});
		// A missing position extra gives 0, the first image.
		pager.setCurrentItem(getIntent().getIntExtra(EXTRA_POSITION, 0));
		setContentView(pager);
	}
}
