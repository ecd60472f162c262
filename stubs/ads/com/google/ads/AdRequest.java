// Stand-in for the old AdMob SDK's AdRequest: only the ErrorCode type that AdListener names.
package com.google.ads;

public class AdRequest {
	public enum ErrorCode {
		/**
		 * The SDK's enum also has INVALID_REQUEST, NETWORK_ERROR and INTERNAL_ERROR.
		 */
		NO_FILL
	}
}
