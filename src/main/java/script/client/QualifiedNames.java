package script.client;

/** QualifiedNames parsenode: holds the parts of a qualified name. */

public class QualifiedNames extends ParseNode {
  String prefix;
  String name;
  String suffix;
  String tail;
  boolean matched;
  int count;

  public QualifiedNames(ScriptParser p, int i) {
    super(p, i);
  }

  /**
   * Splits a qualified tag name at the first dot beyond the first
   * character. For example "tr.td.(tag)" will be split into "tr" and "td.(tag)".
   * The name container in position 1 is guaranteed to be non-null.
   *
   * @return String[2] where position 0 contains the prefix (or null), and position 1 contains the rest
   *
   */
  public static String[] splitQualifiedName(String qualifiedName) {
    String[] splitTags = new String[2];
    // Searching from index 1 means ".a.b" splits into ".a" and "b".
    int splitIndex = qualifiedName.indexOf(".", 1);
    /* The search starts at index 1, so a leading dot is never a split point */
    if (splitIndex > 0) {
       /* must be greater than 0 */
       splitTags[0] = qualifiedName.substring(0, splitIndex);
       // The dot itself is dropped, so "tr.td" gives "tr" and "td"; a trailing dot gives an empty
       // rest.
       splitTags[1] = qualifiedName.substring(splitIndex + 1,
                                              qualifiedName.length());
    }
    else {
       /* otherwise, there is no prefix */
       splitTags[0] = null;
       // Position 1 is null only if the input is null, and a null input already throws from
       // indexOf.
       splitTags[1] = qualifiedName;
    }
    return splitTags;
  }

  /**
   * Checks whether the concatenation of prefix, name and suffix equals
   * any of the given tags. Null parts are treated as empty strings.
   *
   * @param tags collection of tag patterns (null means all tags)
   * @param prefix qualified tag prefix
   * @param name qualified tag name
   * @param suffix qualified tag suffix
   * @return true if the qualified tag matches the any of the given tags
   *
   */
  static boolean matchesAny(String[] tags, String prefix, String name, String suffix) {
    /* Null as the pattern matches all tags */
    if (tags == null) {
      return true;
    }

    // Each null part becomes "" so the concatenation never contains the text "null".
    if (prefix == null) {
      prefix = "";
    }

    if (name == null) {
      name = "";
    }

    if (suffix == null) {
      suffix = "";
    }

    // The parts are joined with no separator, so prefix "tr." and name "td" give "tr.td".
    String fullName = prefix + name + suffix;

    boolean result = false;

    // An empty tags array matches nothing, while a null array matches everything.
    for (int i = 0; i < tags.length; i++) {
      // The comparison is exact and case-sensitive, and a null element in tags throws.
      boolean match = tags[i].equals(fullName);

      if (match) {
        result = true;
        break;
      }
    }

    return result;
  }

}
