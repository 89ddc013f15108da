/*
 * A serializable model base whose constructors, including the JSON one, set no fields.
 */
package com.brinedor.instapage.model;

import java.io.Serializable;

import org.json.JSONObject;

public class BTModel implements Serializable {

    private static final long serialVersionUID = -7972506646391816218L;

    public BTModel() {

    }

    public BTModel(JSONObject dict) {

    }

}
