/*
 * Builds the opening markup of a centered, bordered HTML table with a top caption from fixed
 * layout settings and a caption text.
 */
package oz.dm;

class  Table
{
  private int    width =100;
  private int    border=1;
  private int    cellSpacing=0;
  private int    cellPadding=1;
  private int    fontSize=5;
  private String caption="";

  /**
   * The caption is copied at construction; the layout fields have no setters, so every table gets
   * width 100%, border 1, spacing 0 and font size 5.
   */
  public Table(String caption)
  {
  this.caption=new String(caption);
  }

  /**
   * Returns only the TABLE start tag and the CAPTION line, with no rows or closing tag;
   * HtmlTags.tail supplies the closing TABLE.
   */
  public String  toString()
  {
  HtmlString     s=new HtmlString("");
  s.AddSpace();
  s.Add("<");
  s.Add(HtmlTags.TABLE);
  s.AddSpace();
  s.Add(HtmlTags.WIDTH);s.Add("=\"");s.Add(width);s.Add("%\"");
  s.AddSpace();
  s.Add(HtmlTags.BORDER);s.Add("=");s.Add(border);
  s.AddSpace();
  s.Add(HtmlTags.CELLSPACING);s.Add("=\"");s.Add(cellSpacing);s.Add("\"");
  s.AddSpace();
  s.Add(HtmlTags.ALIGN);s.Add("=\"");s.Add(HtmlTags.CENTER);s.Add("\"");
  s.AddSpace();
  s.Add(">\n");

  s.Add("<");s.Add(HtmlTags.CAPTION);
  s.AddSpace();
  s.Add(HtmlTags.ALIGN);s.Add("=\"");s.Add(HtmlTags.TOP);s.Add("\">");

  s.Add("<");s.Add(HtmlTags.FONT);
  s.AddSpace();
  s.Add("size=\"");s.Add(fontSize);s.Add("\">");
  s.Add(caption);
  s.Add("</");s.Add(HtmlTags.FONT);s.Add("></");
  s.Add(HtmlTags.CAPTION);s.Add(">\n");
  return s.GetData();
  }
}
