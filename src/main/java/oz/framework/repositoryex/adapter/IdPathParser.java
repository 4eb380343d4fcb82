package oz.framework.repositoryex.adapter;

/**
 * Turns the full path of a new repository entry into the row ids it may take, in the order they
 * are tried (RdbRepository.findMissingId takes the first one not in use). The first candidate is
 * the path's hash code; on collision the probe moves on by 1, 2, 4, ... as OZCompatiblizer does.
 * Ids are kept positive, so item directories never get negative names, and the ids the
 * repository reserves for its root (0) and its built-in users (1048576 to 1048578) are skipped.
 */
public class IdPathParser {

	static final int CANDIDATES = 16;

	public static int[] parse(String path) {
		int[] ids = new int[CANDIDATES];
		int id = path.hashCode();
		int step = 1;
		for (int i = 0; i < CANDIDATES; ) {
			// Masking the sign bit keeps ids non-negative: a hash of -5 gives 2147483643.
			int candidate = id & Integer.MAX_VALUE;
			// Rejected values take no slot, so all 16 entries are usable ids.
			if (candidate != 0 && (candidate < 1048576 || candidate > 1048578)) {
				ids[i++] = candidate;
			}
			// Offsets from the hash run 0, 1, 3, 7, 15, ...; int overflow wraps and is masked on
			// the next pass.
			id += step;
			step *= 2;
		}
		return ids;
	}
}
