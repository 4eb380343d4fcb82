package oz.framework.repositoryex.adapter.local;

import com.ralreto.log4oz.OZLog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import oz.framework.repositoryex.IOZRepository;
import oz.framework.repositoryex.OZRepositoryException;
import oz.framework.repositoryex.adapter.OZRepositoryAdapterFactory;
import oz.framework.repositoryex.adapter.OZRepositoryAdapterManager;
import oz.framework.repositoryex.adapter.ItemAdapter;
import oz.framework.repositoryex.adapter.impl.OZHistoryInfoImpl;
import oz.framework.repositoryex.adapter.impl.OZItemInfoImpl;
import oz.framework.repositoryex.info.IOZHistoryInfoList;
import oz.framework.repositoryex.info.IOZItemInfo;
import oz.framework.repositoryex.info.IOZItemInfoList;
import oz.server.OZServer;
import oz.util.StringUtil;

/**
 * <p>로컬 폴더의 파일을 아이템으로 다루는 레파지터리 어댑터입니다.</p>
 */
public class LocalFileRepositoryAdapter implements ItemAdapter {

  private IOZRepository repository = null;
  public OZLog log = null;

  public String basePath = "";
  public static int bufferSize = 8192;
  private RepositoryPathUtil itemIdCodec = null;
  private OZRepositoryAdapterManager adapterManager = null;

  private ItemFileFilter fileFilter = new ItemFileFilter();

  /**
   * <p>생성자입니다.</p>
   * @param repository IOZRepository
   * @param log 로그
   * @param basePath 아이템 기본 경로
   * @param bufferSize 입출력 버퍼 크기
   */
  public LocalFileRepositoryAdapter(IOZRepository repository, OZLog log, String basePath, int bufferSize) {
    this.repository = repository;
    this.log = log;
    this.basePath = basePath;
    this.bufferSize = bufferSize;
    this.itemIdCodec = new RepositoryPathUtil(basePath);
    try {
      this.adapterManager = OZRepositoryAdapterFactory.getInstance();
    } catch (Exception ex1) {
    }
  }

  /**
   * <p>아이템ID 에 해당하는 기본 경로 아래의 파일을 반환합니다.</p>
   * @param objectID 아이템ID
   * @throws OZRepositoryException 기본 경로를 벗어나는 경우
   * @return File
   */
  private File resolveItemFile(String objectID) throws OZRepositoryException {
    // Every item ID is resolved against the base folder and checked by checkItemFile, so an ID
    // that climbs out of the base folder raises OZRepositoryException instead of returning a File.
    return checkItemFile(new File(this.basePath, objectID), objectID);
  }

  /**
   * <p>파일이 기본 경로 아래에 있는지 확인합니다.</p>
   * @param file 파일
   * @param objectID 아이템ID
   * @throws OZRepositoryException 기본 경로를 벗어나는 경우
   * @return File
   */
  private File checkItemFile(File file, String objectID) throws OZRepositoryException {
    try {
      // Canonical paths resolve "..", "." and symbolic links, so the containment test compares the
      // real locations rather than the text of the ID.
      String base = new File(this.basePath, "").getCanonicalPath();
      String path = file.getCanonicalPath();
      // The trailing separator keeps a sibling folder from passing as a child. With base
      // "/data/rep" the prefix is "/data/rep/", so "/data/repo/a.ozr" is rejected while
      // "/data/rep/a.ozr" passes.
      String prefix = base.endsWith(File.separator) ? base : base + File.separator;
      // The base folder itself is accepted as well as anything below it.
      if (path.equals(base) || path.startsWith(prefix)) {
        return file;
      }
    } catch (IOException ex) {
    }
    // Reached both when the path lies outside the base folder and when a canonical path cannot be
    // computed, so callers see a single error for either case.
    throw new OZRepositoryException("ERROR : Item file name is not exists :" + objectID);
  }

  /**
   * <p>IOZRepository 를 반환합니다.</p>
   * @return IOZRepository
   */
  public IOZRepository getOZRepository() {
    return this.repository;
  }

  /**
   * <p>아이템 접근 설정값을 반환합니다.</p>
   * @return int
   */
  public int getAccessTypeItem() {
    // The same fixed value is returned for every user and item; nothing here depends on the
    // repository state.
    return 131063;
  }

