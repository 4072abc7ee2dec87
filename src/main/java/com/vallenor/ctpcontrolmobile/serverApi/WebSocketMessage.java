package com.vallenor.ctpcontrolmobile.serverApi;

import com.google.gson.annotations.SerializedName;

/**
 * A control message on the queue web socket: a path from WsMessagePathEnum and the queue type it
 * concerns.
 */
public class WebSocketMessage {

	public static class Args {
		@SerializedName("queue_type")
		private String queueType;

		public String getQueueType() {
			return queueType;
		}
	}

	@SerializedName("path")
	private String path;

	@SerializedName("args")
	private Args args;

	public WebSocketMessage(String path, String queueType) {
		this.path = path;
		this.args = new Args();
		this.args.queueType = queueType;
	}

	public String getPath() {
		return path;
	}

	public Args getArgs() {
		return args;
	}
}
