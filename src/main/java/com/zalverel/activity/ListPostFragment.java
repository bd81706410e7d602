package com.zalverel.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.zalverel.adapter.ArticlesAdapter;
import com.zalverel.object.Category;
import com.zalverel.object.Post;
import com.zalverel.tools.CommonFunctions;

import java.util.ArrayList;
import java.util.List;

/**
 * One category's post list in the homepage pager. The category comes in the SERIALIZATION
 * argument; a row tap is handed to the listener with the row's index into the category's posts.
 */
public class ListPostFragment extends Fragment {

	public static String SERIALIZATION = "SERIALIZATION";

	public interface OnPostSelectedListener {
		public void onPostSelected(int index);
	}

	private OnPostSelectedListener listener;
	private ListView listView;
	private ArticlesAdapter articlesAdapter;

	public void setOnPostSelectedListener(OnPostSelectedListener listener) {
		this.listener = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Category category = (Category) getArguments().getSerializable(SERIALIZATION);

		// The adapter keeps its own copy, so clearing it never empties the category's list.
		articlesAdapter = new ArticlesAdapter(getActivity(), new ArrayList<Post>());
		addPosts(category.getList_articles());
		Adapter adapter = CommonFunctions.insertNativeAds(getActivity(), articlesAdapter);

		listView = new ListView(getActivity());
		listView.setAdapter((ListAdapter) adapter);
		CommonFunctions.loadAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (listener != null) {
					listener.onPostSelected(position);
				}
			}
		});
		return listView;
	}

	/**
	 * True when the list shows its first row from its top, so a pull may refresh.
	 */
	public boolean isAtTop() {
		if (listView == null || listView.getChildCount() == 0) {
			return true;
		}
		return listView.getFirstVisiblePosition() == 0 && listView.getChildAt(0).getTop() >= listView.getPaddingTop();
	}

	public void reloadPosts(Category category, List<Post> posts) {
		if (articlesAdapter != null) {
			articlesAdapter.clear();
			addPosts(posts);
		}
	}

	private void addPosts(List<Post> posts) {
		if (posts != null) {
			articlesAdapter.addAll(posts);
		}
	}
}
