// Stand-in for the MoPub SDK's native ViewBinder: records which layout and view ids a native ad
// would be bound to. The stand-in serves no native ads, so nothing reads them back.
package com.mopub.nativeads;

import java.util.HashMap;
import java.util.Map;

public class ViewBinder {

	private final int layoutId;
	private final Map<String, Integer> ids;

	private ViewBinder(int layoutId, Map<String, Integer> ids) {
		this.layoutId = layoutId;
		this.ids = ids;
	}

	public static final class Builder {

		private final int layoutId;
		private final Map<String, Integer> ids = new HashMap<String, Integer>();

		public Builder(int layoutId) {
			this.layoutId = layoutId;
		}

		public Builder mainImageId(int id) {
			ids.put("mainImage", id);
			return this;
		}

		public Builder iconImageId(int id) {
			ids.put("iconImage", id);
			return this;
		}

		public Builder titleId(int id) {
			ids.put("title", id);
			return this;
		}

		public Builder textId(int id) {
			ids.put("text", id);
			return this;
		}

		public Builder addExtra(String key, int id) {
			ids.put(key, id);
			return this;
		}

		public ViewBinder build() {
			return new ViewBinder(layoutId, new HashMap<String, Integer>(ids));
		}
	}
}
