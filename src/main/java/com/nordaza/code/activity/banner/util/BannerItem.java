/*
 * Plain mutable holder pairing a banner's title with its link.
 */
package com.nordaza.code.activity.banner.util;

public class BannerItem {
	public String title;
	public String link;
}
