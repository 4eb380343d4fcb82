/*
 * Runs one server-side report export on its own thread and writes the resulting file to an output
 * directory. The constructor stores five settings, and `run` does the whole job. It parses a
 * delimited key=value string into a Hashtable, adds fixed export options and calls a report API by
 * reflection. The API returns generated files as byte arrays keyed by path, and the main entry is
 * written to disk. For HTML with an IE client, the main page and every other entry are packed into
 * one multipart MHT file. The result is then opened with the desktop's default application. Any
 * Throwable replaces the server's shared main frame with an error window, and the thread always
 * removes its own entry from the server's thread table.
 */
package oz.server;

import com.ralreto.log4oz.OZLog;
import com.ralreto.log4oz.BufferingShortNameLogger;
import com.ralreto.log4oz.BufferingLog4jLogger;
import com.ralreto.util.OZStringTokenizer;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.UIManager;
import javax.swing.text.JTextComponent;

import oz.dm.meta.xmldtd.Base64;
import oz.framework.log.OZLogManager;
import oz.util.StringUtil;
import oz.version.OZSERVERFRAMEWORKVER;

/**
 * Instances are single-use. All inputs are fixed at construction, and the thread's name must match
 * the key it was stored under in the server's thread table, because `run` removes that key when it
 * finishes.
 */
class ExportPreviewThread extends Thread {

