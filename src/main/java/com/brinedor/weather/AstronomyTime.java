/*
 * Reads a time of day from a JSON object as hour and minute strings.
 */
package com.brinedor.weather;

import com.brinedor.json.JsonUtil;

import org.json.JSONObject;

public class AstronomyTime extends BaseModel {

	public String hour;
	public String minute;

	
	public static BaseModel initWithJsonObject(JSONObject jsonObject){		
		return initWithJsonObject_2(jsonObject);
	}
	
	public static AstronomyTime initWithJsonObject_2(JSONObject jsonObject){
		AstronomyTime model = new AstronomyTime();
		// Null input leaves both fields null; a parsing exception is printed and a model is still
		// returned.
		if (jsonObject!=null) {
			try {
				model.hour 	  = JsonUtil.getJSONValue(jsonObject, "hour");
				model.minute  = JsonUtil.getJSONValue(jsonObject, "minute");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return model;
	}
	
}
