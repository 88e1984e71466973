/*
 * Bundles a list of icon settings with a timestamp; the constructor stores both references as
 * passed.
 */
package com.melrevo.mibody.DataStore.UserData;

import com.melrevo.mibody.AppSettings.IconSettings;

import java.util.List;

import org.joda.time.DateTime;

public class IconsResponseWrapper {

    public List<IconSettings> iconsList;
    public DateTime iconsTimestamp;

    public IconsResponseWrapper(List<IconSettings> list, DateTime timestamp) {
        iconsList = list;
        iconsTimestamp = timestamp;
    }
}
