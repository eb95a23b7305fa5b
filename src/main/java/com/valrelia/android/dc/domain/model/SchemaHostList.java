/*
 * Keeps two ordered lists of server bases and returns the first entry or a copy of whichever list
 * the toggle selects; a host that worked can be moved to the front. Every public method locks the
 * instance, so parsing, reordering and reading never interleave.
 */
package com.valrelia.android.dc.domain.model;

import android.net.Uri;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The ordered "scheme://host" bases of the data-collection server: an http and an https list,
 * and a toggle choosing the https one. The list starts from the setting "dc.hosts" (a system
 * property, comma separated); the config request replaces it.
 */
public class SchemaHostList {

    private final ArrayList<String> httpList = new ArrayList<String>();
    private final ArrayList<String> httpsList = new ArrayList<String>();
    private int httpsToggle;

    public SchemaHostList() {
        // With the property unset, the default "" parses to no entries, so bestSchemaHost returns
        // "" until a list is set.
        setHttpList(System.getProperty("dc.hosts", ""));
    }

    /**
     * Takes comma separated text, or a JSON array as text.
     */
    public synchronized void setHttpList(String list) {
        parse(list, httpList);
    }

    public synchronized void setHttpsList(String list) {
        parse(list, httpsList);
    }

    /**
     * 1 uses the https list.
     */
    public synchronized void setHttpsToggle(int toggle) {
        // Any value other than 1, including 0 or 2, selects the http list.
        httpsToggle = toggle;
    }

    /**
     * The first entry of the list in use, or "" when it is empty.
     */
    public synchronized String bestSchemaHost() {
        ArrayList<String> list = active();
        return list.isEmpty() ? "" : list.get(0);
    }

    /**
     * A copy of the list in use, which later sorting leaves unchanged.
     */
    public synchronized ArrayList<String> getSchemaHostList() {
        return new ArrayList<String>(active());
    }

    /**
     * Moves the entry with this scheme and host to the front, so it is tried first next time.
     */
    public synchronized void sortSchemaHosts(String scheme, String host) {
        for (ArrayList<String> list : Arrays.asList(httpList, httpsList)) {
            // Starts at 1 because the entry at 0 is already first. Only the first match moves: in
            // [A, B, C] a match on C gives [C, A, B]. Each list is reordered on its own.
            for (int i = 1; i < list.size(); i++) {
                Uri uri = Uri.parse(list.get(i));
                if (scheme.equalsIgnoreCase(uri.getScheme()) && host.equalsIgnoreCase(uri.getHost())) {
                    list.add(0, list.remove(i));
                    break;
                }
            }
        }
    }

    private ArrayList<String> active() {
        return httpsToggle == 1 ? httpsList : httpList;
    }

    private static void parse(String text, ArrayList<String> into) {
        into.clear();
        // drops JSON brackets, quotes, escapes and blanks, and a trailing '/'
        for (String entry : text.replaceAll("[\\[\\]\"\\\\\\s]", "").split(",")) {
            if (entry.endsWith("/")) {
                entry = entry.substring(0, entry.length() - 1);
            }
            if (entry.length() > 0) {
                into.add(entry);
            }
        }
    }
}
