package com.umeng.message.a;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Umeng push SDK's message (UMessage; not served): its title and text and the
 * extra key-value pairs that the app reads.
 */
public class a_2 {
    public String title;
    public String text;
    /** The message's extra fields. */
    public Map<String, String> s = new HashMap<String, String>();
}
