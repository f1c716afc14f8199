/*
 * Defines an item type whose getItems always returns an empty array.
 */
package com.quadevik.tiktok;

/**
 * A ringtone row's item. The adapter counts and binds its rows from Ringlist.rawRingtones, so no
 * item holds data.
 */
public class RingtoneItem {

    public static RingtoneItem[] getItems() {
        return new RingtoneItem[0];
    }
}