  /**
   * <p>신규 아이템을 등록합니다.</p>
   * @param userID 유저아이디
   * @param objectIDs objectIDs
   * @param extra1 extra1
   * @param fileData 아이템 파일
   * @param comment comment
   * @param olderrorcode 오류코드
   * @param olderrormessage 오류메시지
   * @throws OZRepositoryException
   * @return String[] 등록된 아이템ID (실패시 공백)
   */
  public String[] createItem(Object userID, String[] objectIDs, String[] extra1,
                             InputStream[] fileData, String comment,
                             int[] olderrorcode, String[] olderrormessage) throws OZRepositoryException {
    // A null ID array fails the whole call, but a null stream inside fileData does not; see the
    // copy loop below.
    if (objectIDs == null) {
      throw new OZRepositoryException("ERROR : Item Name is null.");
    }
    // userID must be non-null. The guest check runs before any file is touched, so a guest request
    // writes nothing.
    if (OZLocalRepositoryAdapter.GUEST_ID.equals(userID.toString())) {
      throw new OZRepositoryException(10606001,
                                      "To create item user must have WRITE permission to item");
    }

    byte[] readBuf = null;
    BufferedOutputStream bos = null;
    File file = null;
    // olderrorcode and olderrormessage must be at least as long as objectIDs, because a failure at
    // index i writes into both arrays.
    for (int i = 0; i < objectIDs.length; i++) {
      // 체크인인 경우엔 무조건 신규 파일을 생성하는 로직이다~

      file = resolveItemFile(objectIDs[i]);
      // The protection test looks only at the name relative to the parent folder, so a name
      // carrying a protected suffix is refused in any subfolder.
      if (fileFilter.isArchiveFile(this.itemIdCodec.getParentRelativePath(file))) {
        throw new OZRepositoryException(10606030,
                                        "'" + objectIDs[i] +
                                        "' is System protection file");
      }

      try {
        // Opening with append=false truncates an existing file, so creating an item over an
        // existing name replaces its content.
        bos = new BufferedOutputStream(new FileOutputStream(file.getAbsolutePath(),
            false));
        readBuf = new byte[this.bufferSize];
        int bytes_read = -1;
        // A null stream exits the loop at once and leaves an empty file behind instead of raising
        // an error.
        while (fileData[i] != null
               && (bytes_read = fileData[i].read(readBuf)) >= 0) {
          bos.write(readBuf, 0, bytes_read);
        }
        // The caller's array is rewritten in place: on success it holds the root-relative item ID,
        // and on failure it holds "".
        objectIDs[i] = this.itemIdCodec.getRootRelativePath(file);
      } catch (Exception ex) {
        log.error(ex.getMessage(), ex);
        olderrorcode[i] = 10606001;
        StringBuffer sb = new StringBuffer();
        sb.append(ex.getMessage());
        sb.append("//");
        sb.append(StringUtil.stackTraceToString(ex));
        olderrormessage[i] = sb.toString();
        objectIDs[i] = "";
      } finally {
        if(bos !=  null) {
          try {
            bos.close();
          } catch (IOException ex2) {
            log.error(ex2.getMessage(), ex2);
            olderrorcode[i] = 10606001;
            olderrormessage[i] = ex2.getMessage() + "//" + StringUtil.stackTraceToString(ex2);
            objectIDs[i] = "";
          }
        }
      }
      // This runs after the try/finally, so a history entry is added for every index, using
      // whatever value objectIDs[i] holds at that point.
      if (repository.getRepositoryItemHistory() != null) {
        ( (LocalItemHistory) this.repository.getRepositoryItemHistory()).
            historyStore.backUpHistory(userID.toString(), objectIDs[i], comment);
      }

    }
    return objectIDs;
  }

