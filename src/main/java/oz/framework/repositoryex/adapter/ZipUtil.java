/*
 * Handles single-entry ZIP archives for repository content. writeZipFile deflates a stream into
 * one entry of a file on disk and stamps the file's modification time; compressStream does the
 * same in memory. decompressStream and decompressFile return the bytes of an archive's first entry
 * as an in-memory stream. Each method closes the stream it reads from when it succeeds, and IO
 * failures are raised as OZRepositoryException.
 */
package oz.framework.repositoryex.adapter;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import oz.framework.repositoryex.OZRepositoryException;
import oz.util.StreamUtils;

public class ZipUtil {
	public static void writeZipFile(InputStream in, String fileName, String entryName, boolean deleteExist, long lastModified) throws OZRepositoryException {
		File file = new File(fileName);
		ZipOutputStream out = null;
		BufferedOutputStream os;
		// The parent directories are created first, so fileName must have a parent part; in both
		// branches below the file is opened to overwrite, not to append.
		file.getParentFile().mkdirs();
		try {
			if (deleteExist) {
				if( file.exists() ) file.delete();
				os = new BufferedOutputStream(new FileOutputStream(file.getAbsolutePath(),false));
				out = new ZipOutputStream(os);
			}else {
				out = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(file)));
			}
			ZipEntry e = new ZipEntry(entryName);
			e.setMethod(ZipEntry.DEFLATED);
			out.putNextEntry(e);
			byte[] buff = new byte[1024];
			int count;
			// read returns -1 only at the end of input, so a read of zero bytes just writes
			// nothing and loops again.
			while ((count = in.read(buff)) >= 0) {
				out.write(buff, 0, count);
			}
			out.closeEntry();
		} catch (FileNotFoundException fne) {
			throw new OZRepositoryException("Error occured during compressing file : " + fne.getMessage());
		} catch (IOException ce) {
			throw new OZRepositoryException("Error occured during compressing file : " + ce.getMessage());
		} finally {
			// Closing writes the ZIP central directory; a close error is held until the input is
			// closed and the timestamp is set, and only then reported.
			IOException closeError = null;
			try {
				if (out != null) {
					out.flush();
					out.close();
				}
			} catch (IOException e1) { closeError = e1; }
			try {
				in.close();
			} catch (IOException e1) { }
			if ( file.exists() ) {
				// Set after close so that the final writes do not change the stamp;
				// File.setLastModified rejects a negative time with IllegalArgumentException.
				file.setLastModified(lastModified);
			}
			if (closeError != null) {
				throw new OZRepositoryException("Error occured during compressing file : " + closeError.getMessage());
			}
		}
	}

	public static InputStream compressStream(InputStream in, String entryName) throws OZRepositoryException {
		ZipOutputStream zipout = null;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			zipout = new ZipOutputStream(new BufferedOutputStream(bos));
			ZipEntry e = new ZipEntry(entryName);
			e.setMethod(ZipEntry.DEFLATED);
			zipout.putNextEntry(e);
			byte[] buff = new byte[1024];
			int count;
			while ((count = in.read(buff)) >= 0) {
				zipout.write(buff, 0, count);
			}
			zipout.closeEntry();
		} catch (FileNotFoundException fne) {
			throw new OZRepositoryException("Error occured during compressing file : " + fne.getMessage());
		} catch (IOException ce) {
			throw new OZRepositoryException("Error occured during compressing file : " + ce.getMessage());
		} finally {
			try {
				if (zipout != null) {
					zipout.flush();
					zipout.close();
				}
				in.close();
			} catch (IOException e) { }
		}
		// toByteArray runs after close, so the buffered bytes and the central directory are in the
		// array; the whole archive is held in memory.
		return new ByteArrayInputStream(bos.toByteArray());
	}

	public static InputStream decompressStream(InputStream in) throws OZRepositoryException {
		try {
			ZipInputStream zipin = new ZipInputStream(in);
			// Only the first entry is read; any later entries are ignored.
			zipin.getNextEntry();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			StreamUtils.copy(zipin,bos);
			zipin.closeEntry();
	        zipin.close();
	        bos.flush();
	        bos.close();
	        in.close();
	        return new ByteArrayInputStream(bos.toByteArray());
		} catch (Exception e) {
			throw new OZRepositoryException("Error occurred during decompressing item; " + e.getMessage());
		}
	}

	public static InputStream decompressFile(String fileName) throws OZRepositoryException {
		try {
			FileInputStream fin = new FileInputStream(fileName);
			ZipInputStream zipin = new ZipInputStream(fin);
			zipin.getNextEntry();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			StreamUtils.copy(zipin,bos);
			zipin.closeEntry();
	        zipin.close();
	        bos.flush();
	        bos.close();
	        return new ByteArrayInputStream(bos.toByteArray());
		} catch (Exception e) {
			throw new OZRepositoryException("Error occurred during decompressing item; " + e.getMessage());
		}
	}

}
