package com.brinedor.weather;

/**
 * Base of the weather models; each one builds itself from its part of the weather JSON
 * with a static initWithJsonObject(JSONObject).
 */
public class BaseModel {
}
