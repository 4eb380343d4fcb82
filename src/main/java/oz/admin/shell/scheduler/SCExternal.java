/*
 * Provides a console browser for the scheduler server's external-program repository, where the
 * operator lists, creates, removes and enters directories and downloads, uploads or deletes files.
 * listFiles fetches the current server directory and rebuilds the directories and files vectors,
 * whose order gives the 1-based numbers the operator types. changeDirectory and selectNames turn
 * those numbers back into names, so every action is followed by a fresh listing. All server paths
 * are relative to currentDirectory.
 */
package oz.admin.shell.scheduler;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

import oz.scheduler.FileInfo;
import oz.scheduler.SchedulerException;
import oz.scheduler.ServerInfo;
import oz.scheduler.cp.client.ExternalAPI;
import oz.util.StringUtil;

public class SCExternal extends ShellCommand {
  private ServerInfo         serverInfo2;
  private ExternalAPI        externalApi;
  /**
   * FileInfo entries of the current listing's subdirectories; position i shows as number i+1.
   */
  private Vector             directories;
  private Vector             files;
  /**
   * Server path relative to the repository root, with "" meaning the root. It is joined through
   * File, so it uses the local path separator.
   */
  private String             currentDirectory;
  private SimpleDateFormat   dateFormat;
  public SCExternal(){}
  public void execute(ServerInfo serverInfo, Object api){
    directories     = new Vector();
    files      = new Vector();
    serverInfo2 = serverInfo;
    externalApi     = (ExternalAPI)api;
    out.println("**** Browse and manage external programs.\n");
    currentDirectory = "";
    dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    listFiles();
    // None of the branches breaks out of this loop, and unrecognised input simply prompts again.
    while(true){
      out.print("[M]kdir / [R]mdir / [C]hdir / [G]et / [P]ut / [D]elete / re[L]oad / ([/q]) : ");
      String in = readInput();
      out.println();
      if(in.equalsIgnoreCase("M")){
        makeDirectory();
        listFiles();
      }
      if(in.equalsIgnoreCase("R")){
        removeDirectory();
        listFiles();
      }
      if(in.equalsIgnoreCase("C")){
        changeDirectory();
        listFiles();
      }
      if(in.equalsIgnoreCase("G")){
        downloadFiles();
        listFiles();
      }
      if(in.equalsIgnoreCase("P")){
        uploadFile();
        listFiles();
      }
      if(in.equalsIgnoreCase("D")){
        removeFiles();
        listFiles();
      }
      if(in.equalsIgnoreCase("L")){
        listFiles();
      }
    }
  }
  
  private void makeDirectory(){
    out.print("Please input a directory name. ([/q] : Quit) : ");
    String newDir = readInput();
    if(newDir.equals("")) return;
    // For example, current directory "tools" and input "bin" give "tools/bin" on a system whose
    // separator is "/".
    newDir = new File(currentDirectory, newDir).getPath();
    try{
      externalApi.createProgramDirectory(serverInfo2, newDir);
      out.println("[Directory : "+newDir+"] Directory is successfully created.");
    }
    catch(SchedulerException e){
      out.println("<ERROR> [Directory : "+newDir+"] Can't create a directory. :\n"+e.getMessage());
    }
  }
  
  private void removeDirectory(){
    boolean deleteSub;
    String[] selectedNames = selectNames(false);
    if(selectedNames==null) return;
    // One answer applies to every selected directory.
    do{
      out.print("Do you want to remove sub directories and all files? [y/n] : ");
      String in = readInput();
      if(in.equalsIgnoreCase("y")){
        deleteSub = true;
        break;
      }
      if(in.equalsIgnoreCase("n")){
        deleteSub = false;
        break;
      }
    }while(true);
    String deleteDir = null;
    // Each directory is a separate request, so a failure is reported and the remaining directories
    // are still tried.
    for(int i=0; i<selectedNames.length; i++){
      try{
        deleteDir = new File(currentDirectory, selectedNames[i]).getPath();
        externalApi.removeProgramDirectory(serverInfo2, deleteDir, deleteSub);
        out.println("[Directory : "+deleteDir+"] Directory is successfully removed.");
      }
      catch(SchedulerException e){
        out.println("<ERROR> [Directory : "+deleteDir+"] Can't remove a directory. :\n"+e.getMessage());
      }
    }
  }
  
