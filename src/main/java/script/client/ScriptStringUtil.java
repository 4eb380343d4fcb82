package script.client;

/**
 * These functions perform string operations.
 */
public class ScriptStringUtil extends ParseNode {

  public ScriptStringUtil(ScriptParser pr, int i) {
     super(pr, i);
  }
                                          
  /**
   * Returns the index of the pattern in the 'a' character array
   * starting from the 'from' position, or -1 if it is not found.
   *
   * @param a    Source character array.
   * @param pat  Pattern to search.
   * @param from Place to start.
   */
  static int indexOfChars(char[] a, char[] pat, int from) {
     // Naive scan: a mismatch moves the start by one, so the worst case is length(a) times
     // length(pat).
     while (from <= a.length - pat.length) {
        int j = 0;
        // Check if we have a match at this position
        for (; j < pat.length; j++)
           if (a[j + from] != pat[j]) {
              from++;
              break;
           }
        // If a match is found returns
        if (j == pat.length)
           return from;
     }
     return -1;
  }
  
  /**
   * Replaces all matches of the pattern with a string.
   */
  public static String replace(String str, String pat, String replaceStr) {
     // An empty pattern would match everywhere and never advance, so the input is returned
     // unchanged.
     if (pat.length() == 0)
        return str;
     
     char[] string = str.toCharArray();
     
     StringBuffer result = new StringBuffer();
     int p = 0;
     int q;
     
     char[] pat2 = pat.toCharArray();
     while ((q = indexOfChars(string, pat2, p)) >= 0) {
        result.append(new String(string, p, q - p));
        result.append(replaceStr);
        // Matches do not overlap: replacing "aa" in "aaa" yields one replacement, with the last
        // 'a' kept.
        p = q + pat2.length;
     }
     
     result.append(new String(string, p, string.length - p));
     return new String(result.toString());
	}
}
