package com.torvizo.wkremote.client.DBEntityClass;

import com.orm.SugarRecord;

/**
 * Stored push message of the message center. action is "NO" while unread and "yes" once read;
 * extra is JSON with "key" and "value" saying what a tap opens.
 */
public class PushMessage extends SugarRecord<PushMessage>
{
    public String title;
    public String content;
    public String extra;
    public String action;
    public long date;

    /**
     * Bus event: whether the drawer button shows its red point for something new in the drawer.
     */
    public static final class RedPointEvent {
        public boolean showRedPoint;

        public RedPointEvent(boolean showRedPoint) {
            this.showRedPoint = showRedPoint;
        }
    }
}
