/*
 * Reads a holder's Layout by reflection; StringTable key 500037 names the field.
 */
package app.boot;

import android.text.Layout;

public class LayoutReader {

    public static Layout readLayout(Object holder) throws Exception {
        return (Layout) ReflectionUtil.getField(holder, StringTable.get(500037));
    }
}
