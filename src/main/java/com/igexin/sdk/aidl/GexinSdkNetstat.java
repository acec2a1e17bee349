/*
 * Holds inbound and outbound byte totals in static fields, so every instance shares the same
 * values.
 */
package com.igexin.sdk.aidl;

public class GexinSdkNetstat {
	public static long inboundBytes;
	public static long outboundBytes;
}
