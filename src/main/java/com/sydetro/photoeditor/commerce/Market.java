/*
 * Keeps one process-wide Market in a static field; set must run once, with a non-null value,
 * before getTarget, and these checks apply only when assertions are enabled.
 */
package com.sydetro.photoeditor.commerce;

public class Market {
    private static Market TARGET;

    public final String HTTP;
    public final String URL;

    Market() {
        this(null, null);
    }

    Market(final String http, final String url) {
        HTTP = http;
        URL = url;
    }

    public static void set(final Market market) {
        assert TARGET == null && market != null;
        Market.TARGET = market;
    }

    public static Market getTarget() {
        assert TARGET != null;
        return TARGET;
    }
}
