/*
 * Immutable triple of download URL, display name and logo URL, each returned unchanged by its
 * getter.
 */
package com.igexin.increment.data;

//一次下载的地址、名称和图标地址
public class UrlInfo {
	private final String url;
	private final String name;
	private final String logoUrl;

	public UrlInfo(String url, String name, String logoUrl) {
		this.url = url;
		this.name = name;
		this.logoUrl = logoUrl;
	}

	public String getUrl() {
		return url;
	}

	public String getName() {
		return name;
	}

	public String getLogoUrl() {
		return logoUrl;
	}
}
