/*
 * Extracts a class-path resource to a file and checks the returned file and its bytes. For a
 * resource that does not exist, extract must give null.
 */
package cnt.forcom.utils;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.*;

public class LibraryExtractorTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void extractsAResourceAndGivesNullForAnAbsentOne() throws Exception {
		// The extractor's own class file is sure to be on the class path.
		String resource = "cnt/forcom/utils/LibraryExtractor.class";
		// The lib folder does not exist yet, so extract has to make it.
		File target = new File(tmp.getRoot(), "lib/extracted.bin");
		File f = LibraryExtractor.extract(null, resource, target.getPath());
		assertEquals(target.getAbsoluteFile(), f);
		try (InputStream in = getClass().getClassLoader().getResourceAsStream(resource)) {
			assertArrayEquals(in.readAllBytes(), Files.readAllBytes(f.toPath()));
		}
		// An absent resource gives null, not an exception.
		assertNull(LibraryExtractor.extract(null, "no/such/library.dll", new File(tmp.getRoot(), "x.dll").getPath()));
	}
}