  private void changeDirectory(){
    // The warning appears only at the root. Below the root, entry 0 (the parent) can always be
    // chosen, even with no subdirectories.
    if(directories.size()==0 && currentDirectory.length()==0){
      out.println("<WARNING> There is no directories.");
      return;
    }
    FileInfo filePrm;
    int selected;
    while(true){
      out.print("Please input number of directory to be changed. ([/q] : Quit) : ");
      String in = readInput();
      if(in.length()==0) return;
      try{
        selected = Integer.parseInt(in);
        // Valid numbers are 1..n at the root, where no "(0) .." line is shown, and 0..n elsewhere.
        if(currentDirectory.length()==0){
          if(selected<=0 || selected>directories.size()){
            out.println("<WARNING> The range of number is out of bounds.");
            continue;
          }
        }
        else{
          if(selected <0 || selected>directories.size()){
          out.println("<WARNING> The range of number is out of bounds.");
          continue;
        }
        }
        break;
      }
      catch(NumberFormatException nfe){
        out.println("<WARNING> Invalid number format. : "+nfe.getMessage());
      }
    }
    // For example, "tools/bin" becomes "tools". For a first-level path such as "tools", getParent
    // gives null, which maps back to "".
    if(selected==0){
      // a first-level directory has no parent; the root is the empty path
      String parent = new File(currentDirectory).getParent();
      currentDirectory = parent==null ? "" : parent;
    }
    else{
      filePrm = (FileInfo)directories.elementAt(selected-1);
      // The chosen name is appended, so "tools" plus entry "bin" becomes "tools/bin".
      currentDirectory = new File(currentDirectory, filePrm.name).getPath();
    }
  }
  
  private void downloadFiles(){
    String[] selectedNames = selectNames(true);
    String downloadFile = null;
    if(selectedNames==null) return;
    out.println("Please input a local directory name ([Enter] : current, [/q] : Quit) : ");
    String directory = readInput();
    // An empty answer means the working directory.
    if(directory.equals("")) directory = ".";
    File dir = new File(StringUtil.resolvePath(directory));
    // A path that exists but is not a directory, or one that cannot be created, ends the process
    // rather than just this command.
    if(dir.exists()){
      if(!dir.isDirectory()){
        out.println("<ERROR> '"+directory+"' is not a directory");
        System.exit(1);
      }
    }
    else{
      if(!dir.mkdirs()){
        out.println("<ERROR> Can't make a directory '"+directory+"'..");
        System.exit(1);
      }
    }
    File file = null;
    BufferedOutputStream fileOutput = null;
    for(int i=0; i<selectedNames.length; i++){
      try{
        downloadFile = new File(currentDirectory, selectedNames[i]).getPath();
        // Each file arrives whole in memory and is written under its listed name. FileOutputStream
        // truncates any local file of that name.
        byte[] programData = externalApi.getProgramFile(serverInfo2, downloadFile);
        file = new File(dir, selectedNames[i]);
        fileOutput = new BufferedOutputStream(new FileOutputStream(file));
        fileOutput.write(programData);
        fileOutput.close();
        out.println("[File : "+downloadFile+"] Successfully download an external program file.");
      }
      catch(SchedulerException e){
        out.println("<ERROR> [File : "+downloadFile+"] Can't download an external program file. :\n"+e.getMessage());
      }
      catch(IOException e){
        // file has already been assigned whenever this is reached, because only the fetch, which
        // comes before that assignment, throws SchedulerException.
        out.println("<ERROR> [Local File : "+file.getAbsolutePath()+"] Can't write an external program file. :\n"+e.getMessage());
      }
      finally{
        try{
          if(fileOutput!=null) fileOutput.close();
        }
        catch(IOException ioe2){}
      }
    }
  }
  
