package com.igexin.net;

import sdk.conn.client.manager.ConnectionManager;

public class TrafficCounter {

	// bytes that the push client received from the push server
	public static long getInboundBytes() {
		// Read from the live connection's counters, not from the static fields of GexinSdkNetstat.
		return ConnectionManager.getInstance().inboundBytes;
	}

	// bytes that the push client sent to the push server
	public static long getOutboundBytes() {
		return ConnectionManager.getInstance().outboundBytes;
	}
}