  /**
   * <p>문서이름을 바꿉니다.</p>
   * @param userID 유저아이디
   * @param objectID 바꾸려는 넘
   * @param newobjectID 바뀔 넘
   * @param extra1 extra1
   * @throws OZRepositoryException
   * @return String 새로운 문서번호
   */
  public String modifyItemName(Object userID, String objectID, String newobjectID, String extra1) throws OZRepositoryException {
    // Empty and null IDs are rejected before the guest check, so they report an ID error even for
    // a guest.
    if(objectID == null || "".equals(objectID)) {
      throw new OZRepositoryException("ERROR : Item ID :" + objectID);
    }

    if(newobjectID == null || "".equals(newobjectID)) {
      throw new OZRepositoryException("ERROR : New ItemName :" + newobjectID);
    }
    if (OZLocalRepositoryAdapter.GUEST_ID.equals(userID.toString())) {
      throw new OZRepositoryException(10606008,
                                      "To modify item name user must have WRITE permission to item");
    }
    File checkinFile = resolveItemFile(objectID);
    if (checkinFile.exists()) {
      // check
      File newCheckinFile = checkItemFile(new File(checkinFile.getParentFile(), newobjectID), newobjectID);
      if (newCheckinFile.exists()) {
        throw new OZRepositoryException("ERROR : Target file name is exists.");
      }

      // renameTo signals failure by returning false, not by throwing, so history is moved only
      // when the rename actually happened.
      boolean renamed = checkinFile.renameTo(newCheckinFile);

      if (renamed) {
        // 히스토리의 원파일명도 바꿔줍니다...
        if (this.repository.getRepositoryItemHistory() != null) {
          ( (LocalItemHistory) this.repository.getRepositoryItemHistory()).
              historyStore.renameHistory(this.basePath, objectID,
                                  this.itemIdCodec.getRootRelativePath(newCheckinFile));
        }
      }
      // The temp files are cleared under the old ID and the new path is returned even when the
      // rename returned false.
      this.fileFilter.deleteItemFiles(OZRepositoryAdapterManager.getTempDirectory(), objectID);
      return this.itemIdCodec.getRootRelativePath(newCheckinFile);
    } else {
      throw new OZRepositoryException(
          "ERROR : Source file name is not exists.");
    }
  }

  /**
   * <p>해당 아이템을 삭제합니다.</p>
   * @param userID 유저아이디
   * @param objectIDs objectIDs
   * @param extras2 extras2
   * @param comment comment
   * @param olderrorcode 오류코드
   * @param olderrormessage 오류메시지
   * @throws OZRepositoryException
   * @return boolean[]
   */
  public boolean[] deleteItem(Object userID, String[] objectIDs, boolean[] extras2,
                              String comment, int[] olderrorcode,
                              String[] olderrormessage) throws OZRepositoryException {
    // A null ID array returns an empty result before the guest check, so even a guest gets an
    // empty array back.
    if (objectIDs == null) {
      return new boolean[0];
    }
    if (OZLocalRepositoryAdapter.GUEST_ID.equals(userID.toString())) {
      throw new OZRepositoryException(10606002,
                                      "To delete item user must have WRITE permission to item");
    }

    File file = null;
    boolean[] result = new boolean[objectIDs.length];
    for (int i = 0; i < objectIDs.length; i++) {
      // Each item is handled on its own; an exception for one index marks only that index false
      // and the loop continues.
      try {
        file = resolveItemFile(objectIDs[i]);
        if (fileFilter.isArchiveFile(this.itemIdCodec.getParentRelativePath(file))) {
          throw new OZRepositoryException(10606030,
                                          "'" + objectIDs[i] +
                                          "' is System protection file");
        }
        // File.delete returns false for a missing file or a non-empty folder, and the code below
        // reports that as a failure.
        result[i] = file.delete();
        // 히스토리도 같이 삭제합니다.
        if (result[i] && this.repository.getRepositoryItemHistory() != null) {
          ( (LocalItemHistory) this.repository.getRepositoryItemHistory()).
              historyStore.removeItemHistory(this.basePath, objectIDs[i]);
        }

        // The temp files for the item are removed only after the item file itself has been
        // deleted.
        if (result[i]) {
          this.fileFilter.deleteItemFiles(OZRepositoryAdapterManager.getTempDirectory(), objectIDs[i]);
        }

        // delete가 되지 않은 경우에는 오류메시지를 채운다.
        if (result[i] == false) {
          olderrorcode[i] = 10606002;
          olderrormessage[i] = "fail to delete item : " + objectIDs[i];
        }
      } catch (Exception ex) {
        log.error(ex.getMessage(), ex);
        olderrorcode[i] = 10606002;
        StringBuffer sb = new StringBuffer();
        sb.append(ex.getMessage());
        sb.append("//");
        sb.append(StringUtil.stackTraceToString(ex));
        olderrormessage[i] = sb.toString();
        result[i] = false;
      }
    }
    return result;
  }

  /**
   * <p>삭제 복원은 지원하지 않습니다.</p>
   * @param userID 유저아이디
   * @param fileNames 파일명
   * @param comment comment
   * @param olderrorcode 오류코드
   * @param olderrormessage 오류메시지
   * @throws OZRepositoryException 항상 발생합니다.
   * @return boolean[]
   */
  public boolean[] unDeleteItem(Object userID, String[] fileNames,
                                String comment, int[] olderrorcode,
                                String[] olderrormessage) throws OZRepositoryException {
    throw new OZRepositoryException(10611001, "Not supported.");
  }