  private void uploadFile(){
    BufferedInputStream fileIn = null;
    out.println("Please input an external program file name to upload. ([/q] : Quit) :");
    String fileName = readInput();
    if(fileName.equals("")) return;
    try{
      // A relative name resolves against the process's working directory.
      File file = new File(fileName);
      fileIn = new BufferedInputStream(new FileInputStream(file));
      ByteArrayOutputStream bout = new ByteArrayOutputStream();
      byte buf[] = new byte[2048];
      int readCount=-1;
      // read returns -1 at end of stream, so the loop copies the file into memory in 2048-byte
      // chunks until then.
      while((readCount=fileIn.read(buf))>0){
        bout.write(buf, 0, readCount);
      }
      bout.flush();
      bout.close();
      byte[] fileByte = bout.toByteArray();
      // Only the base name is kept. For example, "/tmp/x/run.sh" uploaded while in "tools" is
      // stored as "tools/run.sh".
      file = new File(currentDirectory, file.getName());
      externalApi.putProgramFile(serverInfo2, file.getPath(), fileByte);
      out.println("[File : "+fileName+"] Successfully upload an external program file.");
    }
    catch(SchedulerException e){
      out.println("<ERROR> [File : "+fileName+"] Can't upload an external program file. :\n"+e.getMessage());
    }
    catch(FileNotFoundException e){
      out.println("<ERROR> [File : "+fileName+"] An external program file is not found.");
    }
    catch(IOException e){
      out.println("<ERROR> [File : "+fileName+"] I/O Error occured in reading data.");
    }
    finally{
      try{
        if(fileIn!=null) fileIn.close();
      }
      catch(IOException ioe2){}
    }
  }  
  
  private void removeFiles(){
    String[] selectedNames = selectNames(true);
    if(selectedNames==null) return;
    Object o = null;
    try{
      // All names go in one request relative to currentDirectory, so success or failure is
      // reported once for the whole selection.
      externalApi.removeProgramFiles(serverInfo2, currentDirectory, selectedNames);
      out.println("[Directory : "+currentDirectory+"] "+selectedNames.length+" External program file(s) are successfully removed.");
    }
    catch(SchedulerException e){
      out.println("<ERROR> [Directory : "+currentDirectory+"] Can't remove an external program file. :\n"+e.getMessage());
    }
  }  

  private void listFiles(){
    try{
      // A failed listing exits the process, since no numbers could be offered.
      FileInfo[] files = externalApi.getProgramFileList(serverInfo2, currentDirectory);
      out.println();
      out.println("-------------------------------------------------------------------------------");
      out.println("Current Directory : "+currentDirectory);
      out.println("-------------------------------------------------------------------------------");
      out.println("(x) Child Directory Name                           Date");
      out.println("-------------------------------------------------------------------------------");
      directories.removeAllElements();
      this.files.removeAllElements();
      int dirCount = 1;
      // The parent entry is shown only below the root, matching the range checks in
      // changeDirectory.
      if(currentDirectory.length()>0){
        out.println("(0) ..");
      }
      // This loop stops at the first non-directory, so it depends on the server returning
      // directories before files. A directory returned after a file is neither shown nor numbered.
      for(int i=0; i<files.length; i++){
        if(files[i].isDirectory){
          out.print("("+dirCount++ +") "+files[i].name+"  ");
          // The padding is 45 minus the name's byte length in the platform's default charset. For
          // example, "bin" (3 bytes) gets 42 spaces, and a name of 45 bytes or more gets none.
          for(int j=0; j<45-files[i].name.getBytes().length; j++){
            out.print(' ');
          }
          out.println(dateFormat.format(new Date(files[i].lastModified)));          
          directories.addElement(files[i]);
        }
        else{
          break;
        }
      }
      // File numbers restart at 1 and are independent of directory numbers.
      dirCount = 1;
      out.println("-------------------------------------------------------------------------------");
      out.println("(x) File Name                                      Modified Date        Size");
      out.println("-------------------------------------------------------------------------------");
      // Unlike the directory loop, this scans the whole array.
      for(int i=0; i<files.length; i++){
        if(!files[i].isDirectory){
          out.print("("+dirCount++ +") "+files[i].name+"  ");
          for(int j=0; j<45-files[i].name.getBytes().length; j++){
            out.print(' ');
          }
          out.println(dateFormat.format(new Date(files[i].lastModified))+"  "+files[i].size);
          this.files.addElement(files[i]);
        }
      }    
      out.println();        
    }
    catch(SchedulerException e){
      out.println("<ERROR> Can't get external program list. :\n"+e.getMessage());
      System.exit(1);
    }
  }
  
