package com.apptimize;

import org.json.JSONObject;

/**
 * Json holder which is a subclass of {@link JsonSource}.
 */
class JsonHolder extends JsonSource {

    private JSONObject json;
	
    /**
     * Constructor.
     * 
     * @param json
     */
	private JsonHolder(JSONObject json) {
		this.json = json;
	}
	
	/**
	 * Get JSONObject.
	 * 
	 * @return JSONObject
	 */
	@Override public JSONObject getJson() {
		return json;
	}
}
