package callanex;

import java.util.ResourceBundle;

/**
 * The program's strings: callanex/strings.properties, read as UTF-8.
 */
public class Language {

    public static ResourceBundle getResourceBundle() {
        return ResourceBundle.getBundle("callanex.strings");
    }
}
