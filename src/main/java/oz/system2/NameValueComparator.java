/*
 * Orders NameValue objects by name, case-sensitively; any pair where either object is not a
 * NameValue compares as equal.
 */
package oz.system2;

import java.util.Comparator;

public class NameValueComparator
  implements Comparator
{
  public int compare(Object o1, Object o2)
  {
    if ((o1 instanceof NameValue)) {
      if ((o2 instanceof NameValue)) {
        NameValue nv1 = (NameValue)o1;
        NameValue nv2 = (NameValue)o2;
        return nv1.name.compareTo(nv2.name);
      }
      return 0;
    }

    return 0;
  }
}