  /**
   * <p>아이템의 설명을 수정한다. item의 설명은 History에 저장된다.</p>
   * @param userID 유저아이디
   * @param objectID 수정할 아이템
   * @param desc 설명
   * @return boolean
   * @throws OZRepositoryException
   */
  public boolean modifyItemDesc(Object userID, String objectID, String desc) throws OZRepositoryException {
    // Descriptions live only in the history store, so without one this call always throws.
    if (this.repository.getRepositoryItemHistory() == null) {
      throw new OZRepositoryException(10611001, "Not supported.");
    }

    ((LocalItemHistory)this.repository.getRepositoryItemHistory()).putItemData(objectID, desc);

    return true;

  }

  /**
   * <p>아이템의 정보를 반환한다.</p>
   * @param userID 유저아이디
   * @param objectID 문서번호
   * @throws OZRepositoryException
   * @return IOZItemInfo
   */
  public IOZItemInfo getItemInfo(Object userID, String objectID) throws OZRepositoryException {
    if(objectID == null || "".equals(objectID)) {
      throw new OZRepositoryException("ERROR : Item ID :" + objectID);
    }

    // 상위 디렉토리로 이동하려는 문구에 대해서는 "ERROR" 반환한다.
    if(objectID.indexOf("../") >= 0 || objectID.indexOf("..\\") >= 0) {
      throw new OZRepositoryException("ERROR : Item file name is not exists :" + objectID);
    }

    File checkinFile = resolveItemFile(objectID);
    if(checkinFile.exists()) {
      OZItemInfoImpl itemInfo = new OZItemInfoImpl();
      itemInfo.setCategoryID(this.itemIdCodec.getRootRelativePath(checkinFile.getParentFile()));
      itemInfo.setCategoryName(this.itemIdCodec.getParentRelativePath(checkinFile.getParentFile()));
      // Local items report as always checked out to the current caller.
      itemInfo.setCheckOut(true); // 언제나 체크아웃 상황이다.
      itemInfo.setCheckOutLocalPath("");
      itemInfo.setCheckOutUser(userID.toString());
      itemInfo.setComment("");
      itemInfo.setComment("");
      itemInfo.setCreateUserID("");
      itemInfo.setCreateUserName("");
      itemInfo.setDeletable(false);
      itemInfo.setDesc("");

      itemInfo.setItemID(this.itemIdCodec.getRootRelativePath(checkinFile));
      itemInfo.setItemName(this.itemIdCodec.getParentRelativePath(checkinFile));


      // In bare standalone mode everyone, guests included, gets 7. Otherwise guests get 3 and all
      // other users get 7.
      if(OZServer.isBareStandAlone) itemInfo.setPerm(7);
      else if(OZLocalRepositoryAdapter.GUEST_ID.equals(userID.toString()) ) itemInfo.setPerm(3);
      else itemInfo.setPerm(7);

      itemInfo.setUpdateTime(checkinFile.lastModified());

      itemInfo.setSize(checkinFile.length());

      // Description and comment are taken from history when a history store exists; otherwise they
      // stay "".
      if(null != this.repository.getRepositoryItemHistory()) {
        itemInfo.setDesc(((LocalItemHistory) this.repository.getRepositoryItemHistory()).getItemData(objectID));
        OZHistoryInfoImpl hisInfo = ((LocalItemHistory) this.repository.getRepositoryItemHistory()).getHistoryInfo(objectID);
        if (null != hisInfo) {
          itemInfo.setComment(hisInfo.getHistoryCheckInComment());
        }
      }

      return itemInfo;

    } else {
      throw new OZRepositoryException("ERROR : Item file name is not exists :" + objectID);
    }
  }

  /**
   * <p>해당 아이템 파일이 있는지를 확인한다.</p>
   * @param userID Object
   * @param objectID String
   * @throws OZRepositoryException
   * @return boolean
   */
  public boolean hasTheItem(Object userID, String objectID) throws OZRepositoryException {
    if(objectID == null || "".equals(objectID)) {
      throw new OZRepositoryException("ERROR : Item ID :" + objectID);
    }

    File checkinFile = resolveItemFile(objectID);
    if(checkinFile.exists()) {
      return true;

    } else {
      return false;
    }
  }

