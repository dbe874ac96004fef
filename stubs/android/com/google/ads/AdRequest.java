package com.google.ads;

/** Stand-in for the legacy AdMob SDK's AdRequest: there is no ad network here. */
public class AdRequest {
	/**
	 * Empty here, unlike the SDK's ErrorCode, which has failure constants.
	 */
	public enum ErrorCode {
	}
}
