package com.teltario.aihome.util;

import android.net.Uri;

public class UrlUtils {

    /**
     * A web search for the query: the global search engine, or the one reachable in China when
     * isGlobalZone is false.
     */
    public static String getSearchUrl(String query, boolean isGlobalZone) {
        if (isGlobalZone) {
            return "https://www.google.com/search?q=" + Uri.encode(query);
        }
        return "https://www.baidu.com/s?wd=" + Uri.encode(query);
    }
}
