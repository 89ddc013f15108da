/*
 * Holds observation and local time strings plus the timezone's short name, long name and offset,
 * each copied from the JSON key of the same name.
 */
package com.brinedor.weather;

import com.brinedor.json.JsonUtil;

import org.json.JSONObject;

public class WeatherLocalTime extends BaseModel {

	public String observation_time_rfc822;
	public String local_time_rfc822;
	public String local_tz_short;
	public String local_tz_long;
	public String local_tz_offset;
	
	/**
	 * Returns the same model typed as BaseModel by delegating to the typed factory.
	 */
	public static BaseModel initWithJsonObject(JSONObject jsonObject){		
		return initWithJsonObject_2(jsonObject);
	}
	
	public static WeatherLocalTime initWithJsonObject_2(JSONObject jsonObject){
		WeatherLocalTime model = new WeatherLocalTime();
		if (jsonObject!=null) {
			// If a lookup throws, fields read before it keep their values and the later ones stay
			// null.
			try {
				model.observation_time_rfc822  = JsonUtil.getJSONValue(jsonObject, "observation_time_rfc822");
				model.local_time_rfc822 	   = JsonUtil.getJSONValue(jsonObject, "local_time_rfc822");
				model.local_tz_short 		   = JsonUtil.getJSONValue(jsonObject, "local_tz_short");
				model.local_tz_long 		   = JsonUtil.getJSONValue(jsonObject, "local_tz_long");
				model.local_tz_offset 		   = JsonUtil.getJSONValue(jsonObject, "local_tz_offset");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return model;
	}
	
}
