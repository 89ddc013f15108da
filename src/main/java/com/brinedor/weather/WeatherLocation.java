/*
 * Builds a location model from JSON, filling only latitude and longitude, from the lat and lon
 * keys.
 */
package com.brinedor.weather;

import com.brinedor.json.JsonUtil;

import org.json.JSONObject;

public class WeatherLocation extends BaseModel {
	
	public String city;
	public String state;
	public String state_name;
	public String country;
	public String country_iso3166;
	public String latitude;
	public String longitude;
	public String zip;
	public String elevation;
	public String full;

	public static BaseModel initWithJsonObject(JSONObject jsonObject){		
		return initWithJsonObject_2(jsonObject);
	}
	
	public static WeatherLocation initWithJsonObject_2(JSONObject jsonObject){
		WeatherLocation model = new WeatherLocation();
		// Null input returns a model with every field null; a parsing exception is printed and the
		// partly filled model is returned.
		if (jsonObject!=null) {
			try {
				model.latitude = JsonUtil.getJSONValue(jsonObject, "lat");
				model.longitude = JsonUtil.getJSONValue(jsonObject, "lon");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return model;
	}
}
