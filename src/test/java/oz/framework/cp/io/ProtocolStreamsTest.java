package oz.framework.cp.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPOutputStream;

import org.junit.Test;

import oz.util.OZAttributeList;

public class ProtocolStreamsTest {

	@Test
	public void environmentAndAttributesComeBackAsWritten() throws Exception {
		Environment env = new Environment();
		env.setUser("관리자");
		env.setPasswd(null);
		env.setSessionID(42);
		env.setViewerType(512);
		OZAttributeList attrs = new OZAttributeList();
		attrs.put("n", "그룹 1");
		attrs.put("g", "7");

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		OZDataOutputStream out = new OZDataOutputStream(bytes);
		env.write(out);
		attrs.write(out);
		out.writeUTF2("x".repeat(70000));
		out.flush();

		OZDataInputStream in = new OZDataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
		Environment read = new Environment();
		read.read(in);
		OZAttributeList readAttrs = new OZAttributeList();
		readAttrs.read(in);
		assertEquals("관리자", read.getUser());
		assertNull(read.getPasswd());
		assertEquals(42, read.getSessionID());
		assertEquals(512, read.getViewerType());
		assertEquals("그룹 1", readAttrs.get("n"));
		assertEquals("7", readAttrs.get("g"));
		assertEquals(70000, in.readUTF2().length());
		assertEquals(-1, in.read());
	}

	@Test
	public void decryptingReadsWhatEncryptingWrote() throws Exception {
		byte[] key = "0123456789abcdef".getBytes();
		byte[] plain = "the same text, twice: the same text".getBytes();
		ByteArrayOutputStream cipher = new ByteArrayOutputStream();
		EncryptingOutputStream enc = new EncryptingOutputStream(cipher, key);
		enc.write(plain, 0, 10);
		enc.write(plain[10]);
		enc.write(plain, 11, plain.length - 11);

		DecryptingInputStream dec = new DecryptingInputStream(new ByteArrayInputStream(cipher.toByteArray()), key);
		byte[] back = new byte[plain.length];
		back[0] = (byte) dec.read();
		assertEquals(plain.length - 1, dec.read(back, 1, plain.length - 1));
		assertEquals(new String(plain), new String(back));

		String hex = EncryptingOutputStream.encryptToHex(key, "secret password");
		assertEquals("secret password", DecryptingInputStream.decrypt(key, hex));
	}

	@Test
	public void compressedBlocksAreReadFromAStreamThatHandsOverFewBytesAtATime() throws Exception {
		ByteArrayOutputStream framed = new ByteArrayOutputStream();
		for (String text : new String[] {"first block of rows", "second block"}) {
			ByteArrayOutputStream gz = new ByteArrayOutputStream();
			GZIPOutputStream z = new GZIPOutputStream(gz);
			z.write(text.getBytes());
			z.close();
			int n = gz.size();
			framed.write(new byte[] {(byte) n, (byte) (n >> 8), (byte) (n >> 16), (byte) (n >> 24)});
			gz.writeTo(framed);
		}
		framed.write(new byte[] {-1, -1, -1, -1});
		// as a socket may do, the stream gives at most three bytes a call
		InputStream socket = new FilterInputStream(new ByteArrayInputStream(framed.toByteArray())) {
			public int read(byte[] b, int off, int len) throws IOException {
				return super.read(b, off, Math.min(len, 3));
			}
		};
		OZDataInputStream in = new OZDataInputStream(new CompressedBlockInputStream(socket));
		byte[] back = new byte[31];
		in.readFully(back);
		assertEquals("first block of rowssecond block", new String(back));
	}
}