  /**
   * <p>여러개의 아이템을 가져옵니다.</p>
   * @param userID Object
   * @param objectIDs String[]
   * @param olderrorcode int[]
   * @param olderrormessage String[]
   * @throws OZRepositoryException
   * @return InputStream[]
   */
  public InputStream[] getItems(Object userID, String[] objectIDs,
                                   int[] olderrorcode,
                                   String[] olderrormessage) throws OZRepositoryException {
    // An asOfTime of 0 means no point in time, so the current files are read.
    return this.getItemStreamsByVersion(userID, objectIDs, olderrorcode, olderrormessage, 0L);
  }

  /**
   * 해당 시점의 시퀀스 파일정보를 전달한다.
   * @param userID Object
   * @param objectIDs String[]
   * @param olderrorcode int[]
   * @param olderrormessage String[]
   * @param asOfTime long
   * @return InputStream[]
   * @throws OZRepositoryException
   */
  public InputStream[] getItemStreamsByVersion(Object userID, String[] objectIDs,
                                    int[] olderrorcode,
                                    String[] olderrormessage, long asOfTime) throws
      OZRepositoryException {
    // Each element of the returned array is an open stream or null. Closing the streams is left to
    // the caller.
    if(objectIDs == null) {
      throw new OZRepositoryException("ERROR : Item ID is null.");
    }

    BufferedInputStream[] seqFiles = new BufferedInputStream[objectIDs.length];
    BufferedInputStream seqFileBis = null;

    File file = null;
    for (int i = 0; i < objectIDs.length; i++) {
      try {
        file = null;

        // 히스토리를 이용해서 해당 시점의 이미지 파일을 가져온다.
        if (asOfTime > 0) {
          IOZHistoryInfoList itemList = this.adapterManager.
              getOZRepositoryItemHistory().getHistoryItemList(userID, objectIDs[i]);
          // size holds the index of the newest entry. For an empty history it is -1, so the loop
          // never runs and the item reports File Not Found.
          int size = itemList.getSize() - 1;
          for (int no = size; 0 <= no; no--) {
            if (itemList.getHistoryInfo(no).getHistoryCheckInTime() > asOfTime) {
              continue;
            } else {
              // 가장 최근 이력이 해당 시점 이전이면 현재 파일을 사용한다.
              if (no == size) {
                file = resolveItemFile(objectIDs[i]);
                break;
              }
              // 그 외에는 다음 이력에 보관된 파일을 사용한다.
              OZHistoryInfoImpl prearrangeHistoryInfo = (OZHistoryInfoImpl)
                  itemList.getHistoryInfo(no + 1);
              file = prearrangeHistoryInfo.getItemPath();
              break;
            }
          }
          if (file == null) {
            throw new OZRepositoryException(10606004,
                                            "File Not Found :" +
                                            objectIDs[i]);
          }
        } else {
          file = resolveItemFile(objectIDs[i]);
        }

        // A missing file shows up here as FileNotFoundException and is reported for this index
        // only.
        seqFileBis = new BufferedInputStream(new FileInputStream(file),
                                          this.bufferSize);
        seqFiles[i] = seqFileBis;
      } catch (Exception ex) {
        log.error(ex.getMessage(), ex);
        olderrorcode[i] = 10606004;
        StringBuffer sb = new StringBuffer();
        sb.append(ex.getMessage());
        sb.append("//");
        sb.append(StringUtil.stackTraceToString(ex));
        olderrormessage[i] = sb.toString();
        seqFiles[i] = null;
      }
    }
    return seqFiles;
  }

  /**
   * 여러개의 아이템을 가져올때 타임스탬프 값을 비교하여 신규/갱신된 대상만 반환하도록 한다.
   * @param userInfo Object
   * @param items String[]
   * @param s boolean[]
   * @param itemCutTimestamp long[]
   * @param olderrorcode int[]
   * @param olderrormessage String[]
   * @return InputStream[]
   * @throws OZRepositoryException
   */
  public InputStream[] getItems(Object userInfo, String[] items,
                                  boolean[] s, long[] itemCutTimestamp,
                                  int[] olderrorcode,
                                  String[] olderrormessage) throws
      OZRepositoryException {
    // An asOf of 0 compares timestamps against the current files only.
    return this.getItemStreams(userInfo, items, s, itemCutTimestamp,
                            olderrorcode, olderrormessage, 0L);
  }

