package oz.framework.db;

import java.io.FileReader;
import java.io.FileWriter;
import java.io.InputStreamReader;

public class Auth {

	private static final int ENCODE_XORMASK = 92;

	private static final char ENCODE_DELIMETER = 0x02;

	private static final char ENCODE_CHAR_OFFSET1 = 'D';

	private static final char ENCODE_CHAR_OFFSET2 = 'a';

	private static final char ENCODE_CHAR_OFFSET3 = 'e';

	private static final char ENCODE_CHAR_OFFSET4 = '1';

	private static final char ENCODE_CHAR_OFFSET5 = '9';

// ----------------------------------------------------------------- //
// Methods 
// ----------------------------------------------------------------- //
/**
 * Builds "prefix.postfix_encrypted=" followed by the encoded "prefix\u0002src".
 * Each byte is XORed with a position-dependent mask and written as two letters.
 */
	public static String enc(String prefix, String postfix, String src) {
		StringBuffer sb = new StringBuffer();
		if (prefix != null && postfix != null && src != null) {
			sb.append(prefix + "." + postfix + "_encrypted" + "=");
			byte[] sBuf = (prefix + ENCODE_DELIMETER + src).getBytes();
			for (int is = 0; is < sBuf.length; is++) {
				int k = sBuf[is] ^ (ENCODE_XORMASK + is);
				sb.append((char) (ENCODE_CHAR_OFFSET1 + (k & 0xF)));
				sb.append((char) (ENCODE_CHAR_OFFSET2 + ((k >> 4) & 0xF)));
			}
		}

		return sb.toString();
	}

/**
 * Decodes a value made by enc (without its property prefix) into {prefix, src}.
 */
	public static String[] denc(String value) {

		if (value != null && value.length() > 0) {
			char[] chBuf = value.toCharArray();
			byte[] byBuf = new byte[(chBuf.length / 2)];
			int j = 0;
			for (int i = 0; i < byBuf.length; i++) {
				// low nibble from the first letter, high nibble from the second
				byBuf[i] = (byte) ((((
					 (chBuf[j++] - ENCODE_CHAR_OFFSET1)
					| ((chBuf[j++] - ENCODE_CHAR_OFFSET2) << 4))
					^ (ENCODE_XORMASK + i))));
			}
			String decVal = new String(byBuf);
			int index = decVal.indexOf(ENCODE_DELIMETER);
			String prefix = (index < 0 ? "" : decVal.substring(0, index));
			String postfix = (index < 0 ? "" : decVal.substring(index + 1));
			String[] userinfo  = {prefix, postfix};
			
			return userinfo;
		}
		return null;
	}

	public static String encode(String src) {
		StringBuffer sb = new StringBuffer();
		byte[] sBuf = (src).getBytes();
		for (int is = 0; is < sBuf.length; is++) {
			int k = sBuf[is] ^ (ENCODE_XORMASK + is);
			sb.append((char) (ENCODE_CHAR_OFFSET1 + (k & 0xF)));
			sb.append((char) (ENCODE_CHAR_OFFSET2 + ((k >> 4) & 0xF)));
		}

		return sb.toString();
	}

	public static String decode(String value) {

		if (value != null && value.length() > 0) {
			char[] chBuf = value.toCharArray();
			byte[] byBuf = new byte[(chBuf.length / 2)];
			int j = 0;
			for (int i = 0; i < byBuf.length; i++) {
				// low nibble from the first letter, high nibble from the second
				byBuf[i] = (byte) ((((
					 (chBuf[j++] - ENCODE_CHAR_OFFSET1)
					| ((chBuf[j++] - ENCODE_CHAR_OFFSET2) << 4))
					^ (ENCODE_XORMASK + i))));
			}

			return new String(byBuf);
		}
		
		return "";
	}

public static void main(String[] args) {
	if (args.length == 3) {
		System.out.println("encrypt property '" + args[0] + "." + args[1] + "' has value '" + args[2] + "'");
		System.out.println("-> encrypted value : \n" + Auth.enc(args[0], args[1], args[2]));
	} else if (args.length == 4) {
		try {
			InputStreamReader in = new FileReader(args[3]);
			int maxSize = 1024 * 1024;
			char[] buf = new char[maxSize];
			int size = in.read(buf, 0, maxSize);
			in.close();
			String org = new String(buf, 0, size);

			String ep = args[0] + "." + args[1];
			int start = org.indexOf(ep);
			if (start == -1) {
				System.out.println("can't find property '" + ep + "' in '" + args[3] + "'");
			} else {
				int end = org.indexOf("\r", start);
				if (end == -1) end = org.indexOf("\n", start);
				if (end == -1) end = org.length();

				String pre = org.substring(0, start);
				String newStart = pre + Auth.enc(args[0], args[1], args[2]);
				String newEnd = org.substring(end);
				String newOrg = newStart + newEnd;

				FileWriter out = new FileWriter(args[3]);
				out.write(newOrg);
				out.close();

				System.out.println("encrypt property '" + args[0] + "." + args[1] + "' has value '" + args[2] + "'");
				System.out.println("-> encrypted value : \n" + Auth.enc(args[0], args[1], args[2]));
				System.out.println("replace success : " + args[3]);
				System.out.println("####" + args[3] + "############################\r");
				System.out.println(newOrg);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	} else {
		System.out.println("\nusages: ozencrypted.bat <db_alias_name> <property_name> <property_value> [<file_path>] \n        ozencrypted.bat <sap_alias_name> <property_name> <property_value> \n\n ex1) ozencrypted.bat oracle1 password tiger\n\n      copy the outputed encrypted string to \n\n           oracle1.password_encrypted=<encrypted_password>\n\n      in db.properties\n\n ex2) ozencrypted.bat oracle1 password tiger /usr/local/OZServer/conf/db.properties \n\n      automatically encripts given property \"oracle1.password\" in given file. \n\n      CAUTION> the given file must have the property before encripting.\n\n ex1) ozencrypted.bat sap password 111111\n\n      copy the outputed encrypted string to \n\n           sap.password_encrypted=<encrypted_password>\n\n      in sap.properties\n");
	}

}
}
