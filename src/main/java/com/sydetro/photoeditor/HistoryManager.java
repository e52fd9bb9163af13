/*
 * Gives access to native edit history: item count, current index, fetching items, reverting to
 * one, and clearing.
 */
package com.sydetro.photoeditor;

import android.graphics.Bitmap;

public class HistoryManager {

    public native static void revertToHistoryItem(int index);

    /**
     * One history entry with its index, label text and thumbnail bitmap.
     */
    public static class HistoryItem{
        public HistoryItem(int index, final String text, Bitmap bitmap){
            this.index = index;
            this.text = text;
            this.thumb = bitmap;
        }

        public final int index;
        public final String text;
        public final Bitmap thumb;
    }

    public native static int getHistoryItemsCount();

    public native static HistoryItem getHistoryItem(int index);

    public native static int getCurrentHistoryItemIndex();

    public native static void cleanHistory();
}