  /**
   * getItems() 처럼 타임스탬프 값을 비교하여 시퀀스파일 데이터를 전달한다.
   * 추가로 해당 요청시점의 과거 시퀀스 파일정보를 반환한다.
   * @param userInfo Object
   * @param items String[] itemKeys
   * @param itemPreviewExists boolean[] itemPreviewExists
   * @param itemCutTimestamp long[] 동일 배열에서 타임스탬프 데이터를 주고받는다.
   * @param olderrorcode int[]
   * @param olderrormessage String[]
   * @param asOfRequestTime long is milliseconds.
   * @return InputStream[]
   * @throws OZRepositoryException
   */
  public InputStream[] getItemStreams(Object userInfo,
                                   String[] items,
                                   boolean[] itemPreviewExists,
                                   long[] itemCutTimestamp,
                                               int[] olderrorcode,
                                   String[] olderrormessage,
                                   long asOfRequestTime) throws
      OZRepositoryException {
    if(items == null) {
      throw new OZRepositoryException("ERROR : Item ID is null.");
    }

    BufferedInputStream[] seqFiles = new BufferedInputStream[items.length];
    BufferedInputStream seqFileBis = null;
    File file = null;
    for (int i = 0; i < items.length; i++) {
      try {
        file = null;

        // 상위 디렉토리로 이동하려는 문구에 대해서는 "ERROR" 반환한다.
        if(items[i].indexOf("../") >= 0 || items[i].indexOf("..\\") >= 0) {
          throw new OZRepositoryException("ERROR : Item file name is not exists :" + items[i]);
        }

        // 히스토리를 이용해서 해당 시점의 이미지 파일을 가져온다.
        if (asOfRequestTime > 0) {
          IOZHistoryInfoList itemList = this.adapterManager.
              getOZRepositoryItemHistory().getHistoryItemList(userInfo, items[i]);
          int size = itemList.getSize() - 1;
          for (int no = size; 0 <= no; no--) {
            if (itemList.getHistoryInfo(no).getHistoryCheckInTime() > asOfRequestTime) {
              continue;
            } else {
              // 가장 최근 이력이 해당 시점 이전이면 현재 파일을 사용한다.
              if (no == size) {
                file = resolveItemFile(items[i]);
                break;
              }
              // 그 외에는 다음 이력에 보관된 파일을 사용한다.
              OZHistoryInfoImpl prearrangeHistoryInfo = (OZHistoryInfoImpl)
                  itemList.getHistoryInfo(no + 1);
              file = prearrangeHistoryInfo.getItemPath();
              break;
            }
          }
          if (file == null) {
            throw new OZRepositoryException(10606004,
                                            "File Not Found :" +
                                            items[i]);
          }
        } else {
          file = resolveItemFile(items[i]);
        }
        // The file is checked for existence up front so that a missing item is reported with its
        // absolute path before any timestamp is compared.
        if (!file.exists()) {
          throw new OZRepositoryException(10606004,
                                          "File Not Found :" +
                                          file.getAbsolutePath());
        }

        // 타임스탬프가 같으면 변경되지 않은 것으로 보고
        // 스트림은 null, 타임스탬프는 0을 돌려준다.
        if (itemCutTimestamp[i] == RepositoryPathUtil.getFileTimestamp(file)) {
          itemCutTimestamp[i] = 0L;
          seqFiles[i] = null;
        } else {
          seqFileBis = new BufferedInputStream(new FileInputStream(file),
                                               this.bufferSize);
          seqFiles[i] = seqFileBis;
          // The timestamp is read again after the stream is opened. This is the value the caller
          // should send back on its next request.
          itemCutTimestamp[i] = RepositoryPathUtil.getFileTimestamp(file);
        }

        file = null;

      } catch (Exception ex) {
        log.error(ex.getMessage(), ex);

        olderrorcode[i] = 10606004;
        StringBuffer sb = new StringBuffer();
        sb.append(ex.getMessage());
        sb.append("//");
        sb.append(StringUtil.stackTraceToString(ex));
        olderrormessage[i] = sb.toString();

        seqFiles[i] = null;
        // Resetting the timestamp to 0 keeps a failed item from looking like a cached, unchanged
        // one.
        itemCutTimestamp[i] = 0L;
      }
    }
    return seqFiles;
  }

