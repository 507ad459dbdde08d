package cnt.forcom.utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Copies a native library out of the class path into a file, so it can be loaded by path.
 */
public class LibraryExtractor {

	private static final Logger logger = Logger.getLogger("Main");
	public static final String LIBRARY_PATH = System.getProperty("java.io.tmpdir") + File.separator + "forcom-lib";

	/**
	 * Writes the resource to target (a null loader means this class's loader). Gives the written
	 * file, or null when the resource is absent or cannot be written.
	 */
	public static File extract(ClassLoader loader, String resource, String target) {
		if (loader == null) {
			loader = LibraryExtractor.class.getClassLoader();
		}
		try (InputStream in = loader.getResourceAsStream(resource)) {
			if (in == null) {
				return null;
			}
			File file = new File(target).getAbsoluteFile();
			file.getParentFile().mkdirs();
			Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
			return file;
		} catch (IOException e) {
			logger.log(Level.WARNING, "Can''t extract {0}: {1}", new Object[]{resource, e.getMessage()});
			return null;
		}
	}
}
