/*
 * Holds two absolute message paths, each read back unchanged through getValue().
 */
package com.vallenor.ctpcontrolmobile.serverApi;

public enum WsMessagePathEnum {
	START("/appUser/ws/queue/start"),
	
	CHANGE("/appUser/ws/queue/change");
	
	private String value;

	WsMessagePathEnum(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