  /**
   * <p>지정한 문서번호에 대한 내용을 수신한다.</p>
   * @param userID 유저아이디
   * @param objectIDs       문서번호
   * @param extras extras
   * @param _ver_rl 버전 날짜값
   * @param extras2 extras2
   * @param olderrorcode 에러코드값
   * @param olderrormessage 에러메시지값
   * @throws OZRepositoryException
   * @return InputStream[]
   */
  public InputStream[] checkOutItem(Object userID, String[] objectIDs,
                                   String[] extras,
                                   long[] _ver_rl, String[] extras2,
                                   int[] olderrorcode,
                                   String[] olderrormessage) throws OZRepositoryException {
    if(objectIDs == null) {
      throw new OZRepositoryException("ERROR : Item ID is null.");
    }
    // Guests cannot check out at all, even for reading.
    if (OZLocalRepositoryAdapter.GUEST_ID.equals(userID.toString())) {
      throw new OZRepositoryException(10606012,
                                      "To checkout item user must have WRITE permission to item");
    }

    BufferedInputStream[] seqFiles = new BufferedInputStream[objectIDs.length];

    File file = null;
    BufferedInputStream bis = null;
    for (int i = 0; i < objectIDs.length; i++) {
      try {
        file = resolveItemFile(objectIDs[i]);
        // 파일 타임스탬프가 요청한 값보다 새로울 때만 스트림을 엽니다.
        if(RepositoryPathUtil.getFileTimestamp(file) > _ver_rl[i])
        {
          bis = new BufferedInputStream(new FileInputStream(file), this.bufferSize);
          seqFiles[i] = bis;
        } else {
          seqFiles[i] = null;
        }
      } catch (Exception ex) {
        log.error(ex.getMessage(), ex);
        olderrorcode[i] = 10606012;
        StringBuffer sb = new StringBuffer();
        sb.append(ex.getMessage());
        sb.append("//");
        sb.append(StringUtil.stackTraceToString(ex));
        olderrormessage[i] = sb.toString();
        seqFiles[i] = null;
      }
    }
    return seqFiles;
  }

  /**
   * <p>수신한 아이템을 등록합니다.</p>
   * @param userID 체크인하는 유저
   * @param objectIDs objectIDs
   * @param fileData 데이타
   * @param comment comment
   * @param extras2 extras2
   * @param olderrorcode 오류코드
   * @param olderrormessage 오류메시지
   * @throws OZRepositoryException
   * @return boolean[] 성공여부
   */
  public boolean[] checkInItem(Object userID, String[] objectIDs,
                               InputStream[] fileData,
                               String comment, boolean[] extras2,
                               int[] olderrorcode, String[] olderrormessage) throws OZRepositoryException {
    if(objectIDs == null) {
      throw new OZRepositoryException("ERROR : Item IDs is null.");
    }
    // The guest check fails the whole batch before any history entry is written or any file is
    // opened.
    if (OZLocalRepositoryAdapter.GUEST_ID.equals(userID.toString())) {
      throw new OZRepositoryException(10606011,
                                      "To checkin item user must have WRITE permission to item");
    }

    boolean[] result = new boolean[objectIDs.length];
    File file = null;
    byte[] readBuf = null;
    BufferedOutputStream bos = null;
    for (int i = 0; i < objectIDs.length; i++) {
      // 체크인인 경우엔 무조건 신규 파일을 생성하는 로직이다~
      try {
        file = resolveItemFile(objectIDs[i]);
        if (fileFilter.isArchiveFile(this.itemIdCodec.getParentRelativePath(file))) {
          throw new OZRepositoryException(10606030,
                                          "'" + objectIDs[i] +
                                          "' is System protection file");
        }
        // History is added before the file is overwritten, so the history store can keep the
        // content from before this check-in.
        if (this.repository.getRepositoryItemHistory() != null) {
          // 체크인 전에 이력을 먼저 추가한다.
          ( (LocalItemHistory) this.repository.getRepositoryItemHistory()).
              historyStore.backUpHistory(userID.toString(), objectIDs[i], comment);
        }

        bos = new BufferedOutputStream(new FileOutputStream(file.getAbsolutePath(),
            false));

        readBuf = new byte[this.bufferSize];
        int bytes_read = -1;

        // As in createItem, a null stream leaves the file truncated to empty, and the index still
        // counts as success.
        while (fileData[i] != null
               && (bytes_read = fileData[i].read(readBuf)) >= 0) {
          bos.write(readBuf, 0, bytes_read);
        }
        result[i] = true;
      } catch (Exception ex) {
        log.error(ex.getMessage(), ex);
        olderrorcode[i] = 10606011;
        StringBuffer sb = new StringBuffer();
        sb.append(ex.getMessage());
        sb.append("//");
        sb.append(StringUtil.stackTraceToString(ex));
        olderrormessage[i] = sb.toString();
        result[i] = false;
      } finally {
        if(bos !=  null) {
          try {
            bos.close();
          } catch (IOException ex2) {
            log.error(ex2.getMessage(), ex2);
            olderrorcode[i] = 10606011;
            olderrormessage[i] = ex2.getMessage() + "//" + StringUtil.stackTraceToString(ex2);
            result[i] = false;
          }
        }
      }
    }
    return result;
  }


