/*
 * Singleton enum that caches one map of HTTP request headers. renew() rebuilds the map from
 * Utilities: a timestamp, user ids and their hashes, and device and version values, plus either
 * the new-user entries or a Kindle marker. generateHeaders() builds the map on first use. Outside
 * Kindle it then sets the Noah offer flag again on each call and returns the shared map.
 */
package org.cocos2dx.cpp.util;

import java.util.HashMap;
import java.util.Map;

import jp.cysaria.libs.util.Logs;
import jp.noahapps.sdk.Noah;

public enum Header {
	INSTANCE;
	
	/**
	 * Stays null until the first renew(); generateHeaders() tests it to build lazily.
	 */
	private Map<String, String> headers = null;
	
	public void renew() {
		Logs.show();
        // ヘッダを構築
    	String timestamp = Utilities.timestamp();
    	// Replaces the map, so entries from an earlier build, including the offer flag, are
    	// dropped until generateHeaders() adds them back.
    	headers = new HashMap<String, String>();
		headers.put("Content-Type", "text/html; charset=utf-8");
		headers.put("Uiid",  Utilities.getUserId());
		headers.put("Uiid-Hash", Utilities.userIdHash(timestamp));
		
		// The same timestamp is passed to both hash calls, so the hashes and this header share one
		// value.
		headers.put("Timestamp", timestamp);
		headers.put("terminal_relate_width", String.valueOf(Utilities.RELATE_WIDTH));
		headers.put("flash_density", String.valueOf(Utilities.FLASH_DENSITY));
		headers.put("app_version", Utilities.getVersionName());
		headers.put("root", Utilities.isRootDevice() ? "1" : "0");

		// 新規ユーザID生成は、Kindleでは不要
		if (!Utilities.isKindle()) {
			Logs.show("android header");
			headers.put("New-Uiid", Utilities.getNewUserId());
			headers.put("New-Uiid-Hash", Utilities.newUserIdHash(timestamp));
		} else {
            Logs.show("kindle header");
			headers.put("X-Kindle", "1");
		}
	}
	
	public Map<String, String> generateHeaders() {
		if (headers == null) {
			renew();
		}
		
		// Kindle以外ではNoahのオファーフラグを付与
		if (!Utilities.isKindle()) {
			headers.put("noah_offer_flg", Noah.getOfferFlag() ? "1" : "0");
		}
		
		Logs.show();
		
		// Returns the cached map itself, so a caller's changes persist into later calls.
		return headers;
	}	
}
