package com.igexin.increment.data;

//一次下载的地址、名称和图标地址
public class a {
	private final String url;
	private final String name;
	private final String logoUrl;

	public a(String url, String name, String logoUrl) {
		this.url = url;
		this.name = name;
		this.logoUrl = logoUrl;
	}

	public String a() {
		return url;
	}

	public String b() {
		return name;
	}

	public String c() {
		return logoUrl;
	}
}
