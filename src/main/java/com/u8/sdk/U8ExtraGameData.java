/*
 * Holds a role's server and identity fields plus a data type, and renders them as a JSON string
 * through toString.
 */
package com.u8.sdk;

import org.json.JSONException;
import org.json.JSONObject;

public class U8ExtraGameData {
	/**
	 * Starts at -1, so an object whose type was never set can be told apart from type 0.
	 */
	private int dataType = -1;
	
	private String serverID;
	private String serverName;
	private String roleID;
	private String roleName;
	
	public int getDataType() {
		return dataType;
	}
	public String getRoleID() {
		return roleID;
	}
	public String getRoleName() {
		return roleName;
	}
	public String getServerID() {
		return serverID;
	}
	public String getServerName() {
		return serverName;
	}
	public void setDataType(int dataType) {
		this.dataType = dataType;
	}
	public void setRoleID(String roleID) {
		this.roleID = roleID;
	}
	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}
	public void setServerID(String serverID) {
		this.serverID = serverID;
	}
	public void setServerName(String serverName) {
		this.serverName = serverName;
	}
	
	@Override
	public String toString() {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("dataType", dataType);
			// org.json drops a key whose value is null, so unset string fields are missing from
			// the output rather than written as null.
			jsonObj.put("roleID", roleID);
			jsonObj.put("roleName", roleName);
			jsonObj.put("serverID", serverID);
			jsonObj.put("serverName", serverName);
		} catch (JSONException e) {
			// The exception is only printed, and whatever was put before it is still returned.
			e.printStackTrace();
		}
		return jsonObj.toString();
	}

}
