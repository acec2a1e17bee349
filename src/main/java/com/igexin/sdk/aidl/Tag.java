/*
 * Mutable holder of one tag name, which is null until set.
 */
package com.igexin.sdk.aidl;

public class Tag {
	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
