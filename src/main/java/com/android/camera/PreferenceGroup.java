/*
 * Builds the camera's list settings once, in the constructor, by walking the camera_preferences
 * XML resource and wrapping each ListPreference tag's key, title, default and entry arrays with
 * the default SharedPreferences. Lookups and the list getter then work on that list in XML order.
 */
package com.android.camera;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.preference.PreferenceManager;

import com.neaststudios.procapture.full.R;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.List;

/**
 * The camera's settings, read from res/xml/camera_preferences.xml in their order there.
 */
public class PreferenceGroup {
    /**
     * Namespace of the android: attributes; looked up without it, key, title and the array ids
     * would come back null or 0.
     */
    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
    private final List<ListPreference> preferences = new ArrayList<ListPreference>();

    public PreferenceGroup(Context context) {
        Resources res = context.getResources();
        SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(context);
        XmlResourceParser parser = res.getXml(R.xml.camera_preferences);
        try {
            // Pulls parser events until the document ends; only ListPreference start tags are
            // used, and other tags and text are skipped.
            for (int type = parser.next(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
                if (type == XmlPullParser.START_TAG && "ListPreference".equals(parser.getName())) {
                    // getAttributeResourceValue gives 0 when the attribute is absent, so a
                    // preference without entries gets empty arrays instead of a failed resource
                    // lookup.
                    int entries = parser.getAttributeResourceValue(ANDROID_NS, "entries", 0);
                    int values = parser.getAttributeResourceValue(ANDROID_NS, "entryValues", 0);
                    preferences.add(new ListPreference(shared,
                            parser.getAttributeValue(ANDROID_NS, "key"),
                            parser.getAttributeValue(ANDROID_NS, "title"),
                            parser.getAttributeValue(ANDROID_NS, "defaultValue"),
                            entries == 0 ? new CharSequence[0] : res.getTextArray(entries),
                            values == 0 ? new CharSequence[0] : res.getTextArray(values)));
                }
            }
        } catch (Exception e) {
            // Any parse or resource failure is rethrown unchecked, so construction fails and no
            // group with a partial list is returned.
            throw new IllegalStateException("Cannot read the camera preferences", e);
        } finally {
            // Closes the parser whether parsing succeeded or threw.
            parser.close();
        }
    }

    /**
     * null for a key that the group does not hold.
     */
    public ListPreference findPreference(String key) {
        for (ListPreference pref : preferences) {
            // The first match wins, so with duplicate keys the earlier one in the XML is returned.
            if (pref.getKey().equals(key)) {
                return pref;
            }
        }
        return null;
    }

    public List<ListPreference> getPreferences() {
        // Returns the live list, not a copy, so changes a caller makes to it change the group.
        return preferences;
    }
}