  /**
   * selectNames returns the names chosen by number from the files or directories vector. It
   * returns null when that vector is empty or the answer is empty.
   */
  private String[] selectNames(boolean isFile){
    Vector managedVector;
    String typeName;
    if(isFile){
      managedVector  = files;
      typeName = "files";
      if(managedVector.size()==0){
        out.println("<WARNING> There is no files.");
        return null;
      }
    }
    else{
      managedVector  = directories;
      typeName = "directories";
      if(managedVector.size()==0){
        out.println("<WARNING> There is no directories.");
        return null;
      }
    }
    while(true){
      out.println("Please input numbers of "+typeName+". (ex1> 1,3,5-8 / ex2> all) ([/q] : Quit) :");
      String selectedNumber = readInput();
      if(selectedNumber.equals("")) return null;
      // "all" returns every name in listing order.
      if(selectedNumber.equalsIgnoreCase("all")){
        String[] retStrings = new String[managedVector.size()];
        for(int i=0; i<managedVector.size(); i++){
          retStrings[i] = ((FileInfo)managedVector.elementAt(i)).name;
        }
        return retStrings;
      }
      // Delimiters come back as tokens so that a "-" can be recognised as a range marker.
      StringTokenizer st = new StringTokenizer(selectedNumber, ",-", true);
      StringBuffer buf = new StringBuffer(150);
      int modifiedStrLength=0;
      String lastSelectedNum=null;
      int num1, num2;
      String token;
      FileInfo info;
      try{
        while(st.hasMoreTokens()){
          token = st.nextToken();
          if(token.equals(",")) continue;
          else if(token.equals("-")){
            num1 = Integer.parseInt(st.nextToken());
            // A dash before any number calls parseInt on null, which throws NumberFormatException.
            // A dash at the end makes nextToken throw NoSuchElementException.
            num2 = Integer.parseInt(lastSelectedNum);
            num2 +=1;
            // A reversed range such as "5-3" adds nothing beyond its start.
            for(; num2<=num1; num2++){
              buf.append(num2).append(',');
              modifiedStrLength++;
            }
            continue;
          }
          buf.append(token).append(',');
          modifiedStrLength++;
          lastSelectedNum = token;
        }
        StringTokenizer st1 = new StringTokenizer(buf.toString(), ",");
        // modifiedStrLength counts every number appended, so the array is exactly filled. A
        // repeated number keeps its duplicate name.
        String[] names = new String[modifiedStrLength];
        int nameSize = 0;
        while(st1.hasMoreTokens()){
          token = st1.nextToken();
          // 0 or a number above the list size makes elementAt throw
          // ArrayIndexOutOfBoundsException. A non-numeric token such as "a" or " 2" fails parseInt
          // here.
          info = (FileInfo)managedVector.elementAt(Integer.parseInt(token)-1);
          names[nameSize++] = info.name;
        }
        return names;
      }
      catch(ArrayIndexOutOfBoundsException aioe){
        out.println("<WARNING> The range of numbers is out of bounds.");
      }
      catch(NumberFormatException nfe){
        out.println("<WARNING> Invalid number format. : "+nfe.getMessage());
      }
      catch(NoSuchElementException nse){
        out.println("<WARNING> Invalid number format. : a range has no end number.");
      }
    }
  }
}
