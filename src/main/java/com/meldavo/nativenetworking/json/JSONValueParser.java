/*
 * Inspects one key of a JSONObject and records whether its value is an array, an object or a
 * string. It keeps the value's string form and, for arrays and objects, the typed value as well.
 */
package com.meldavo.nativenetworking.json;

import com.meldavo.logging.LoggingUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class JSONValueParser {
        public boolean isArray, isObject, isString;
        public String stringValue;
        public JSONArray arrayValue;
        public JSONObject objectValue;

        public JSONValueParser(JSONObject o, String key) {
            // A missing key makes get throw; the catch then leaves all flags false and all values
            // null.
            try {
                Object  obj = o.get(key);

                // determine the type of obj
                isArray  = (obj instanceof JSONArray);
                isString = (obj instanceof String);
                isObject = (obj instanceof JSONObject);

                stringValue = (obj.toString()==null)?"":obj.toString();
                LoggingUtils.logd("parsed object with value: " + stringValue + " isArray: " + isArray +", isString: " + isString + ", isObject:"+isObject);

                if (isArray) {
                    arrayValue = o.getJSONArray(key);
                } else if (isObject) {
                    objectValue = o.getJSONObject(key);
                }
            } catch (Exception e) {e.printStackTrace();}
        }
}
