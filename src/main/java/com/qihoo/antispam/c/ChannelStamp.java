package com.qihoo.antispam.c;

public class ChannelStamp {

    /**
     * The stamp sent with each report: the time it goes out, in milliseconds.
     */
    public static String get() {
        return String.valueOf(System.currentTimeMillis());
    }
}
