/*
 * Holds one Market built from a Play Store web link prefix and a market-scheme prefix.
 */
package com.sydetro.photoeditor.commerce;

public class EMarkets {
    public static final Market GOOGLE = new Market("https://play.google.com/store/apps/details?id=", "market://details?id=");
}
