/*
 * Thin static wrapper over one LocaleManager, built once from the resources/logisim bundle, that
 * returns localized text either at once or as a lazy StringGetter.
 */
package fr.tortenix.ese1010;

import com.cburch.logisim.util.LocaleManager;
import com.cburch.logisim.util.StringGetter;

public class Strings {

    private static LocaleManager source = new LocaleManager(
            "resources/logisim", "std");

    public static String get(String key) {
        return source.get(key);
    }

    public static StringGetter getter(String key) {
        return source.getter(key);
    }

}
