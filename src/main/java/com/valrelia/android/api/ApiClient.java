/*
 * Holds the ordered list of API base URLs behind the object lock, and the first entry is the host
 * in use. Reads and writes go through copies, so callers can iterate without holding the lock.
 */
package com.valrelia.android.api;

import com.valrelia.android.model.AppConfig;

import java.util.LinkedList;

/**
 * SDK 伺服器的主機清單（scheme://host:port），第一個是目前使用的主機；HTTP DNS 測速後依延遲重新排列
 */
public class ApiClient {
	/** 回報的路徑 */
	static final String INFOC_PATH = "/api/gameInfoc";

	/**
	 * Starts with an empty list, so getHost answers AppConfig.host until ApiSetup.init replaces
	 * this instance.
	 */
	public static ApiClient instance = new ApiClient(null);

	private LinkedList<String> hostList = new LinkedList<String>();

	public ApiClient(String host) {
		if (host != null) {
			hostList.add(host);
		}
	}

	public synchronized LinkedList<String> getHostList() {
		return new LinkedList<String>(hostList);
	}

	public synchronized void setHostList(LinkedList<String> hosts) {
		hostList = new LinkedList<String>(hosts);
	}

	/** 目前使用的主機；清單是空的時候用 AppConfig.host */
	public synchronized String getHost() {
		return hostList.isEmpty() ? AppConfig.host : hostList.getFirst();
	}

	/** 回報的網址 */
	public String getInfocUrl() {
		return getHost() + INFOC_PATH;
	}
}
