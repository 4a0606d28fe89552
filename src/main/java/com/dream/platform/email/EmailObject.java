/*
 * Holds the title, body and recipient of an email request parsed from JSON for EmailMgr.send.
 */
package com.dream.platform.email;

import org.json.JSONObject;

public class EmailObject {

    public String title;
    public String body;
    public String to;

    /**
     * All three keys are required; if any is missing, the exception is printed and null is
     * returned.
     */
    public static EmailObject fromJSON(JSONObject jsonObject) {
        try {
            EmailObject emailObject = new EmailObject();
            emailObject.title = jsonObject.getString("title");
            emailObject.body = jsonObject.getString("body");
            emailObject.to = jsonObject.getString("to");
            return emailObject;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }
}
