package oz.framework.repositoryex.adapter;

import java.security.MessageDigest;
import java.util.Base64;

import oz.framework.repositoryex.OZRepositoryException;

/**
 * One-way encoding of repository passwords: the stored form is compared, never decoded. The
 * result is the Base64 text of the SHA-1 digest of the password's UTF-8 bytes, 28 characters, so
 * it fits the 31-character passwd column of oz_user.
 */
public class CryptoHelper {

	public String encrypt(String password) throws OZRepositoryException {
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA-1");
			// A null password is hashed as "", so null and "" store the same value.
			return Base64.getEncoder().encodeToString(digest.digest((password == null ? "" : password).getBytes("UTF-8")));
		} catch (Exception e) {
			// Any exception, from the digest or the charset, is reported as this code with its
			// message.
			throw new OZRepositoryException(10605012, "Fail to encode password: " + e.getMessage());
		}
	}
}
