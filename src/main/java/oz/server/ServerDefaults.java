/*
 * Holds default server properties: a repository type of NONE and a temporary repository path under
 * %OZ_HOME%.
 */
package oz.server;

import oz.util.SortProperties;

public class ServerDefaults
{
  public static final SortProperties defaults = new SortProperties();
  static
  {
    defaults.setProperty("REPOSITORY_TYPE", "NONE");
    defaults.setProperty("REPOSITORY_FILE_PATH", "%OZ_HOME%/repository_oztmp/");
  }
}
