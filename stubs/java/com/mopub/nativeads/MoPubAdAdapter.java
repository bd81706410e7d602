// Stand-in for the MoPub SDK's MoPubAdAdapter: wraps the app's list adapter and hands every call
// on to it, so the list shows exactly the app's rows. It places no ads: loadAds serves nothing.
package com.mopub.nativeads;

import android.app.Activity;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;

public class MoPubAdAdapter extends BaseAdapter {

	private final Adapter wrapped;

	public MoPubAdAdapter(Activity activity, Adapter adapter, MoPubNativeAdPositioning positioning) {
		wrapped = adapter;
	}

	public void registerAdRenderer(MoPubNativeAdRenderer renderer) {
	}

	public void loadAds(String adUnitId, RequestParameters requestParameters) {
		// No native ads are served by this stand-in.
	}

	@Override
	public int getCount() {
		return wrapped.getCount();
	}

	@Override
	public Object getItem(int position) {
		return wrapped.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return wrapped.getItemId(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return wrapped.getView(position, convertView, parent);
	}

	@Override
	public int getViewTypeCount() {
		return wrapped.getViewTypeCount();
	}

	@Override
	public int getItemViewType(int position) {
		return wrapped.getItemViewType(position);
	}

	@Override
	public boolean hasStableIds() {
		return wrapped.hasStableIds();
	}

	@Override
	public boolean isEmpty() {
		return wrapped.isEmpty();
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		wrapped.registerDataSetObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		wrapped.unregisterDataSetObserver(observer);
	}
}
