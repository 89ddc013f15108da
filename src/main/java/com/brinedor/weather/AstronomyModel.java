/*
 * Builds a sunrise and sunset model from JSON by parsing the nested sunrise and sunset objects
 * into AstronomyTime values.
 */
package com.brinedor.weather;

import com.brinedor.json.JsonUtil;

import org.json.JSONObject;

public class AstronomyModel extends BaseModel {

	public AstronomyTime sunrise;
	public AstronomyTime sunset;

	public static BaseModel initWithJsonObject(JSONObject jsonObject){		
		return initWithJsonObject_2(jsonObject);
	}
	
	public static AstronomyModel initWithJsonObject_2(JSONObject jsonObject){
		AstronomyModel model = new AstronomyModel();
		// A null input still yields a model with both times null; a parsing exception is printed
		// and the partly filled model is returned.
		if (jsonObject!=null) {
			try {
				JSONObject jsonSunrise = JsonUtil.getJSONObject(jsonObject, "sunrise");				
				JSONObject jsonSunset = JsonUtil.getJSONObject(jsonObject, "sunset");				
				model.sunrise = AstronomyTime.initWithJsonObject_2(jsonSunrise);
				model.sunset = AstronomyTime.initWithJsonObject_2(jsonSunset);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return model;
	}
}
