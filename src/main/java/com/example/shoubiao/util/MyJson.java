/*
 * Parses a JSON array of device records into a Device object, reading every field with getString,
 * which throws when a key is missing.
 */
package com.example.shoubiao.util;

import com.example.shoubiao.info.Device;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyJson {
	public Device getDeciveList(String value) {
		Device info = null;
		try {
			JSONArray jay = new JSONArray(value);
			// A new Device is made for each element and replaces the previous one, so the result
			// is the last element. An empty array returns null.
			for (int i = 0; i < jay.length(); i++) {
				JSONObject job = jay.getJSONObject(i);
				info = new Device();
				info.setId(job.getString("id"));
				info.setAge(job.getString("age"));
				info.setAvailableDate(job.getString("availableDate"));
				info.setCategroy(job.getString("category"));
				info.setCreatedBy(job.getString("createdBy"));
				info.setCreatedDate(job.getString("createdDate"));
				info.setDeleteFlag(job.getString("deleteFlag"));
				info.setDeviceName(job.getString("deviceName"));
				info.setDeviceType(job.getString("deviceType"));
				info.setDeviceVersion(job.getString("deviceVersion"));
				info.setGender(job.getString("gender"));
				info.setHeight(job.getString("height"));
				info.setImei(job.getString("imei"));
				info.setImsi(job.getString("imsi"));
				info.setLoginId(job.getString("loginId"));
				info.setManufacturer(job.getString("manufacturer"));
				info.setPhone(job.getString("phone"));
				info.setProtocolVersion(job.getString("protocolVersion"));
				info.setSoftwareVersion(job.getString("softwareVersion"));
				info.setState(job.getString("state"));
				info.setStatus(job.getString("status"));
				info.setUpdatedBy(job.getString("updatedBy"));
				info.setUpdatedDate(job.getString("updatedDate"));
				info.setWeight(job.getString("weight"));
			}
			return info;
		} catch (Exception e) {
			// Returns what info held when the exception occurred. That is null if parsing failed
			// before the first Device was made, or a partly filled Device otherwise. E.g. if an
			// element lacks "imei", the Device returned has only id through height set.
			return info;
		}
	}
}
