/*
 * A serializable holder for one ringtone entry: a name, a URL, an integer and two flags, all set
 * by the constructor and each read or replaced through its own getter and setter.
 */
package com.fenvelin.SelenaQuintanillaRingtones.Model;

import java.io.Serializable;

public class RingtoneModel implements Serializable {

    /**
     * These fields have package access, so classes in this package can read or write them without
     * the accessors.
     */
    String name,url;
    int raw;
    boolean isPlay,isOnline;

    public RingtoneModel(String name, String url, int raw, boolean isPlay, boolean isOnline) {
        this.name = name;
        this.url = url;
        this.raw = raw;
        this.isPlay = isPlay;
        this.isOnline = isOnline;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getRaw() {
        return raw;
    }

    public void setRaw(int raw) {
        this.raw = raw;
    }

    public boolean isPlay() {
        return isPlay;
    }

    /**
     * This writes the isPlay field, which isPlay() reads back.
     */
    public void setPlay(boolean play) {
        isPlay = play;
    }

    public boolean isOnline() {
        return isOnline;
    }

    public void setOnline(boolean online) {
        isOnline = online;
    }
}
