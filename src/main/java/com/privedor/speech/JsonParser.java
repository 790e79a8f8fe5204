/*
 * Turns dictation-result JSON into plain text by joining the chosen words.
 */
package com.privedor.speech;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 语音听写结果的解析
 */
public class JsonParser {

    /**
     * 听写结果{"sn":1,"ls":true,"ws":[{"cw":[{"w":"词"}]},...]}：依次取每个ws的第一个候选词cw[0].w拼接
     */
    public static String parseIatResult(String json) {
        StringBuilder ret = new StringBuilder();
        try {
            JSONArray words = new JSONObject(json).getJSONArray("ws");
            for (int i = 0; i < words.length(); i++) {
                JSONArray items = words.getJSONObject(i).getJSONArray("cw");
                // Only the first candidate of each segment is used; for example, ws
                // [{cw:[{w:"a"}]},{cw:[{w:"b"}]}] gives "ab".
                ret.append(items.getJSONObject(0).getString("w"));
            }
        } catch (Exception e) {
            // On malformed input, the words appended before the failure are still returned; a
            // string that cannot be parsed at all yields "".
            e.printStackTrace();
        }
        return ret.toString();
    }
}
