/*
 * Builds a share payload from JSON. getString throws when a key is missing, so a missing title or
 * body yields null, and ShareMgr then starts nothing.
 */
package com.dream.platform.share;

import org.json.JSONObject;

public class ShareObject {

    public String title;
    public String body;

    public static ShareObject fromJSON(JSONObject jsonObject) {
        try {
            ShareObject shareObject = new ShareObject();
            shareObject.title = jsonObject.getString("title");
            shareObject.body = jsonObject.getString("body");
            return shareObject;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }
}
