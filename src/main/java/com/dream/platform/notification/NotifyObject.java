/*
 * Carries one notification's settings and converts them from the JSON request, and to and from a
 * string that travels as an alarm extra. fromJSON builds it on the request side, and toStreamData
 * encodes it with Java serialization at scheduling time. fromStreamData decodes it when
 * NotifyService runs, so any field added here must stay serializable.
 */
package com.dream.platform.notification;

import android.app.Activity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.json.JSONObject;

public class NotifyObject implements Serializable {

    /**
     * Set by Platform after parsing rather than from JSON; notifyMsg uses it as the tap target.
     */
    public Class<? extends Activity> activityClass;

    public Integer type;

    public String title;
    public String subText;
    public String content;
    public String param;
    public Long time;
    public String icon;

    public static byte[] toBytes(NotifyObject notify) throws IOException {

        ByteArrayOutputStream bs = new ByteArrayOutputStream();
        ObjectOutputStream os = new ObjectOutputStream(bs);
        os.writeObject(notify);
        os.close();
        byte[] bytea = bs.toByteArray();
        bs.close();
        return bytea;
    }

    /**
     * ISO-8859-1 maps each byte 0 to 255 to exactly one char and back, so fromStreamData's
     * getBytes recovers the identical serialized bytes. UTF-8 would alter byte sequences that are
     * not valid text.
     */
    public static String toStreamData(NotifyObject notify) throws IOException {

        ByteArrayOutputStream bs = new ByteArrayOutputStream();
        ObjectOutputStream os = new ObjectOutputStream(bs);
        os.writeObject(notify);
        os.close();
        byte[] bytea = bs.toByteArray();
        String string = new String(bytea, "ISO-8859-1");
        bs.close();
        return string;
    }

    public static NotifyObject fromStreamData(String streamData) throws IOException, ClassNotFoundException {

        ByteArrayInputStream bs = new ByteArrayInputStream(streamData.getBytes("ISO-8859-1"));
        ObjectInputStream is = new ObjectInputStream(bs);
        NotifyObject nobj = (NotifyObject) is.readObject();
        is.close();
        bs.close();
        return nobj;
    }

    /**
     * Every field except subText is required; a missing or mistyped one makes this return null,
     * which Platform skips.
     */
    public static NotifyObject fromJSON(JSONObject jsonObject) {
        try {
            NotifyObject notifyObject = new NotifyObject();
            notifyObject.type = jsonObject.getInt("type");
            notifyObject.title = jsonObject.getString("title");
            notifyObject.content = jsonObject.getString("content");
            notifyObject.param = jsonObject.getString("param");
            notifyObject.time = jsonObject.getLong("time");
            notifyObject.icon = jsonObject.getString("icon");
            if (jsonObject.has("subText")) {
                notifyObject.subText = jsonObject.getString("subText");
            }
            return notifyObject;

        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }
}
