package oz.lang;

/**
 * Tells whether the client runs on Mac OS, whose paths OZInformation sets apart.
 */
public class PlatformCheck {

	public static boolean matches() {
		// The empty default makes an unset os.name count as not Mac instead of failing on null.
		return System.getProperty("os.name", "").startsWith("Mac");
	}
}
