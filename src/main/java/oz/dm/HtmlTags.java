/*
 * Upper-case HTML tag and attribute names that Table uses to write a table's start, plus fixed
 * head, body and tail fragments for an HTML log page.
 */
package oz.dm;

class HtmlTags {
  public static final String TABLE = "TABLE";
  public static final String WIDTH = "WIDTH";
  public static final String BORDER = "BORDER";
  public static final String CELLSPACING = "CELLSPACING";
  public static final String ALIGN = "ALIGN";

  public static final String CAPTION = "CAPTION";
  public static final String FONT = "FONT";

  public static final String TOP = "TOP";
  public static final String CENTER = "CENTER";
  public static final String BOTTOM = "BOTTOM";
  public static final String LEFT = "LEFT";
  public static final String RIGHT = "RIGHT";

  public static final String head =
  "<!DOCTYPE HTML PUBLIC -//W3C//DTD HTML 3.2//EN>\n"+
  "<HTML>\n"+
  "<HEAD>\n"+
  "<TITLE>HTML Log</TITLE>\n\n";

  public static final String body=
  "<BODY BACKCOLOR=\"#FFFFFF\" TEXT=\"#000000\">";

  /**
   * Closes the table as well as the page, so it pairs with a TABLE start tag written earlier, such
   * as the one from Table.toString.
   */
  public static final String tail=
  "</TABLE>\n"+
  "</BODY>\n"+
  "</HTML>\n";
}
