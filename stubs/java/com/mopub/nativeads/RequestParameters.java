// Stand-in for the MoPub SDK's native RequestParameters: an empty request.
package com.mopub.nativeads;

public final class RequestParameters {

	private RequestParameters() {
	}

	public static final class Builder {

		public Builder() {
		}

		public RequestParameters build() {
			return new RequestParameters();
		}
	}
}
