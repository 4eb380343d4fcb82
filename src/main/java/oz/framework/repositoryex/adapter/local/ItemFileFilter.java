package oz.framework.repositoryex.adapter.local;

import java.io.File;
import java.io.FilenameFilter;

/**
 *  <p>아이템 파일 필터</p>
 */
public class ItemFileFilter implements FilenameFilter {

  /**
   * <p>폴더, 임시파일, 시스템 보호 파일을 제외한 파일만 허용한다.</p>
   * @param directory directory
   * @param name name
   * @return boolean
   */
  public boolean accept(File directory, String name) {

    // These checks run on the name alone, before the folder test, so a rejected name never needs a
    // file-system call.
    if (name.endsWith("czo")) {
      return false;
    }
    if (name.endsWith("obj_stream")) {
      return false;
    }
    if (name.endsWith("obj_stream.zip")) {
      return false;
    }
    if(this.isTempFileName(name)) return false;
    // Folders are left out here; this filter returns item files only.
    if (new File(directory, name).isDirectory()) {
      return false;
    }
    return true;
  }

  /**
   * 시스템보호파일로 지정된 아이템ID인 경우 "true" 값을 반환합니다.
   * @param objectID String
   * @return boolean
   */
  protected boolean isArchiveFile(String objectID)
  {

    if (objectID == null) return false;

    if (objectID.endsWith("obj_stream.zip")) {
      return true;
    }
    // endsWith matches the bare letters, not just an extension, so any name ending in "czo" counts
    // as protected.
    if (objectID.endsWith("czo")) {
      return true;
    }
    if (objectID.endsWith("obj_stream")) {
      return true;
    }
    if(this.isTempFileName(objectID)) return true;

    return false;
  }

  /**
   * <p>delete in the item file with the object id</p>
   * @param directory directory
   * @param objectID fileName
   * @return delete file count
   */
  protected int deleteItemFiles(String directory, String objectID){
    int delcount = 0;
    File checkin = new File(directory, objectID + "." + "obj_stream");
    if (checkin.exists()) {
      if(checkin.delete()) delcount++;
    }
    checkin = new File(directory, objectID + "." + "obj_stream.zip");
    if (checkin.exists()) {
      if(checkin.delete()) delcount++;
    }
    checkin = new File(directory, objectID + "." + "czo");
    if (checkin.exists()) {
      if(checkin.delete()) delcount++;
    }
    return delcount;
  }


  /**
   * <p>해당 스트링이 오즈 임시파일명인지를 확인합니다.</p>
   * @param fileName 화일명
   * @return true(임시파일), false(임시파일이 아님)
   */
  protected boolean isTempFileName(String fileName)
  {
    // A temp name has the form "...~a_int_long". For "r.ozr~1_23_4567890" the suffix is
    // "1_23_4567890", the int part is "23" and the long part is "4567890", so it matches.
    if(fileName.lastIndexOf("~") >= 0) {
      try {
        String suffix = fileName.substring(fileName.lastIndexOf("~") + 1);
        // With fewer than two underscores the substring bounds cross and throw, so the name is
        // reported as not a temp file.
        String intPart = suffix.substring(suffix.indexOf("_")+1, suffix.lastIndexOf("_"));
        String longPart = suffix.substring(suffix.lastIndexOf("_") + 1);
        Integer.parseInt(intPart);
        Long.parseLong(longPart);
        return true;
      } catch (Exception ex2) {
        return false;
      }
    }
    return false;
  }
}