                  public void run()
                  {
                      FileOutputStream stream = null;
                      // The logger is later cast to one of two buffering logger types, depending
                      // on whether builtin logging is on, so its buffered output can be drained. A
                      // logger of any other type would make that cast fail inside the try block.
                      OZLog exportLog = OZLogManager.getLogger2(OZSERVERFRAMEWORKVER.getLogVer()+".OZBareServerPreview");

                      exportLog.debug("Server Preview Start.");
                      try
                      {
                          // Only the first three characters of java.version are compared, so
                          // "1.4.2" reads as 1.4 and "1.8.0_301" as 1.8. A version string such as
                          // "11.0.2" yields "11.", and a string shorter than three characters,
                          // such as "9", is used whole.
                          String JAVA_VERSION = System.getProperty("java.version");
                          JAVA_VERSION = JAVA_VERSION.substring(0, Math.min(3, JAVA_VERSION.length()));

                          // With the three-character cut, "11." parses as 11.0 and passes. A
                          // string that does not parse as a number throws NumberFormatException,
                          // which the Throwable handler turns into the error window.
                          if(Double.parseDouble(JAVA_VERSION) < 1.5){
                              throw new Exception("Server Export Binding is available in more than JRE 1.5. your JRE version is " + JAVA_VERSION + ".");
                          }

                          Hashtable ht = new Hashtable();
                          // Tokens without "=" are dropped. The key is the text before the first
                          // "=" and the value is the rest, so "a=b=c" stores key "a" with value
                          // "b=c". A repeated key keeps its last value, and the puts below
                          // override any user-given keys of the same name.
                          OZStringTokenizer tokenizer = new OZStringTokenizer(settings, delimiter);
                          while(tokenizer.hasMoreTokens()){
                              String token = tokenizer.nextToken();
                              int sidx = token.indexOf("=");
                              if(sidx >= 0){
                                  ht.put(token.substring(0, sidx), token.substring(sidx+1));
                              }
                          }
                          String fileName = "";
                          // The file name is the current time in milliseconds plus the extension,
                          // for example "1234.pdf". Two exports in the same millisecond therefore
                          // get the same name.
                          long currentTime = System.currentTimeMillis();
                          fileName = currentTime+"";
                          String extention = "";
                          // Format matching ignores case, while the extension is always lower
                          // case. An unlisted format throws, so nothing is exported and the error
                          // window shows the message.
                          if(exportFormat.equalsIgnoreCase("HTML")){extention = "html";}
                          else if(exportFormat.equalsIgnoreCase("MHT")){extention = "mht";}
                          else if(exportFormat.equalsIgnoreCase("PDF")){extention = "pdf";}
                          else if(exportFormat.equalsIgnoreCase("DOC")){extention = "doc";}
                          else if(exportFormat.equalsIgnoreCase("PPT")){extention = "ppt";}
                          else if(exportFormat.equalsIgnoreCase("XLS")){extention = "xls";}
                          else if(exportFormat.equalsIgnoreCase("HWP")){extention = "hwp";}
                          else if(exportFormat.equalsIgnoreCase("TIF")){extention = "tif";}
                          else if(exportFormat.equalsIgnoreCase("CSV")){extention = "csv";}
                          else if(exportFormat.equalsIgnoreCase("TXT")){extention = "txt";}
                          else if(exportFormat.equalsIgnoreCase("SVG")){extention = "svg";}
                          else if(exportFormat.equalsIgnoreCase("xlsx")){extention = "xlsx";}
                          else {
                              throw new Exception(" format is not suppored");
                          }
                          fileName += "."+extention;

                          // This exact string is the key the returned table is expected to use for
                          // the main file. It is built from the same "C:" root and file name that
                          // are passed in as export.path and export.filename.
                          String path = "C:\\"+fileName;

                          ht.put("client_browser", (isIeClient)?"MSIE":"");
                          ht.put("ie_old_version", String.valueOf(false));
                          ht.put("export.format", extention);
                          ht.put("export.path", "C:/");
                          ht.put("export.filename", fileName);

                          ht.put("tiff.savemultipage", "true");
                          ht.put("export.saveonefile", "true");

                          ht.put("information.debug", "debug");
                          ht.put("svg.savemultipage", "true");
                          
                          //export directory
                          String export_path = outputDirectory+"/"+fileName;

                          // The class and method are resolved at run time. A missing class or
                          // method raises ClassNotFoundException or NoSuchMethodException, which
                          // the handler prefixes with a "could not find" line. The method takes
                          // (Hashtable, Object) and its result is cast to a Hashtable of path to
                          // byte[].
                          Class cls = Class.forName("oz.api.OZReportAPI");
                          Object reportAPIInstance = cls.newInstance();
                          Method method = reportAPIInstance.getClass().getMethod("previewRunToServer", new Class[]{Class.forName("java.util.Hashtable"),  Class.forName("java.lang.Object")});
                          Hashtable htExport = (Hashtable)method.invoke(reportAPIInstance, new Object[]{ht, exportLog});

                          if(extention.equalsIgnoreCase("HTML")){
                              if(isIeClient){
                                  StringBuffer sb = new StringBuffer();
                                  String content = "";
                                  String escapedContent = null;
                                  content = new String((byte[])htExport.get(path), "UTF-8");
                                  String header = "<html>\n<head>\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" />";
                                  // Everything before "<title>" is replaced by the UTF-8 header.
                                  // If "<title>" is absent, indexOf gives -1, substring throws,
                                  // and the error window is shown.
                                  int pidx = content.indexOf("<title>");
                                  content = header+content.substring(pidx);
                                  // Only "=" is escaped, to "=3D", which quoted-printable needs so
                                  // that "=" is not read as an escape.
                                  escapedContent = StringUtil.replaceAll(content, "=", "=3D");
                                  ByteArrayOutputStream byteout = new ByteArrayOutputStream();
                                  sb.append("From: <Saved by OZ Report Viewer>");
                                  sb.append("\n");
                                  sb.append("Subject: OZ Report Viewer");
                                  sb.append("\n");
                                  sb.append("MIME-Version: 1.0");
                                  sb.append("\n");
                                  // The boundary declared here must match every
                                  // "--boundary_ozozozoz" separator written below, and the closing
                                  // one with "--" appended.
                                  sb.append("Content-Type: multipart/related; type=\"text/html\"; charset=\"utf-8\"; boundary=\"boundary_ozozozoz\"");
                                  sb.append("\n");
                                  sb.append("\n");
                                  sb.append("--boundary_ozozozoz");
                                  sb.append("\n");
                                  sb.append("Content-Type: text/html;charset=utf-8");
                                  sb.append("\n");
                                  sb.append("Content-Transfer-Encoding: quoted-printable");
                                  sb.append("\n");
                                  sb.append("Content-Location: ");
                                  sb.append(path);
                                  sb.append("\n");
                                  sb.append("\n");

                                  // The MIME header is written in the platform default charset,
                                  // while the HTML part below is written explicitly as UTF-8.
                                  byteout.write(sb.toString().getBytes());
                                  sb.setLength(0);
                                  sb.append("<!DOCTYPE HTML PUBLIC  \"-//W3C//DTD HTML 4.01//EN\">")
                                      .append("\n")
                                      .append(escapedContent)
                                      .append("\n")
                                      .append("\n");

                                  byteout.write(sb.toString().getBytes("UTF-8"));
                                  sb.setLength(0);
                                  // Every entry except the main page becomes a base64 image part,
                                  // so the page's images travel inside the one MHT file.
                                  Iterator i = htExport.keySet().iterator();

                                  String rootPath = "C"+":"+File.separator;

                                  String inline_name;
                                  while(i.hasNext()){
                                      String key = (String)i.next();
                                      if(key.toUpperCase().startsWith(rootPath)){
                                          inline_name = "./"+key.substring(rootPath.length());
                                      }
                                      else{
                                          inline_name = key;
                                      }
                                      if(!key.equals(path)){
                                        // Every non-main entry is labelled image/jpg, whatever its
                                        // actual content.
                                        sb.append("--boundary_ozozozoz")
                                            .append("\n")
                                            .append("Content-Type: image/jpg")
                                            .append("\n")
                                            .append("Content-Transfer-Encoding: base64")
                                            .append("\n")
                                            .append("Content-Location: http://").append(inline_name)
                                            .append("\n")
                                            .append("\n")
                                            .append(new String(Base64.encode((byte[])htExport.get(key))))
                                            .append("\n")
                                            .append("\n");
                                      }
                                  }
                                  sb.append("--boundary_ozozozoz--");
                                  byteout.write(sb.toString().getBytes());
                                  // Every ".html" in the whole path is replaced, including one
                                  // inside a directory name, so "out.html/1234.html" becomes
                                  // "out.mht/1234.mht".
                                  export_path = StringUtil.replaceAllOccurrences(export_path, ".html", ".mht");
                                  stream = new FileOutputStream(export_path);
                                  stream.write(byteout.toByteArray(), 0, byteout.size());
                                  stream.flush();
                              }
                              else{
                                   // For non-IE HTML, a missing main entry gives a clear error,
                                   // and the page is written with a doctype line prepended,
                                   // re-encoded as UTF-8.
                                   byte[] bfile = null;
                                  if(htExport.containsKey(path)){
                                      bfile = (byte[])htExport.get(path);
                                  }
                                  if(bfile == null){
                                      throw new Exception("export file key is not exist -> " + path);
                                  }
                                  stream = new FileOutputStream(export_path);
                                  String exportedFile = "<!DOCTYPE HTML PUBLIC  \"-//W3C//DTD HTML 4.01//EN\">\n"
                                          + new String(bfile, "UTF-8");

                                  stream.write(exportedFile.getBytes("UTF-8"));
                                  stream.flush();
                              }
                          }
                          //HTML이 아닐 경우.
                          else{
                             // Non-HTML formats are written byte for byte, as returned.
                             byte[] bfile = null;
                              if(htExport.containsKey(path)){
                                  bfile = (byte[])htExport.get(path);
                              }
                              if(bfile == null){
                                  throw new Exception("export file key is not exist -> " + path);
                              }
                              stream = new FileOutputStream(export_path);
                              stream.write(bfile, 0, bfile.length);
                          }

                          String finish_msg = null;
                          // The stream is closed before the file is opened, so it is complete on
                          // disk. Setting it to null stops the finally block from closing it
                          // again.
                          if(stream != null){
                              stream.close();
                              stream = null;
                          }

                          // This opens the file with the operating system's default application
                          // for its extension. If the desktop is not supported, the exception
                          // lands in the error handler.
                          java.awt.Desktop.getDesktop().open(new File(export_path));

                          exportLog.debug("Server Preview finish.");

                          // Any text left in the log buffer after the export is raised as an
                          // exception. A run that logged such messages therefore ends in the error
                          // window even though the file was written.
                          if(OZLogManager.getInstance().isBuiltinLogging()){
                              finish_msg = ((BufferingShortNameLogger)exportLog).drainBuffer();
                          }else{
                              finish_msg = ((BufferingLog4jLogger)exportLog).drainBuffer();
                          }

                          if(finish_msg != null && !"".equalsIgnoreCase(finish_msg)){
                              throw new Exception(finish_msg);
                          }

                      }
                        catch(Throwable t)
                        {
                            // Throwable is caught, so Errors as well as Exceptions end up in the
                            // error window.
                            exportLog.error(t.getMessage(), t);
                            String message_prefix = "";
                            if(t instanceof ClassNotFoundException || t instanceof NoSuchMethodException){
                                message_prefix = "Error : Could not find Class or Method.\n";
                            }
                            String error_message = message_prefix + StringUtil.stackTraceToString(t);
                            try
                            {
                                // If the look and feel cannot be loaded, the default one is kept
                                // silently.
                                UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
                            }
                            catch(Exception e1) { }
                            // The shared main frame is replaced. The previous frame is only hidden
                            // before the reference is cleared, and a new titled frame takes its
                            // place.
                            if(OZServer.getMainFrame() != null)
                            {
                                OZServer.getMainFrame().setVisible(false);
                                OZServer.setMainFrame(null);
                            }
                            OZServer.setMainFrame(new JFrame("Error Message"));
                            OZServer.getMainFrame().setResizable(false);
                            JTextComponent jtextcomponent = new JTextArea();
                            jtextcomponent.setEditable(false);
                            jtextcomponent.setText(error_message);
                            JScrollPane jscrollpane = new JScrollPane(jtextcomponent);
                            jscrollpane.getVerticalScrollBar().setValue(100);
                            jscrollpane.setPreferredSize(new Dimension(300, 50));
                            JPanel jpanel = new JPanel(new BorderLayout());
                            jpanel.setBorder(BorderFactory.createTitledBorder(""));
                            jpanel.add(jscrollpane, "Center");
                            OZServer.getMainFrame().getContentPane().add(jpanel);
                            OZServer.getMainFrame().setSize(400, 400);
                            // The icon is loaded as a resource next to the OZServer class. A
                            // missing "viewer.gif" makes getResource return null.
                            ImageIcon imageicon = new ImageIcon(OZServer.class.getResource("viewer.gif"));
                            OZServer.getMainFrame().setIconImage(imageicon.getImage());
                            Box box = Box.createHorizontalBox();
                            // The 305-pixel strut pushes the Close button toward the right edge of
                            // the 400-pixel-wide frame.
                            box.add(Box.createHorizontalStrut(305));
                            JButton jbutton = new JButton("Close");
                            box.add(jbutton);
                            JPanel jpanel1 = new JPanel(new BorderLayout());
                            jpanel1.add(Box.createVerticalStrut(5), "North");
                            jpanel1.add(box, "Center");
                            jpanel1.add(Box.createVerticalStrut(5), "South");
                            // Close only hides the frame. It stays as the server's main frame
                            // until the next error replaces it.
                            jbutton.addActionListener(new ActionListener() {

                                    public void actionPerformed(ActionEvent actionevent)
                                    {
                                        OZServer.getMainFrame().setVisible(false);
                                    }

                            });
                            jpanel.add(jpanel1, "South");
                            OZServer.getMainFrame().getContentPane().add(jpanel);
                            OZServer.getMainFrame().setSize(new Dimension(400, 400));
                            java.awt.Toolkit toolkit = java.awt.Toolkit.getDefaultToolkit();
                            Dimension dimension = toolkit.getScreenSize();
                            // The frame is centred on the screen. For a 1920x1080 screen and a
                            // 400x400 frame, the location is (760, 340).
                            OZServer.getMainFrame().setLocation(dimension.width / 2 - OZServer.getMainFrame().getWidth() / 2, dimension.height / 2 - OZServer.getMainFrame().getHeight() / 2);
                            OZServer.getMainFrame().setVisible(true);
                        }
                      finally
                        {
                          // This closes the stream when an exception struck after it was opened
                          // but before the normal close.
                          if(stream != null){
                              try{
                                  stream.close();
                              }
                              catch(Exception ex){}
                          }
                          // The entry is removed by thread name on every path, success or failure.
                          // The printed count shows how many export threads are still registered.
                          OZServer.getThreadTable().remove(getName());
                          System.out.println("Delete threadID = " + getName() + " thread concurrent count is " + OZServer.getThreadTable().size());
                        }
                    }

                      private final String settings;
                  private final String delimiter;
                  private final String exportFormat;
                  private final boolean isIeClient;
                  private final String outputDirectory;
      /**
       * The values are only stored here. Parsing, validation and all file work happen in `run`.
       */
      ExportPreviewThread(final String settings, final String delimiter, final String exportFormat, final boolean isIeClient, final String outputDirectory){
          this.settings = settings;
          this . delimiter = delimiter;
          this . exportFormat = exportFormat;
          this . isIeClient = isIeClient;
          this . outputDirectory = outputDirectory;
      }
}
