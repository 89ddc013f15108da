/*
 * Holds one template's metadata parsed from a server JSON object whose keys differ from the field
 * names, such as rid for templateId and zipUrl for downloadURL.
 */
package com.brinedor.instapage.template;

import android.text.TextUtils;

import cn.trinea.android.common.util.JSONUtils;

import com.brinedor.instapage.model.BTModel;

import org.json.JSONObject;

public class BTTemplateModel extends BTModel {

    private static final long serialVersionUID = 1821762153797822691L;
    /**
     * 模板ID
     */
    public String templateId;

    public String templateName;
    public String templateIcon;
    public String downloadURL;
    public String templateType;
    public String version;
    public int imageCount;
    public float width;
    public float height;

    public BTTemplateModel(){}
    public BTTemplateModel(JSONObject dict){
        // Missing keys fall back to empty strings or zero; a null object leaves every field at its
        // default, version included.
        if(dict!=null){
            templateId = JSONUtils.getString(dict,"rid", "");
            templateName = JSONUtils.getString(dict,"name", "");
            templateIcon = JSONUtils.getString(dict,"icon","");
            downloadURL =JSONUtils.getString(dict,"zipUrl","");
            templateType = JSONUtils.getString(dict,"albumType","");
            imageCount = JSONUtils.getInt(dict, "imageCount", 0);
            // The JSON numbers are read as doubles and narrowed to float.
            width = (float) (JSONUtils.getDouble(dict,"width",0.0));
            height = (float)(JSONUtils.getDouble(dict,"height",0.0));
            if(dict.has("version")) {
                version= JSONUtils.getString(dict,"version","");
            }

            // An absent or empty version becomes 1.0.
            if(TextUtils.isEmpty(version)){
                version = "1.0";
            }
        }
    }

    /**
     * Unlike the constructor, null input gives null rather than an empty model.
     */
    static public BTTemplateModel initWithDict(JSONObject dict){
        if(dict!=null) {
            return new BTTemplateModel(dict);
        }
        return null;
    }

}
