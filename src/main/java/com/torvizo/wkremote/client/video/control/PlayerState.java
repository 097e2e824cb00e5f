/*
 * A plain holder with public mutable fields and no logic; every int starts at 0 and every String
 * at null until the code that fills it sets it.
 */
package com.torvizo.wkremote.client.video.control;

/**
 * The TV player's state as the heartbeat (StatusCallback) and the progress sync (SyncCallback)
 * report it; posted on the event bus, and an empty one when nothing plays.
 */
public final class PlayerState {
    public int status;
    public int canPlayControl;
    public int playStatus;
    public String pid;
    public String sid;
    public String episode;
    public String episodeTitle;
    public String episodeCount;
    public String contentType;
    public String title;
    public int volume;
    public int playTime;
    public int totalTime;
    public int definition;
}
