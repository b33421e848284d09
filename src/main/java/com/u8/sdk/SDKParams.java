/*
 * Wraps a string-to-string config map: put drops null or empty keys and values, getString returns
 * null for unknown keys, and toString writes one key=value per line.
 */
package com.u8.sdk;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class SDKParams {

	private Map<String, String> configs = new HashMap<String, String>();

	public SDKParams(){}
	
	/**
	 * Each entry goes through put, so empty keys or values in the source map are dropped.
	 */
	public SDKParams(Map<String, String>map){
		this();
		
		if(map != null){
			Set<String> keys = map.keySet();
			for (String key : keys) {
				String value = map.get(key);
				this.put(key, value);
			}
		}
	}
	
	public String getString(String key){
		if(this.configs == null || key == null){
			return null;
		}
		
		if(this.configs.containsKey(key)){
			return this.configs.get(key);
		}else{
			return null;
		}
	}
	
	public void put(String key, String value){
		
		if(this.configs == null || TextUtils.isEmpty(key) || TextUtils.isEmpty(value)){
			return;
		}
		
		this.configs.put(key, value);
	}
	
	@Override
	public String toString() {
		
		StringBuilder sb = new StringBuilder();
		if(configs != null){
			Set<String> keys = configs.keySet();
			// Lines appear in HashMap iteration order.
			for (String key : keys) {
				if(key == null){
					continue;
				}
				String value = configs.get(key);
				sb.append(key).append("=").append(value).append("\n");
			}
		}
		
		return sb.toString();
	}
}
