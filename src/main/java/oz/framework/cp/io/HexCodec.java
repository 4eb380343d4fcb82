package oz.framework.cp.io;

class HexCodec {

	/**
	 * The value of one hexadecimal digit, either case; -1 for any other character.
	 */
	static int digitValue(byte digit) {
		// A byte cast to char never reaches the non-ASCII digits that Character.digit also
		// accepts.
		return Character.digit((char) digit, 16);
	}
}