  /**
   * <p>체크아웃 취소는 지원하지 않습니다.</p>
   * @param userID 유저아이디
   * @param objectIDs 문서번호
   * @param extras2 extras2
   * @param olderrorcode 에러코드
   * @param olderrormessage 에러메시지
   * @throws OZRepositoryException 항상 발생합니다.
   * @return InputStream[]
   */
  public InputStream[] undoCheckOutItem(Object userID, String[] objectIDs,
                                       boolean[] extras2, int[] olderrorcode,
                                       String[] olderrormessage) throws OZRepositoryException {
    throw new OZRepositoryException(10611001, "Not supported.");
  }

  /**
   * 해당 문서번호의 체크인 사용자인지를 확인합니다. 로컬에서는 항상 true 입니다.
   * @param userID Object
   * @param fileNames String[]
   * @throws OZRepositoryException
   * @return boolean[]
   */
  public boolean[] isCheckOutUser(Object userID, String[] fileNames) throws OZRepositoryException {
    // Every element is true, because local items have no per-user check-out owner. fileNames must
    // be non-null.
    boolean[] result = new boolean[fileNames.length];
    Arrays.fill(result, true);
    return result;
  }

  /**
   * 지원하지 않습니다.
   * @param userID Object
   * @param objectIDs String[]
   * @param extra2 String[]
   * @param fileData InputStream[]
   * @param comment String
   * @param extras2 long[]
   * @param olderrorcode int[]
   * @param olderrormessage String[]
   * @throws OZRepositoryException 항상 발생합니다.
   * @return String[]
   */
  public String[] addItems(Object userID, String[] objectIDs,
                                      String[] extra2,
                                      InputStream[] fileData, String comment,
                                      long[] extras2, int[] olderrorcode,
                                      String[] olderrormessage) throws OZRepositoryException {
    throw new OZRepositoryException(10611001, "Not supported.");
  }

  /**
   * 지원하지 않습니다.
   * @param userID Object
   * @param fileNames String[] objectIDs
   * @param fileData InputStream[] fileData
   * @param comment String
   * @param itemPreviewExists boolean[] itemPreviewExists
   * @param itemCutTimestamp long[]
   * @param olderrorcode int[]
   * @param olderrormessage String[]
   * @return boolean[]
   * @throws OZRepositoryException 항상 발생합니다.
   */
  public boolean[] updateItems(Object userID, String[] fileNames,
                                 InputStream[] fileData, String comment,
                                 boolean[] itemPreviewExists,
                                 long[] itemCutTimestamp, int[] olderrorcode,
                                 String[] olderrormessage) throws
      OZRepositoryException {
    throw new OZRepositoryException(10611001, "Not supported.");
  }

  /**
   * 해당 시점의 버전 복원은 지원하지 않습니다.
   * @param userID Object
   * @param objectID String
   * @param dateTime long
   * @return boolean
   * @throws OZRepositoryException 항상 발생합니다.
   */
  public boolean updateItemDate(Object userID, String objectID, long dateTime) throws
      OZRepositoryException {
    throw new OZRepositoryException(10611001, "Not supported.");
  }

  /**
   * 아이템의 이력정보 조회는 지원하지 않습니다.
   * @param userID Object
   * @param itemName String
   * @param onlyDesc boolean
   * @throws OZRepositoryException 항상 발생합니다.
   * @return IOZItemInfoList
   */
  public IOZItemInfoList getItemList(Object userID, String itemName,
                                         boolean onlyDesc) throws OZRepositoryException {
    throw new OZRepositoryException(10611001, "Not supported.");
  }

  /**
   * 아이템의 버전개수 조회는 지원하지 않습니다.
   * @param userID Object
   * @param itemName String
   * @throws OZRepositoryException 항상 발생합니다.
   * @return int
   */
  public int getItemCount(Object userID, String itemName) throws OZRepositoryException {
    throw new OZRepositoryException(10611001, "Not supported.");
  }
}
