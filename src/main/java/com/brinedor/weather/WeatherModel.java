/*
 * Builds a weather model from an OpenWeatherMap-style current-weather JSON object, as in the
 * sample below, and turns its icon code into an app icon name and a short Chinese label. The
 * static factory reads the coord, weather, main and wind sections into public fields, and converts
 * units on the way. Three code-keyed tables are built lazily on first use and kept in instance
 * fields. The icon code from the first weather entry is the only key into these tables.
 * getCNWeather picks one of the two label tables by calling TCommUtil.WTIsSimpleChinese().
 */
package com.brinedor.weather;

import com.brinedor.instapage.Utils.TCommUtil;
import com.brinedor.json.JsonUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeatherModel extends BaseModel {

    /**
     * Each table stays null until its getter first runs and then holds the 18 codes, 01 to 50 with
     * d and n suffixes. Each new model builds its own copy.
     */
    protected Map<String,String> weaCNAndENDict = null;

	 protected Map<String,String>  weaCNAndENDictT = null;

	 protected Map<String,String>  weaIconDict = null;

	 
//	 "coord":{"lon":139,"lat":35},
//	 "sys":{"country":"JP","sunrise":1369769524,"sunset":1369821049},
//	 "weather":[{"id":804,"main":"Clouds","description":"overcast clouds","icon":"04n"}],
//	 "main":{"temp":289.5,"humidity":89,"pressure":1013,"temp_min":287.04,"temp_max":292.04},
//	 "wind":{"speed":7.31,"deg":187.002},
//	 "rain":{"3h":0},
//	 "clouds":{"all":92},
//	 "dt":1369824698,
	 
	 public static BaseModel initWithJsonObject(JSONObject dc){
		 // Gives the same model as initWithJsonObject_2, typed as BaseModel.
		 return WeatherModel.initWithJsonObject_2(dc);
	 }
	 
	 /**
	  * With null data, the model comes back with every field at its Java default, and localTime
	  * stays null.
	  */
	 public static WeatherModel initWithJsonObject_2(JSONObject data){
		 
		 WeatherModel model = new WeatherModel();

		 if (data != null) {
			 
			 try {

				 if (data.has("coord")) {
					 JSONObject jcood = JsonUtil.getJSONObject(data,"coord");
					 model.display_location = WeatherLocation.initWithJsonObject_2(jcood);
				 }

				 // This is set for any non-null data, even when coord and the other sections are
				 // absent.
				 model.localTime = new WeatherLocalTime();

				 
				 if (data.has("weather")) {
					 JSONArray observation = JsonUtil.getJSONArray(data,"weather");
					 if (observation != null && observation.length() > 0) {
						 
						 JSONObject dc = observation.getJSONObject(0);

						
						 
//						 "weather":[{"id":804,"main":"Clouds","description":"overcast clouds","icon":"04n"}],
						 String icon = JsonUtil.getJSONValue(dc,"icon");
						 // An icon code missing from the table leaves icon null, because
						 // HashMap.get returns null.
						 model.icon = model.getweaIconDict().get(icon);
						 model.weather = JsonUtil.getJSONValue(dc,"main");
						 // Unlike icon, the label never stays null, because getCNWeather falls
						 // back to a default label.
						 model.weatherCN = model.getCNWeather(icon);
						 
						 
						 
						 // This check sits inside the weather branch, so pressure, humidity and
						 // temperatures stay 0 unless the weather array has at least one entry.
						 if (data.has("main")) {
							 JSONObject main = JsonUtil.getJSONObject(data, "main");
							 model.pressure_mb = JsonUtil.getJSONFloat(main, "pressure");
							 model.relative_humidity = JsonUtil.getJSONFloat(main, "humidity");
							 
								// Kelvin to Celsius
								model.temp_c = JsonUtil.getJSONFloat(main, "temp")-273.15f;
								// For the sample temp of 289.5 K, temp_c is 16.35, and temp_f is
								// 16.35 × 9/5 + 32 = 61.43.
								model.temp_f = model.temp_c *9.0f/5.0f+32.0f;
							
							 
						 }
						 
					 }
				 }
				 

			

				 // For the sample speed of 7.31 m/s, wind_kph is 7.31 × 3.6 ≈ 26.32. When the wind
				 // key is absent, wind_kph keeps its default of 0.
				 if (data.has("wind"))
				 {
					 JSONObject wind = JsonUtil.getJSONObject(data, "wind");
					 
					 if (wind!=null) {
						 // m/s to km/h
						 model.wind_kph = JsonUtil.getJSONFloat(wind, "speed")*3.6f;
						
					 }else {
						 model.wind_kph = 0;
					}
				 }
				 
				 

			 } catch (JSONException e) {
				 // The exception is only logged. Fields read before the failure keep their values,
				 // and the partly filled model is still returned.
				 e.printStackTrace();
			 }

		 }
	
		 return model;

	 }

	    public String    icon;//Current weather symbol
		public String    weather;//Weather brief description
		
		public String weatherCN;
			
	 	public float temp_c;//Temperature, °C
		public float temp_f;//Temperature, °F
		
		public float pressure_mb;//Atmospheric pressure, millibars
		public float relative_humidity;//Relative humidity, percent %
		public float wind_degrees;//Wind direction, degrees (0-360°)
				
		
		

		
		public float wind_kph;

		public float  wind_gust_kph; //作者并没有统计该值
		
		
		public float wind_mph;

		public float wind_gust_mph;
		
		public String wind_dir;
		
		//Wind display string - 7 km/h Nach-Südwest
		public String wind_string;
				
		public String    UV;
		
			
		//Latitude, longitude, location name
		public WeatherLocation display_location;

		public WeatherLocalTime localTime;
		
	    public String feelslike_c;
	    public String feelslike_f;

	    
	    
	    public String precip_1hr_in;
	    public String precip_1hr_metric;
	    public String precip_1hr_string;
	    public String precip_today_in;
	    public String precip_today_metric;
	    public String precip_today_string;
		
	    public Map<String, String> getweaCNAndENDict(){
	    	
	    	 if (weaCNAndENDict == null) {
	 			
	 			weaCNAndENDict = new HashMap<String, String>(50);
	 			
	 			weaCNAndENDict.put("01d", "晴");
	 			weaCNAndENDict.put("01n", "晴");
	 			
	 			weaCNAndENDict.put("02d", "阴");
	 			weaCNAndENDict.put("02n", "阴");
	 			
	 			weaCNAndENDict.put("03d", "云");
	 			weaCNAndENDict.put("03n", "云");
	 			
	 			weaCNAndENDict.put("04d", "云");
	 			weaCNAndENDict.put("04n", "云");
	 			
	 			weaCNAndENDict.put("09d", "雨");
	 			weaCNAndENDict.put("09n", "雨");
	 			
	 			weaCNAndENDict.put("10d", "雨");
	 			weaCNAndENDict.put("10n", "雨");
	 			
	 			weaCNAndENDict.put("11d", "雷");
	 			weaCNAndENDict.put("11n", "雷");

	 			weaCNAndENDict.put("13d", "雪");
	 			weaCNAndENDict.put("13n", "雪");
	 			
	 			weaCNAndENDict.put("50d", "雾");
	 			weaCNAndENDict.put("50n", "雾");

	 		}
	    	return weaCNAndENDict;
	    }
		
	    
	    /**
	     * This table has the same keys as getweaCNAndENDict. Only the labels for codes 02, 03, 04
	     * and 50 use different character forms.
	     */
	    public Map<String, String> getweaCNAndENDictT(){
	    	
	    	 if (weaCNAndENDictT == null) {
	 			
	 			weaCNAndENDictT = new HashMap<String, String>(50);
	 			
	 			weaCNAndENDictT.put("01d", "晴");
	 			weaCNAndENDictT.put("01n", "晴");
	 			
	 			weaCNAndENDictT.put("02d", "陰");
	 			weaCNAndENDictT.put("02n", "陰");
	 			
	 			weaCNAndENDictT.put("03d", "雲");
	 			weaCNAndENDictT.put("03n", "雲");
	 			
	 			weaCNAndENDictT.put("04d", "雲");
	 			weaCNAndENDictT.put("04n", "雲");
	 			
	 			weaCNAndENDictT.put("09d", "雨");
	 			weaCNAndENDictT.put("09n", "雨");
	 			
	 			weaCNAndENDictT.put("10d", "雨");
	 			weaCNAndENDictT.put("10n", "雨");
	 			
	 			weaCNAndENDictT.put("11d", "雷");
	 			weaCNAndENDictT.put("11n", "雷");

	 			weaCNAndENDictT.put("13d", "雪");
	 			weaCNAndENDictT.put("13n", "雪");
	 			
	 			weaCNAndENDictT.put("50d", "霧");
	 			weaCNAndENDictT.put("50n", "霧");

	 		}
	    	return weaCNAndENDictT;
	    }

	    /**
	     * Codes 09, 10 and 13 map to one name for day and night. The other codes get an nt_ prefix
	     * for the n variant.
	     */
	    public Map<String, String> getweaIconDict(){
	    	
	    	 if (weaIconDict == null) {
	 			
	 			weaIconDict = new HashMap<String, String>(50);
	 			
	 			weaIconDict.put("01d", "clear");
	 			weaIconDict.put("01n", "nt_clear");
	 			
	 			weaIconDict.put("02d", "partlysunny");
	 			weaIconDict.put("02n", "nt_partlysunny");
	 			
	 			weaIconDict.put("03d", "cloudy");
	 			weaIconDict.put("03n", "nt_cloudy");
	 			
	 			weaIconDict.put("04d", "mostlycloudy");
	 			weaIconDict.put("04n", "nt_mostlycloudy");
	 			
	 			weaIconDict.put("09d", "rain");
	 			weaIconDict.put("09n", "rain");
	 			
	 			weaIconDict.put("10d", "rain");
	 			weaIconDict.put("10n", "rain");
	 			
	 			weaIconDict.put("11d", "tstorms");
	 			weaIconDict.put("11n", "nt_tstorms");

	 			weaIconDict.put("13d", "snow");
	 			weaIconDict.put("13n", "snow");
	 			
	 			weaIconDict.put("50d", "fog");
	 			weaIconDict.put("50n", "nt_fog");

	 		}
	    	return weaIconDict;
	    }
	    
	    
	 /**
	  * The argument is the raw icon code, such as "04n", not a description.
	  */
	 public String getCNWeather(String weatherDetail) {
			

			
		    String string ;
		    			 
			 // The table is chosen again on every call, so a change in what WTIsSimpleChinese
			 // returns affects later calls.
			 if (TCommUtil.WTIsSimpleChinese()) {
				 
					string = getweaCNAndENDict().get(weatherDetail);
					
				}else {
					
					string = getweaCNAndENDictT().get(weatherDetail);
				}
				
				// An unknown or null code gives the same label as 01d/01n.
				if(string == null)
					string = "晴";
			 
			 

		    return (string);
		}
	    
	    
	
}
