/*
 * Checks ZipPasswordTest's password zipping: zipOf builds a folder with a Korean-named subfolder
 * holding a UTF-8 text file plus an empty a.txt, and zips it into a Korean-named archive. The
 * first case unzips with the same object and expects both files back under stest; the second sets
 * a wrong password and expects an IOException and no non-empty extracted text file.
 */
package com.ralreto.zip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class InfoZipTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File zipOf(ZipPasswordTest zipper) throws IOException {
		File src = tmp.newFolder("stest");
		new File(src, "한글폴더").mkdir();
		Files.write(new File(src, "한글폴더/한글2.txt").toPath(), "안녕하세요? 반갑습니다.".getBytes("UTF-8"));
		// An empty file checks that a zero-length entry comes back with length 0.
		Files.write(new File(src, "a.txt").toPath(), new byte[0]);
		File zip = new File(tmp.getRoot(), "PWed한글.zip");
		zipper.createZipFile(src.getPath(), zip.getPath());
		return zip;
	}

	@Test
	public void zipWithPasswordIsReadBack() throws Exception {
		ZipPasswordTest zipper = new ZipPasswordTest();
		File zip = zipOf(zipper);
		File out = tmp.newFolder("out");
		zipper.unzip(out.getPath(), zip.getPath());
		assertEquals("안녕하세요? 반갑습니다.",
				new String(Files.readAllBytes(new File(out, "stest/한글폴더/한글2.txt").toPath()), "UTF-8"));
		assertEquals(0, new File(out, "stest/a.txt").length());
	}

	@Test
	public void wrongPasswordIsRefused() throws Exception {
		ZipPasswordTest zipper = new ZipPasswordTest();
		File zip = zipOf(zipper);
		File out = tmp.newFolder("out");
		zipper.password = "wrong";
		try {
			zipper.unzip(out.getPath(), zip.getPath());
			fail("a wrong password must be refused");
		} catch (IOException expected) {
		}
		assertFalse(new File(out, "stest/한글폴더/한글2.txt").exists() && new File(out, "stest/한글폴더/한글2.txt").length() > 0);
	}
}
