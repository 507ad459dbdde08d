/*
 * Checks the message bundle against the main sources and the radio list. Each literal key passed
 * to getString in a .java file under src/main/java/callanex must be in the bundle from Language.
 * ExchangeProtocolFactory must offer ten radios, with ten distinct display names.
 */
package callanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.Test;

import callanex.core.ExchangeProtocolFactory;

public class LanguageTest {

    /** Every key a getString("...") of the program asks for is in the bundle; the ten radio names differ. */
    @Test
    public void everyKeyAndTenDistinctRadioNames() throws Exception {
        ResourceBundle strings = Language.getResourceBundle();
        // Without a basedir property, the sources are looked for one directory above the working
        // directory.
        Path src = Paths.get(System.getProperty("basedir", ".."), "src/main/java/callanex");
        List<Path> files;
        try (Stream<Path> s = Files.walk(src)) {
            files = s.filter(f -> f.toString().endsWith(".java")).collect(Collectors.toList());
        }
        // Only a literal right after getString( is captured, so getString( "title" yields title;
        // keys built at run time are not checked.
        Pattern getString = Pattern.compile("getString\\(\\s*\"([^\"]+)\"");
        int asked = 0;
        for (Path f : files) {
            Matcher m = getString.matcher(Files.readString(f));
            while (m.find()) {
                asked++;
                assertTrue(f + ": " + m.group(1), strings.containsKey(m.group(1)));
            }
        }
        // Fails if the path or pattern matched almost nothing, which would otherwise let the loop
        // pass without checking anything.
        assertTrue(asked > 20);
        Map<String, String> radios = new ExchangeProtocolFactory().getAvailableRadios();
        assertEquals(10, radios.size());
        // A HashSet of the names drops duplicates, so two radios sharing a name make this 9.
        assertEquals(10, new HashSet<>(radios.values()).size());
    }
}
