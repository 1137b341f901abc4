/*
 * Treats null and a list of size zero alike as empty.
 */
package me.myfont.fontsdk.util;

import java.util.List;

public class ListUtil {
    public static final boolean isListEmpty(List list) {
        return list == null || list.size() <= 0;
    }
}
