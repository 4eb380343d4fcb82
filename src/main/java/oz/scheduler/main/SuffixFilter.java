/*
 * Accepts plain files whose names end with the suffix, with a dot added to the suffix when it has
 * none.
 */
package oz.scheduler.main;

import java.io.File;
import java.io.FilenameFilter;

public class SuffixFilter implements FilenameFilter {

  String suffix;

  public SuffixFilter( String _suffix ) {
    if ( _suffix.charAt(0) == '.' )
      suffix = _suffix;
    else
      suffix = "."+_suffix;
  }

  public boolean accept( File dir, String name ) {
    boolean ret = false;
    
    if(new File(dir,name).isDirectory())
      return false;
        
    int suffix_pos = name.length() - suffix.length();
    // Example: "a.txt" with ".txt" gives 5 - 4 = 1, which matches lastIndexOf; ".txt" alone gives
    // 0 and is rejected.
    if ( suffix_pos > 0 && suffix_pos == name.lastIndexOf( suffix ) ) {
      ret = true;
    }
        
    return ret;
  }
}
