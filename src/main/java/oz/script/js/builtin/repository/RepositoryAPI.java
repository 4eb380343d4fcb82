package oz.script.js.builtin.repository;

import com.ralreto.log4oz.OZLog;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.xerces.jaxp.DocumentBuilderFactoryImpl;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

import oz.framework.cp.OZCPException;
import oz.framework.log.OZLogManager;
import oz.framework.repositoryex.info.IOZCategoryInfo;
import oz.framework.repositoryex.info.IOZCategoryInfoList;
import oz.framework.repositoryex.info.IOZGroupInfo;
import oz.framework.repositoryex.info.IOZGroupInfoList;
import oz.framework.repositoryex.info.IOZHistoryInfo;
import oz.framework.repositoryex.info.IOZHistoryInfoList;
import oz.framework.repositoryex.info.IOZItemInfoList;
import oz.framework.repositoryex.info.IOZUserInfo;
import oz.framework.repositoryex.info.IOZUserInfoList;
import oz.framework.repositoryex.info.ISearchResult;
import oz.script.js.IBuiltInObject;
import oz.script.js.builtin.common.OZBinary;
import oz.server.OZServer;
import oz.server.ResourceManager;
import oz.version.OZSERVERFRAMEWORKVER;

import ozs.org.mozilla.javascript.NativeArray;
import ozs.org.mozilla.javascript.NativeJavaObject;

/**
 * Script-facing repository object. Each public call returns a result, or false, null, "" or "None"
 * on failure, and leaves the code and text for GetLastErrorCode and GetLastDetailErrorMessage.
 * Batch calls also report per-item codes in a caller-supplied array.
 */
public class RepositoryAPI implements IBuiltInObject
{
  /**
   * The logger name is the framework log version followed by ".ScriptModule".
   */
  private static final OZLog             cat                    = OZLogManager
                                                                    .getLogger(OZSERVERFRAMEWORKVER.getLogVer()+".ScriptModule");
  /**
   * Chunk size for copy, in bytes.
   */
  private static final int               DEFAULT_BUFFER_SIZE    = 4096;

  // 연결정보
  private String                         _serverIP;
  private int                            _serverPort;
  private int                            _serverURL;
  private String                         _user;
  private String                         _password;
  private boolean                        _isLogin;

  // 구현 객체
  private OZJSRepository                 _repositoryImpl;

  // 에러메시지
  private long                           _errorCode;
  private String                         _errorMessage;
  /**
   * Maps Long error code to message text, filled once by loadXML.
   */
  private HashMap                        codeMap                = new HashMap();

  /**
   * 생성자
   */
  public RepositoryAPI()
  {
    // codeMap is an instance field, so each RepositoryAPI parses the message file once, in its own
    // constructor. The file location depends on whether the server runs bare stand-alone.
    if (codeMap.size() == 0)
    {
      if(OZServer.isBareStandAlone )
      {
        loadXML(ResourceManager.getInstance().getPathProperties().getHomeDir() + "/bin/res/server_error_msg_en_us.xml");
      }
      else
      {
        loadXML(ResourceManager.getInstance().getPathProperties().getHomeDir() + "/conf/server_error_msg_en_us.xml");
      }
      
    }
  }

  public void Release()
  {
    // Dropping the implementation lets the next Login or LoginToServer create a fresh one. Every
    // other operation throws NullPointerException until then.
    if (_repositoryImpl != null)
    {
      _repositoryImpl = null;
    }
  }

  /**
   * server_error_msg_en_us.xml 파일을 읽어들여서 코드와 메시지를 매핑한다.
   * 
   * @param path
   */
  private void loadXML(String path)
  {

    FileInputStream in = null;

    try
    {
      cat.info("Loading server_error_msg_en_us.xml");

      File xmlPath = new File(path);
      // A missing file leaves codeMap empty and records 10611002. Construction still completes,
      // and the first operation's ClearErrorMessage discards that error.
      if (!xmlPath.exists())
      {
        String message = "server_error_msg_en_us.xml is not found.";
        cat.error(message);
        SetErrorMessage(10611002, message);
        return;
      }

      DocumentBuilderFactory builderFactory = new DocumentBuilderFactoryImpl();
      DocumentBuilder builder = builderFactory.newDocumentBuilder();

      in = new FileInputStream(xmlPath);
      // The first child of the document is cast to Element. A file with anything before the root
      // element fails the cast, and the outer catch records 10611002.
      Document doc = builder.parse(in);

      // 루트 노드
      Element node = (Element) doc.getChildNodes().item(0);

      // error code 노드
      NodeList codeNodes = node.getChildNodes();

      Element element;
      Text text;
      String code;
      String msg;
      int size = codeNodes.getLength();
      for (int i = 0; i < size; i++)
      {
        // Only element children are read; whitespace text between entries is skipped.
        if (!(codeNodes.item(i) instanceof Element))
        {
          continue;
        }
        
        element = (Element) codeNodes.item(i);
        // The code attribute must be a decimal number, optionally signed. A non-numeric or missing
        // code makes new Long throw. The catch then stops the loop, keeping only the entries read
        // before it.
        code = element.getAttribute("code").toUpperCase();

        // The first child of the entry is taken as its message text. An entry with no children
        // gets "", and a first child that is not text aborts the load like a bad code.
        text = (element.getChildNodes() == null) ? null : (Text) element.getChildNodes().item(0);
        msg = (text == null) ? "" : text.getData();

        // Keys are stored as Long. Lookups must use a Long, or the entry is not found.
        Long tmp = new Long(code);
        codeMap.put(tmp, msg);
      }
    }
    catch (Exception e)
    {
      // Any parse or format failure is logged and stored as 10611002. Entries already added stay
      // in codeMap.
      cat.error(e.getMessage());
      SetErrorMessage(10611002, e.getMessage());
    }
    finally
    {
      if (in != null)
      {
        try
        {
          in.close();
        }
        catch (IOException ioe)
        {
        }
        in = null;
      }
    }
  }

  /**
   * 레포지토리서버에 연결한다.
   * 
   * @param strIP
   * @param nPort
   * @param strUser
   * @param strPassword
   * @param bCompressDataFile
   * @return
   */
  public boolean LoginToServer(String strIP, int nPort, String strUser, String strPassword, boolean bCompressDataFile)
  {
    try
    {
      // Only the first successful login creates the implementation. Later calls return true
      // without using the new arguments until Release drops it.
      if (_repositoryImpl == null)
      {
       _repositoryImpl = new OZJSRemoteRepositoryImpl(strIP, nPort, strUser, strPassword, bCompressDataFile);
      }
      // True means only that the implementation object was constructed.
      return true;
    }
    catch (OZCPException e)
    {
      SetErrorMessage(e.getErrorCode(), e.getMessage());
      return false;
    }
  }

  /**
   * 레포지토리서버에 연결한다.
   * 
   * @param strURL
   * @param strUser
   * @param strPassword
   * @param bCompressDataFile
   * @return
   */
  public boolean LoginToServer(String strURL, String strUser, String strPassword, boolean bCompressDataFile)
  {
    try
    {
      if (_repositoryImpl == null)
      {
        _repositoryImpl = new OZJSRemoteRepositoryImpl(strURL, strUser, strPassword, bCompressDataFile);
      }
      return true;
    }
    catch (OZCPException e)
    {
      SetErrorMessage(e.getErrorCode(), e.getMessage());
      return false;
    }
  }

  /**
   * 로컬 레포지토리에 로그인한다.
   * 
   * @param strUser
   * @param strPassword
   * @return
   */
  public boolean Login(String strUser, String strPassword)
  {
    try
    {
      // Same reuse rule as LoginToServer: an existing implementation is kept, and these
      // credentials are ignored.
      if (_repositoryImpl == null)
      {
        _repositoryImpl = new OZJSLocalRepositoryImpl(strUser, strPassword);
      }
      return true;
    }
    catch (OZJSRepositoryException e)
    {
      SetErrorMessage(e.getErrorCode(), e.getErrorMessage());
      return false;
    }
  }

  /**
   * Always returns true. It leaves _repositoryImpl in place; Release is what drops it.
   */
  public boolean Logout()
  {
    ClearErrorMessage();
    boolean bRet = false;
    try
    {
      bRet = true;
    }
    catch (Exception e)
    {
      SetErrorMessage(0L, e.toString());
    }
    return bRet;
  }

  /**
   * Called at the start of each single operation, so the error state describes only the most
   * recent call.
   */
  private void ClearErrorMessage()
  {
    _errorCode = 0L;
    _errorMessage = "";
  }

  /**
   * Every stored error is also logged at error level, including each failing item of a batch.
   */
  private void SetErrorMessage(long errorCode, String errorMessage)
  {
    _errorCode = errorCode;
    _errorMessage = errorMessage;
    cat.error("[" + errorCode + "] " + errorMessage);
  }

  public String GetLastDetailErrorMessage()
  {
    return _errorMessage;
  }

  public long GetLastErrorCode()
  {
    return _errorCode;
  }

  public String GetErrorMessageByCode(long lErrorCode)
  {
    try
    {
      // Returns null, not "no message", for a code that is absent from the file. "no message" is
      // returned only if the lookup itself throws.
      return (String) codeMap.get(new Long(lErrorCode));
    }
    catch (Exception e)
    {
      return "no message";
    }
  }

  /**
   * 접근 가능한 최상위 노드 경로를 얻는다.
   *
   * @return
   */
  public String GetAccessibleTopNodePath()
  {
    ClearErrorMessage();
    String strTopNodePath = null;
    try
    {
      // Requires a prior Login or LoginToServer. With no implementation this throws
      // NullPointerException, which is not caught. Returns null when the repository reports an
      // error.
      strTopNodePath = _repositoryImpl.getAccessibleTopNode();
    }
    catch (OZJSRepositoryException e)
    {
      SetErrorMessage(e.getErrorCode(), e.getErrorMessage());
    }

    return strTopNodePath;
  }

  /**
   * 카테고리가 포함한 카테고리의 이름과 ID를 얻는다.
   * 
   * @param strCategoryPath
   * @param arCategoryNames
   * @param arCategoryIDs
   * @return
   */
  public boolean GetCategoryListInCategory(String strCategoryPath, NativeArray arCategoryNames, NativeArray arCategoryIDs)
  {
    ClearErrorMessage();
    boolean bRet = false;
    try
    {
      IOZCategoryInfoList categoryList = _repositoryImpl.getCategoryListInCategory(strCategoryPath);

      // The output arrays are filled from index 0 with names and IDs at the same index. Elements
      // already present beyond nCount are left as they were.
      int nCount = categoryList.getSize();

      for (int i = 0; i < nCount; i++)
      {
        IOZCategoryInfo categoryInfo = categoryList.getCategoryInfo(i);
        arCategoryNames.put(i, arCategoryNames, categoryInfo.getCategoryName());
        arCategoryIDs.put(i, arCategoryIDs, categoryInfo.getCategoryID());
      }
      bRet = true;
    }
    catch (OZJSRepositoryException e)
    {
      SetErrorMessage(e.getErrorCode(), e.getErrorMessage());
    }

    return bRet;
  }

  /**
   * 카테고리에 포함된 아이템의 이름을 얻는다.
   * 
   * @param strCategoryPath
   * @param arItemNames
   * @return
   */
  public boolean GetItemListInCategory(String strCategoryPath, NativeArray arItemNames)
  {
    ClearErrorMessage();
    boolean bRet = false;
    try
    {
      IOZItemInfoList itemList = _repositoryImpl.getItemListInCategory(strCategoryPath);
      int nCount = itemList.getSize();

      for (int i = 0; i < nCount; i++)
      {
        arItemNames.put(i, arItemNames, itemList.getItemInfo(i).getItemName());
      }
      bRet = true;
    }
    catch (OZJSRepositoryException e)
    {
      SetErrorMessage(e.getErrorCode(), e.getErrorMessage());
    }
    return bRet;
  }

  /**
   * 레포지토리의 strRepositoryPath에 아이템이 있는지 확인한다.
   * 
   * @param strRepositoryPath
   * @return
   */
  public boolean IsFileExist(String strRepositoryPath)
  {
    ClearErrorMessage();
    boolean bExist = false;
    try
    {
      // false is also returned on error, so only GetLastErrorCode tells "missing" from "failed".
      bExist = _repositoryImpl.hasItemInRepository(strRepositoryPath);
    }
    catch (OZJSRepositoryException e)
    {
      SetErrorMessage(e.getErrorCode(), e.getErrorMessage());
    }
    return bExist;
  }

  /**
   * 여러 아이템을 로컬 파일로 다운로드한다.
   *
   * @param sRepositoryFilePaths              :    레포지토리 파일 경로 리스트
   * @param arLocalFilePaths (IN Array)       :    다운로드받을 로컬 파일 경로 리스트
   * @param arErrorCodes (Out Array)          :    다운로드 작업 결과 코드 리스트
   * @param bCheckOutList                     :    읽기 전용으로 설정할지 여부 리스트
   * @return
   * 
   */
  public boolean DownloadFile(String[] sRepositoryFilePaths, NativeArray arLocalFilePaths, NativeArray arErrorCodes,
                              boolean[] bCheckOutList)
  {
    // 파라미터 체크
    if ((null == sRepositoryFilePaths) || (0 == sRepositoryFilePaths.length))
    {
      // A parameter failure writes "10606034" to slot 0 only, and no item is processed. The
      // object's own error state is not cleared or set here, so GetLastErrorCode still holds the
      // value from an earlier call.
      arErrorCodes.put(0, arErrorCodes, "10606034");
      return (false);
    }
    // arLocalFilePaths and bCheckOutList must be non-null. Their lengths must equal the number of
    // repository paths.
    if ((sRepositoryFilePaths.length != arLocalFilePaths.getLength()) || (sRepositoryFilePaths.length != bCheckOutList.length))
    {
      arErrorCodes.put(0, arErrorCodes, "10606034");
      return (false);
    }

    boolean bRet = true;
    long lErrorCode = 0L;
    for (int i = 0; i < sRepositoryFilePaths.length; i++)
    {
      // Items are processed in order, and one failure does not stop the rest. Each error slot gets
      // "0" on success or the item's error code as a decimal string. The method returns true only
      // if every item succeeded.
      if (DownloadFile(sRepositoryFilePaths[i], (String) arLocalFilePaths.get(i, arLocalFilePaths), bCheckOutList[i]) == true)
      {
        lErrorCode = 0;
      }
      else
      {
        // Read right after the failed call, because the next item's call clears the error state
        // again.
        lErrorCode = GetLastErrorCode();
        bRet = false;
      }
      // After the loop, GetLastErrorCode reflects only the last item processed, which is 0 if the
      // last one succeeded. Per-item results must be read from arErrorCodes.
      arErrorCodes.put(i, arErrorCodes, "" + lErrorCode);
    }
    return bRet;
  }
  
  /**
   * 여러 아이템을 다운로드한다.
   *
   * @param sRepositoryFilePaths              :    레포지토리 파일 경로 리스트
   * @param arLocalFilePaths (IN|OUT Array)   :    다운로드받을 파일 경로 리스트
   *                                              1. String Type: 로컬 파일 명을 받는다.
   *                                              2. OZBinary Type: 입력 OZBinary에 레포지토리 Item 복사
   *
   * @param arErrorCodes (Out Array)          :    다운로드 작업 결과 코드 리스트
   * @return
   * 
   */
  public boolean DownloadFile(String[] sRepositoryFilePaths, NativeArray arLocalFilePaths, NativeArray arErrorCodes)
  {
    // 파라미터 체크
    if ((null == sRepositoryFilePaths) || (0 == sRepositoryFilePaths.length))
    {
      arErrorCodes.put(0, arErrorCodes, "10606034");
      return (false);
    }
    if (sRepositoryFilePaths.length != arLocalFilePaths.getLength())
    {
      arErrorCodes.put(0, arErrorCodes, "10606034");
      return (false);
    }


    // The type of element 0 decides the path for every element. String entries go to the
    // local-file overload with all check-out flags false. Anything else is treated as a wrapped
    // OZBinary, so every element must have the same kind as the first.
    if( arLocalFilePaths.get(0, arLocalFilePaths) instanceof String )
    {
      // A new boolean array is all false, so none of the downloaded files is made read-only.
      boolean[] bCheckOutList = new boolean[sRepositoryFilePaths.length];
      return DownloadFile(sRepositoryFilePaths, arLocalFilePaths, arErrorCodes, bCheckOutList);
    }
    else
    {
      boolean bRet = true;
      long lErrorCode = 0L;
      for (int i = 0; i < sRepositoryFilePaths.length; i++)
      {
        // Each element must be a NativeJavaObject wrapping an OZBinary. Any other element throws
        // on the cast, and that exception is not caught here.
        if (DownloadFile(sRepositoryFilePaths[i], (OZBinary) ((NativeJavaObject) arLocalFilePaths.get(i, arLocalFilePaths)).unwrap()) == true)
        {
          lErrorCode = 0;
        }
        else
        {
          lErrorCode = GetLastErrorCode();
          bRet = false;
        }
        arErrorCodes.put(i, arErrorCodes, "" + lErrorCode);
      }
      return bRet;
    }
  }

  /**
   * 아이템을 로컬 파일로 다운로드한다.
   *
   * @param strRepositoryPath     :    레포지토리 파일 경로
   * @param strLocalPath          :    다운로드 파일 경로명
   * @param bIsCheckOut           :    다운로드한 파일을 읽기 전용으로 설정할지 여부
   * @return
   *
   */
  public boolean DownloadFile(String strRepositoryPath, String strLocalPath, boolean bIsCheckOut)
  {
    ClearErrorMessage();
    boolean bRet = false;
    try
    {
      InputStream in = _repositoryImpl.downloadFile(strRepositoryPath);
      writeInputStreamToFile(strLocalPath, in);
      // The file is marked read-only only after the content has been fully written and closed. A
      // later download to the same path will fail to open the file and report 10606033.
      if (bIsCheckOut)
      {
        // The result of setReadOnly is not checked. The call still returns true if the attribute
        // could not be set.
        File fileInfo = new File(strLocalPath);
        fileInfo.setReadOnly();
      }
      bRet = true;
    }
    catch (OZJSRepositoryException e)
    {
      SetErrorMessage(e.getErrorCode(), e.getErrorMessage());
    }
    return bRet;
  }

  /**
   * 아이템을 로컬 파일로 다운로드한다.
   *
   * @param strRepositoryPath     :    레포지토리 파일 경로
   * @param strLocalPath          :    다운로드 파일 경로명
   * @return
   *
   */
  public boolean DownloadFile(String strRepositoryPath, String strLocalPath)
  {
    return DownloadFile(strRepositoryPath, strLocalPath, false);
  }

  /**
   * 아이템을 OZBinary로 다운로드한다.
   *
   * @param strRepositoryPath :  레포지토리 파일 경로
   * @param binary               :  결과 값을 받는 OZBinary
   * @return
   *
   */
  public boolean DownloadFile(String strRepositoryPath, OZBinary binary)
  {
    ClearErrorMessage();
    boolean bRet = false;
    try
    {
      InputStream in = _repositoryImpl.downloadFile(strRepositoryPath);
      binary.ReadFromInputStream(in);
      bRet = true;
    }
    catch (IOException e)
    {
      // 10606033 is the same code writeInputStreamToFile uses for local I/O failures.
      SetErrorMessage(10606033, e.getMessage());
    }
    catch (OZJSRepositoryException e)
    {
      SetErrorMessage(e.getErrorCode(), e.getErrorMessage());
    }
    return bRet;
  }

  /**
   * 해당 버전의 아이템을 로컬 파일로 다운로드한다.
   *
   * @param strRepositoryPath     :    레포지토리 파일 경로
   * @param iItemHistoryVersion   :    콘텐츠 버전
   * @param strLocalPath          :    다운로드 파일 경로명
   * @return
   *
   */
  public boolean DownloadFileByVersion(String strRepositoryPath, int iItemHistoryVersion, String strLocalPath)
  {
    ClearErrorMessage();
    boolean bRet = false;
    try
    {
      InputStream in = _repositoryImpl.downloadFile(strRepositoryPath, iItemHistoryVersion);
      writeInputStreamToFile(strLocalPath, in);
      bRet = true;
    }
    catch (OZJSRepositoryException e)
    {
      SetErrorMessage(e.getErrorCode(), e.getErrorMessage());
    }
    return bRet;
  }

  /**
   * 해당 버전의 아이템을 OZBinary로 다운로드한다.
   *
   * @param strRepositoryPath     :    레포지토리 파일 경로
   * @param iItemHistoryVersion   :    콘텐츠 버전
   * @param binary                :  결과 값을 받는 OZBinary
   * @return
   */
  public boolean DownloadFileByVersion(String strRepositoryPath, int iItemHistoryVersion, OZBinary binary)
  {
    ClearErrorMessage();
    boolean bRet = false;
    try
    {
      InputStream in = _repositoryImpl.downloadFile(strRepositoryPath, iItemHistoryVersion);
      binary.ReadFromInputStream(in);
      bRet = true;
    }
    catch (IOException e)
    {
      SetErrorMessage(10606033, e.getMessage());
    }
    catch (OZJSRepositoryException e)
    {
      SetErrorMessage(e.getErrorCode(), e.getErrorMessage());
    }
    return bRet;
  }

  /**
   * 업로드 파일들을 입력한다.
   *
   * @param arLocalFilePaths  (IN Array)  : 업로드할 로컬 파일 경로 리스트
   * @param sRepositoryFilePaths          : 등록할 레포지토리 파일 이름 리스트
   * @param arErrorCodes (Out Array)      : 작업 결과 코드 리스트
   * @param bOverwriteList                : 덮어쓰기 옵션
   * @param strSummary                    : 설명
   * @return
   *
   */
  public boolean UploadFile(NativeArray arLocalFilePaths, String[] sRepositoryFilePaths, NativeArray arErrorCodes, boolean[] bOverwriteList,
                            String strSummary)
  {
    if ((null == sRepositoryFilePaths) || (0 == sRepositoryFilePaths.length))
    {
      arErrorCodes.put(0, arErrorCodes, "10606034");
      return (false);
    }

    // The overwrite list must be non-null and have one entry per path.
    if ((sRepositoryFilePaths.length != arLocalFilePaths.getLength()) || (sRepositoryFilePaths.length != bOverwriteList.length))
    {
      arErrorCodes.put(0, arErrorCodes, "10606034");
      return (false);
    }
    int nCount = sRepositoryFilePaths.length;
    boolean bRet = true;
    long lErrorCode = 0L;
    for (int i = 0; i < nCount; i++)
    {
      // The type is checked per element here, unlike DownloadFile. String and OZBinary entries may
      // be mixed.
      if( arLocalFilePaths.get(i, arLocalFilePaths) instanceof String )
      {
        if (this.UploadFile((String) arLocalFilePaths.get(i, arLocalFilePaths),
                            sRepositoryFilePaths[i], bOverwriteList[i], strSummary) == true)
        {
          lErrorCode = 0;
        }
        else
        {
          lErrorCode = GetLastErrorCode();
          bRet = false;
        }          
        arErrorCodes.put(i, arErrorCodes, "" + lErrorCode);
      }
      else
      {
        if (this.UploadFile((OZBinary)((NativeJavaObject)arLocalFilePaths.get(i, arLocalFilePaths)).unwrap(),
                            sRepositoryFilePaths[i], bOverwriteList[i], strSummary) == true)
        {
          lErrorCode = 0;
        }
        else
        {
          lErrorCode = GetLastErrorCode();
          bRet = false;
        }  
        arErrorCodes.put(i, arErrorCodes, "" + lErrorCode);
      }        
    }
    return bRet;
  }

  /**
   * 업로드 파일들을 입력한다. 덮어쓰기 옵션은 모두 false로 한다.
   *
   * @param arLocalFilePaths  (IN Array)  : 업로드할 로컬 파일 경로 리스트
   * @param sRepositoryFilePaths          : 등록할 레포지토리 파일 이름 리스트
   * @param arErrorCodes (Out Array)      : 작업 결과 코드 리스트
   * @param strSummary                    : 설명
   * @return
   *
   */
  public boolean UploadFile(NativeArray arLocalFilePaths, String[] sRepositoryFilePaths, NativeArray arErrorCodes, String strSummary)
  {
    if ((null == sRepositoryFilePaths) || (0 == sRepositoryFilePaths.length))
    {
      arErrorCodes.put(0, arErrorCodes, "10606034");
      return (false);
    }

    if (sRepositoryFilePaths.length != arLocalFilePaths.getLength())
    {
      arErrorCodes.put(0, arErrorCodes, "10606034");
      return (false);
    }

    // Every entry is false, so each upload is requested without overwrite.
    boolean[] bOverwriteList = new boolean[sRepositoryFilePaths.length];
    Arrays.fill(bOverwriteList, false);
    return (UploadFile(arLocalFilePaths, sRepositoryFilePaths, arErrorCodes, bOverwriteList, strSummary));
  }

  /**
   * 업로드 파일을 입력한다.
   *
   * @param strLocalPath                : 업로드할 로컬 파일 경로
   * @param strRepositoryFilePath       : 등록할 레포지토리 파일 이름
   * @param bOverwrite                  : 덮어쓰기 옵션
   * @param strSummary                  : 설명
   * @return
   *
   */
  public boolean UploadFile(String strLocalPath, String strRepositoryFilePath, boolean bOverwrite, String strSummary)
  {
    ClearErrorMessage();
    boolean bRet = false;
    InputStream in = null;
    // The local path is passed both as the source stream and as the item's name argument.
    try
    {
      in = this.GetInputStreamFromFile(strLocalPath);
      _repositoryImpl.uploadFile(in, strLocalPath, strRepositoryFilePath, bOverwrite, strSummary);
      bRet = true;
    }
    catch (OZJSRepositoryException e)
    {
      SetErrorMessage(e.getErrorCode(), e.getErrorMessage());
    }
    finally
    {
      if (in != null)
      {
        try
        {
          in.close();
        }
        catch (IOException ioe)
        {
        }
      }
    }
    return bRet;
  }

  /**
   * 업로드 파일을 입력한다.
   *
   * @param strLocalPath                : 업로드할 로컬 파일 경로
   * @param strRepositoryFilePath       : 등록할 레포지토리 파일 이름
   * @param strSummary                  : 설명
   * @return
   *
   */
  public boolean UploadFile(String strLocalPath, String strRepositoryFilePath, String strSummary)
  {
    return UploadFile(strLocalPath, strRepositoryFilePath, false, strSummary);
  }

  /**
   * 업로드 파일을 입력한다.
   *
   * @param binary                      : 업로드할 binary
   * @param strRepositoryFilePath       : 등록할 레포지토리 파일 이름
   * @param bOverwrite                  : 덮어쓰기 옵션
   * @param strSummary                  : 설명
   * @return
   *
   */
  public boolean UploadFile(OZBinary binary, String strRepositoryFilePath, boolean bOverwrite, String strSummary)
  {
    ClearErrorMessage();
    boolean bRet = false;

    InputStream in = null;
    try
    {
      in = binary.GetInputStream();
      // The binary's own name is used where the file variant passes the local path.
      _repositoryImpl.uploadFile(in, binary.GetName(), strRepositoryFilePath, bOverwrite, strSummary);
      bRet = true;
    }
    catch (OZJSRepositoryException e)
    {
      SetErrorMessage(e.getErrorCode(), e.getErrorMessage());
    }
    finally
    {
      if (in != null)
      {
        try
        {
          in.close();
        }
        catch (IOException ioe)
        {
        }
      }
    }
    return bRet;
  }

  /**
   * 업로드 파일을 입력한다.
   *
   * @param binary                      : 업로드할 binary
   * @param strRepositoryFilePath       : 등록할 레포지토리 파일 이름
   * @param strSummary                  : 설명
   * @return
   *
   */
  public boolean UploadFile(OZBinary binary, String strRepositoryFilePath, String strSummary)
  {
    return UploadFile(binary, strRepositoryFilePath, false, strSummary);
  }

  /**
   * 파일들을 체크인한다.
   *
   * @param arLocalPathList (IN Array)  : 업로드할 로컬 파일 경로 리스트
   * @param sRepositoryFilePaths        : 등록할 레포지토리 파일 이름 리스트
   * @param arErrorCodeList (Out Array) : 작업 결과 코드 리스트
   * @param bOverwriteList              : 덮어쓰기 옵션 리스트
   * @param strSummary                  : 설명
   * @return
   *
   */
  public boolean CheckIn(NativeArray arLocalPathList, String[] sRepositoryFilePaths, NativeArray arErrorCodeList, boolean[] bOverwriteList,
                         String strSummary)
  {
    // input 파라미터 체크
    if ((null == sRepositoryFilePaths) || (0 == sRepositoryFilePaths.length))
    {
      arErrorCodeList.put(0, arErrorCodeList, "10606034");
      return (false);
    }

    // bOverwriteList is not length-checked in this overload. It must be non-null and hold at least
    // as many entries as there are paths.
    if (sRepositoryFilePaths.length != arLocalPathList.getLength())
    {
      arErrorCodeList.put(0, arErrorCodeList, "10606034");
      return (false);
    }

    // do checkin
    int nCount = sRepositoryFilePaths.length;
    boolean bRet = true;
    long lErrorCode = 0L;
    for (int i = 0; i < nCount; i++)
    {
      // The type is checked per element, so local paths and OZBinary objects may be mixed.
      if( arLocalPathList.get(i, arLocalPathList) instanceof String )
      {
        if (this.CheckIn((String) arLocalPathList.get(i, arLocalPathList),
                         sRepositoryFilePaths[i], bOverwriteList[i], strSummary) == true)
        {
          lErrorCode = 0;
        }
        else
        {
          lErrorCode = GetLastErrorCode();
          bRet = false;
        }
        arErrorCodeList.put(i, arErrorCodeList, "" + lErrorCode);
      }
      else
      {
        if (this.CheckIn((OZBinary)((NativeJavaObject)arLocalPathList.get(i, arLocalPathList)).unwrap(),
                         sRepositoryFilePaths[i], bOverwriteList[i], strSummary) == true)
        {
          lErrorCode = 0;
        }
        else
        {
          lErrorCode = GetLastErrorCode();
          bRet = false;
        }
        arErrorCodeList.put(i, arErrorCodeList, "" + lErrorCode);
      }        
    }
    return bRet;
  }

  /**
   * 파일들을 체크인한다. 덮어쓰기 옵션은 모두 false로 한다.
   *
   * @param arLocalPathList (IN Array)  : 업로드할 로컬 파일 경로 리스트
   * @param sRepositoryFilePaths        : 등록할 레포지토리 파일 이름 리스트
   * @param arErrorCodeList (Out Array) : 작업 결과 코드 리스트
   * @param strSummary                  : 설명
   * @return
   *
   */
  public boolean CheckIn(NativeArray arLocalPathList, String[] sRepositoryFilePaths, NativeArray arErrorCodeList, String strSummary)
  {
    if ((null == sRepositoryFilePaths) || (0 == sRepositoryFilePaths.length))
    {
      arErrorCodeList.put(0, arErrorCodeList, "10606034");
      return (false);
    }

    if (sRepositoryFilePaths.length != arLocalPathList.getLength())
    {
      arErrorCodeList.put(0, arErrorCodeList, "10606034");
      return (false);
    }

    boolean[] bOverwriteList = new boolean[sRepositoryFilePaths.length];
    Arrays.fill(bOverwriteList, false);
    return (CheckIn(arLocalPathList, sRepositoryFilePaths, arErrorCodeList, bOverwriteList, strSummary));
  }

  /**
   * 파일을 체크인한다.
   *
   * @param strLocalPath          : 업로드할 로컬 파일 경로
   * @param strRepositoryFilePath : 등록할 레포지토리 파일 이름
   * @param bOverwrite            : 덮어쓰기 옵션
   * @param strSummary            : 설명
   * @return
   *
   */
  public boolean CheckIn(String strLocalPath, String strRepositoryFilePath, boolean bOverwrite, String strSummary)
  {
    ClearErrorMessage();
    boolean bRet = false;
    InputStream in = null;

    try
    {
      in = this.GetInputStreamFromFile(strLocalPath);
      _repositoryImpl.checkIn(bOverwrite, strRepositoryFilePath, in, strSummary);
      bRet = true;
    }
    catch (OZJSRepositoryException e)
    {
      SetErrorMessage(e.getErrorCode(), e.getErrorMessage());
    }
    finally
    {
      if (in != null)
      {
        try
        {
          in.close();
        }
        catch (IOException ioe)
        {
        }
      }
    }
    return bRet;
  }

  /**
   * 파일을 체크인한다.
   *
   * @param strLocalPath          : 업로드할 로컬 파일 경로
   * @param strRepositoryFilePath : 등록할 레포지토리 파일 이름
   * @param strSummary            : 설명
   * @return
   *
   */
  public boolean CheckIn(String strLocalPath, String strRepositoryFilePath, String strSummary)
  {
    return CheckIn(strLocalPath, strRepositoryFilePath, false, strSummary);
  }

  /**
   * binary를 체크인한다.
   *
   * @param binary                : 업로드할 binary
   * @param strRepositoryFilePath : 등록할 레포지토리 파일 이름
   * @param bOverwrite            : 덮어쓰기 옵션
   * @param strSummary            : 설명
   * @return
   *
   */
  public boolean CheckIn(OZBinary binary, String strRepositoryFilePath, boolean bOverwrite, String strSummary)
  {
    ClearErrorMessage();
    boolean bRet = false;

    InputStream in = null;
    try
    {
      in = binary.GetInputStream();
      _repositoryImpl.checkIn(bOverwrite, strRepositoryFilePath, in, strSummary);
      bRet = true;
    }
    catch (OZJSRepositoryException e)
    {
      SetErrorMessage(e.getErrorCode(), e.getErrorMessage());
    }
    finally
    {
      if (in != null)
      {
        try
        {
          in.close();
        }
        catch (IOException ioe)
        {
        }
      }
    }
    return bRet;
  }

  /**
   * binary를 체크인한다.
   *
   * @param binary                : 업로드할 binary
   * @param strRepositoryFilePath : 등록할 레포지토리 파일 이름
   * @param strSummary            : 설명
   * @return
   *
   */
  public boolean CheckIn(OZBinary binary, String strRepositoryFilePath, String strSummary)
  {
    return CheckIn(binary, strRepositoryFilePath, false, strSummary);
  }

  /**
   * 파일들을 체크아웃한다.
   *
   * @param sRepositoryFilePaths                : 체크 아웃할 대상 아이템 이름 리스트
   * @param arLocalPathList (IN|OUT Array)      : 다운로드받을 로컬 파일 경로 리스트
   * @param arErrorCodeList(Out Array)          : 작업결과 코드 반환 리스트
   * @param bOverwriteList                      : 덮어쓰기 옵션 리스트
   * @param strCommentLogs                      : 체크아웃시 기록 기록
   * @return
   */
  public boolean CheckOut(String[] sRepositoryFilePaths,
                          NativeArray arLocalPathList, // in or out
                          NativeArray arErrorCodeList,
                          boolean[] bOverwriteList,
                          String[] strCommentLogs)
  {
    // input 파라미터 체크
    if ((null == sRepositoryFilePaths) || (0 == sRepositoryFilePaths.length))
    {
      arErrorCodeList.put(0, arErrorCodeList, "10606034");
      return (false);
    }

    if (sRepositoryFilePaths.length != arLocalPathList.getLength())
    {
      arErrorCodeList.put(0, arErrorCodeList, "10606034");
      return (false);
    }
    // do checkout
    int nCount = sRepositoryFilePaths.length;
    boolean bRet = true;
    long lErrorCode = 0;
    String[] strValidComment = new String[nCount];
    // strCommentLogs may be null, or may contain nulls; both are sent as "". If non-null, it must
    // hold at least nCount entries. bOverwriteList must hold at least nCount entries as well.
    for (int i = 0; i < nCount; i++)
    {
      if (null == strCommentLogs || null == strCommentLogs[i])
      {
        strValidComment[i] = "";
      }
      else
      {
        strValidComment[i] = strCommentLogs[i];
      }
      
      // The type is checked per element, so local paths and OZBinary objects may be mixed.
      if( arLocalPathList.get(i, arLocalPathList) instanceof String )
      {
        if (this.CheckOut(sRepositoryFilePaths[i],
                          (String)arLocalPathList.get(i, arLocalPathList),
                          bOverwriteList[i],
                          strValidComment[i]) == true)
        {
          lErrorCode = 0;
        }
        else
        {
          lErrorCode = GetLastErrorCode();
          bRet = false;
        }
        arErrorCodeList.put(i, arErrorCodeList, "" + lErrorCode);
      }
      else
      {
        if (this.CheckOut(sRepositoryFilePaths[i],
                          (OZBinary)((NativeJavaObject)arLocalPathList.get(i, arLocalPathList)).unwrap(),
                          bOverwriteList[i],
                          strValidComment[i]) == true)
        {
          lErrorCode = 0;
        }
        else
        {
          lErrorCode = GetLastErrorCode();
          bRet = false;
        }
        arErrorCodeList.put(i, arErrorCodeList, "" + lErrorCode);
      }          
    }
    return bRet;
  }

  /**
   * 파일들을 체크아웃한다. 덮어쓰기 옵션은 모두 false로 한다.
   *
   * @param sRepositoryFilePaths                : 체크 아웃할 대상 아이템 이름 리스트
   * @param arLocalPathList (IN|OUT Array)      : 다운로드받을 로컬 파일 경로 리스트
   * @param arErrorCodeList(Out Array)          : 작업결과 코드 반환 리스트
   * @param strCommentLogs                      : 체크아웃시 기록 기록
   * @return
   */
  public boolean CheckOut(String[] sRepositoryFilePaths,
                          NativeArray arLocalPathList, // in or out
                          NativeArray arErrorCodeList,
                          String[] strCommentLogs)
  {
    // input 파라미터 체크
    if ((null == sRepositoryFilePaths) || (0 == sRepositoryFilePaths.length))
    {
      arErrorCodeList.put(0, arErrorCodeList, "10606034");
      return (false);
    }

    if (sRepositoryFilePaths.length != arLocalPathList.getLength())
    {
      arErrorCodeList.put(0, arErrorCodeList, "10606034");
      return (false);
    }

    // The array overload without an overwrite list uses false for every element. The single-item
    // CheckOut overloads without bOverwrite use true instead. Callers switching between the two
    // forms get different local-write behaviour.
    boolean[] bOverwriteList = new boolean[sRepositoryFilePaths.length];
    Arrays.fill(bOverwriteList, false);
    return (CheckOut(sRepositoryFilePaths, arLocalPathList, arErrorCodeList, bOverwriteList, strCommentLogs));
  }

  /**
   * 아이템을 체크아웃한다.
   *
   * @param strRepositoryPath     :   레포지토리 아이템 경로
   * @param strLocalPath          :   로컬 파일 경로
   * @param bOverwrite            :   덮어쓰기 옵션
   * @param strCommentLog         :   체크아웃 시 코멘트
   * @return
   *
   */
  public boolean CheckOut(String strRepositoryPath,
                          String strLocalPath,
                          boolean bOverwrite,
                          String strCommentLog)
  {
    ClearErrorMessage();
    boolean bRet = false;

    InputStream checkOutInput = null;
    try
    {
      // A null comment is sent as an empty string.
      checkOutInput = _repositoryImpl.checkOut(strRepositoryPath, strLocalPath, bOverwrite, (strCommentLog == null) ? "" : strCommentLog);
      // When bOverwrite is false the repository checkOut still runs and receives strLocalPath, but
      // nothing is written to the local file. The returned stream is only closed in the finally
      // block.
      if (bOverwrite)
      {
        writeInputStreamToFile(strLocalPath, checkOutInput);
      }
      bRet = true;
    }
    catch (OZJSRepositoryException e)
    {
      SetErrorMessage(e.getErrorCode(), e.getErrorMessage());
    }
    finally
    {
      if (checkOutInput != null)
      {
        try
        {
          checkOutInput.close();
        }
        catch (IOException ioe)
        {
        }
      }
    }
    return bRet;
  }

  /**
   * 아이템을 체크아웃한다.
   *
   * @param strRepositoryPath     :   레포지토리 아이템 경로
   * @param strLocalPath          :   로컬 파일 경로
   * @param strCommentLog         :   체크아웃 시 코멘트
   * @return
   *
   */
  public boolean CheckOut(String strRepositoryPath,
                          String strLocalPath,
                          String strCommentLog)
  {
    // Defaults bOverwrite to true, like the two-argument form.
    return CheckOut(strRepositoryPath, strLocalPath, true, strCommentLog);
  }

  /**
   * 아이템을 OZBinary로 체크아웃한다.
   *
   * @param strRepositoryPath     :   레포지토리 아이템 경로
   * @param binary                :   결과 값을 받는 OZBinary
   * @param bOverwrite            :   덮어쓰기 옵션
   * @param strCommentLog         :   체크아웃 시 코멘트
   * @return
   *
   */
  public boolean CheckOut(String strRepositoryPath,
                          OZBinary binary,
                          boolean bOverwrite,
                          String strCommentLog)
  {
    ClearErrorMessage();
    boolean bRet = false;

    InputStream checkOutInput = null;
    try
    {
      // The binary's name is passed where the file variant passes the local path.
      checkOutInput = _repositoryImpl.checkOut(strRepositoryPath, binary.GetName(), bOverwrite, (strCommentLog == null) ? "" : strCommentLog);
      // With bOverwrite false the binary is not filled, although the call still counts as a
      // success.
      if (bOverwrite)
      {
         binary.ReadFromInputStream(checkOutInput);
      }
      bRet = true;
    }
    catch (IOException e)
    {
      SetErrorMessage(10606033, e.getMessage());
    }
    catch (OZJSRepositoryException e)
    {
      SetErrorMessage(e.getErrorCode(), e.getErrorMessage());
    }
    finally
    {
      if (checkOutInput != null)
      {
        try
        {
          checkOutInput.close();
        }
        catch (IOException ioe)
        {
        }
      }
    }
    return bRet;
  }

  /**
   * 아이템을 OZBinary로 체크아웃한다.
   *
   * @param strRepositoryPath     :   레포지토리 아이템 경로
   * @param binary                :   결과 값을 받는 OZBinary
   * @param bOverwrite            :   덮어쓰기 옵션
   * @return
   *
   */
  public boolean CheckOut(String strRepositoryPath,
                          OZBinary binary,
                          boolean bOverwrite)
  {
    return CheckOut(strRepositoryPath, binary, bOverwrite, "");
  }

  /**
   * 아이템을 체크아웃한다.
   *
   * @param strRepositoryPath     :   레포지토리 아이템 경로
   * @param strLocalPath          :   로컬 파일 경로
   * @return
   *
   */
  public boolean CheckOut(String strRepositoryPath,
                          String strLocalPath)
  {
    // Defaults bOverwrite to true, so the checked-out content is written to strLocalPath. The
    // array form defaults to false.
    return CheckOut(strRepositoryPath, strLocalPath, true, "");
  }

  /**
   * 아이템을 체크아웃한다.
   *
   * @param strRepositoryPath     :   레포지토리 아이템 경로
   * @param strLocalPath          :   로컬 파일 경로
   * @param bOverwrite            :   덮어쓰기 옵션
   * @return
   *
   */
  public boolean CheckOut(String strRepositoryPath,
                          String strLocalPath,
                          boolean bOverwrite)
  {
    return CheckOut(strRepositoryPath, strLocalPath, bOverwrite, "");
  }

  /**
   * 파일들을 체크아웃한다.
   *
   * @param sRepositoryFilePaths                : 체크 아웃할 대상 아이템 이름 리스트
   * @param arLocalPathList (IN|OUT Array)      : 다운로드받을 로컬 파일 경로 리스트
   * @param arErrorCodeList(Out Array)          : 작업결과 코드 반환 리스트
   * @return
   *
   */
  public boolean CheckOut(String[] sRepositoryFilePaths,
                          NativeArray arLocalPathList, // in or out
                          NativeArray arErrorCodeList)
  {
    // Passes null comments. The four-argument array overload then fills the overwrite list with
    // false, so no element is written locally.
    return (this.CheckOut(sRepositoryFilePaths, arLocalPathList, arErrorCodeList, null));
  }

  /**
   * 파일/카테고리 언두 체크아웃
   *
   * @param sRepositoryFilePaths                : 체크 아웃할 대상 아이템 이름 리스트
   * @param arErrorCodeList(Out Array)          : 작업결과 코드 반환 리스트
   * @param bDownloadList                       : 다운로드 여부 선택 Array
   * @param arLocalPathList (IN Array)          : 다운로드받을 로컬 파일 경로 리스트
   * @return
   *
   */
  public boolean UndoCheckOut(String[] sRepositoryFilePaths,
                              NativeArray arErrorCodeList,
                              boolean[] bDownloadList,
                              NativeArray arLocalPathList)
  {
    // input 파라미터 체크
    if ((null == sRepositoryFilePaths) || (0 == sRepositoryFilePaths.length))
    {
      arErrorCodeList.put(0, arErrorCodeList, "10606034");
      return (false);
    }

    // All three arrays must be non-null and non-empty, and all must have the same length. Any
    // violation reports "10606034" in slot 0 and processes nothing.
    if ((null == bDownloadList) || (0 == bDownloadList.length))
    {
      arErrorCodeList.put(0, arErrorCodeList, "10606034");
      return (false);
    }

    if ((null == arLocalPathList) || (0 == arLocalPathList.getLength()))
    {
      arErrorCodeList.put(0, arErrorCodeList, "10606034");
      return (false);
    }

    if (sRepositoryFilePaths.length != bDownloadList.length
     || sRepositoryFilePaths.length != arLocalPathList.getLength())
    {
      arErrorCodeList.put(0, arErrorCodeList, "10606034");
      return (false);
    }
    int nCount = sRepositoryFilePaths.length;
    boolean bRet = true;
    long lErrorCode = 0L;
    for (int i = 0; i < nCount; i++)
    {
      arLocalPathList.get(i, arLocalPathList);
      if( arLocalPathList.get(i, arLocalPathList) instanceof String )
      {
        if (this.UndoCheckOut(sRepositoryFilePaths[i],
                              bDownloadList[i],
                              (String) arLocalPathList.get(i, arLocalPathList)) == true)
        {
          lErrorCode = 0;
        }
        else
        {
          lErrorCode = GetLastErrorCode();
          bRet = false;
        }
        arErrorCodeList.put(i, arErrorCodeList, "" + lErrorCode);
      }
      else
      {
        if (this.UndoCheckOut(sRepositoryFilePaths[i],
                              bDownloadList[i],
                              (OZBinary)((NativeJavaObject)arLocalPathList.get(i, arLocalPathList)).unwrap()) == true)
        {
          lErrorCode = 0;
        }
        else
        {
          lErrorCode = GetLastErrorCode();
          bRet = false;
        }
        arErrorCodeList.put(i, arErrorCodeList, "" + lErrorCode);
      }          
    }
    return bRet;
  }

  /**
   * 파일/카테고리 언두 체크아웃
   *
   * @param sRepositoryFilePaths                : 체크 아웃할 대상 아이템 이름 리스트
   * @param arErrorCodeList(Out Array)          : 작업결과 코드 반환 리스트
   * @return
   *
   */
  public boolean UndoCheckOut(String[] sRepositoryFilePaths,
                              NativeArray arErrorCodeList)
  {
    // input 파라미터 체크
    if ((null == sRepositoryFilePaths) || (0 == sRepositoryFilePaths.length))
    {
      arErrorCodeList.put(0, arErrorCodeList, "10606034");
      return (false);
    }

    // Builds placeholder arguments with download off and "" as each local path. Every element
    // therefore takes the String path, and nothing is written locally.
    boolean[] bDownloadList = new boolean[sRepositoryFilePaths.length];
    Arrays.fill(bDownloadList, false);
    NativeArray arLocalPathList = new NativeArray(sRepositoryFilePaths.length);
    for (int i = 0; i < sRepositoryFilePaths.length; i++)
    {
      arLocalPathList.put(i, arLocalPathList, "");
    }
    return (UndoCheckOut(sRepositoryFilePaths, arErrorCodeList, bDownloadList, arLocalPathList));
  }

  /**
   * 아이템/카테고리 undocheckout. 기존 파일 다운로드 옵션 추가
   *
   * @param strRepositoryFilePath               : 언두 체크아웃할 아이템 경로
   * @param bDonwload                           : 다운로드 여부
   * @param strLocalPath                        : 다운로드받을 로컬 파일 경로
   * @return
   *
   */
  public boolean UndoCheckOut(String strRepositoryFilePath, boolean bDonwload, String strLocalPath)
  {
    ClearErrorMessage();
    boolean bRet = false;
    try
    {
      // The returned stream is only consumed when bDonwload is true. In that case
      // writeInputStreamToFile also closes it.
      InputStream downloadInputStream = _repositoryImpl.undoCheckOut(strRepositoryFilePath, bDonwload);
      if (bDonwload)
      {
        writeInputStreamToFile(strLocalPath, downloadInputStream);
      }
      bRet = true;
    }
    catch (OZJSRepositoryException e)
    {
      SetErrorMessage(e.getErrorCode(), e.getErrorMessage());
    }
    return bRet;
  }
  /**
   * 아이템/카테고리 undocheckout. 기존 파일 다운로드 옵션 추가
   *
   * @param strRepositoryFilePath               : 언두 체크아웃할 아이템 경로
   * @param bDonwload                           : 다운로드 여부
   * @param binary                              : 결과 값을 받는 OZBinary
   * @return
   *
   */
  public boolean UndoCheckOut(String strRepositoryFilePath, boolean bDonwload, OZBinary binary)
  {
    ClearErrorMessage();
    boolean bRet = false;
    try
    {
      InputStream downloadInputStream = _repositoryImpl.undoCheckOut(strRepositoryFilePath, bDonwload);
      if (bDonwload)
      {
         binary.ReadFromInputStream(downloadInputStream);
      }
      bRet = true;
    }
    catch (IOException e)
    {
      SetErrorMessage(10606033, e.getMessage());
    }
    catch (OZJSRepositoryException e)
    {
      SetErrorMessage(e.getErrorCode(), e.getErrorMessage());
    }
    return bRet;
  }

  /**
   * 아이템/카테고리 undocheckout. 다운로드는 하지 않는다.
   *
   * @param strRepositoryFilePath               : 언두 체크아웃할 아이템 경로
   * @return
   *
   */
  public boolean UndoCheckOut(String strRepositoryFilePath)
  {
    // Undoes the check-out without downloading; the empty path is never opened.
    return UndoCheckOut(strRepositoryFilePath, false, "");
  }

  /**
   * 해당 아이템이 체크아웃되어 있는 폴더 위치를 반환한다.
   *
   * @param strRepositoryFilePath               : 레포지토리 아이템 이름
   * @return
   *
   */
  public String GetCheckOutFolder(String strRepositoryFilePath)
  {
    ClearErrorMessage();
    try
    {
      return this._repositoryImpl.getCheckOutFolder(strRepositoryFilePath);
    }
    catch (OZJSRepositoryException e)
    {
      SetErrorMessage(e.getErrorCode(), e.getErrorMessage());
    }
    return "";
  }

  /**
   * 현재 체크아웃 수행한 아이디를 반환한다.
   *
   * @param strRepositoryFilePath               : 레포지토리 아이템 이름
   * @return
   *
   */
  public String GetCheckOutUserName(String strRepositoryFilePath)
  {
    ClearErrorMessage();
    try
    {
      return this._repositoryImpl.getCheckOutUserName(strRepositoryFilePath);
    }
    catch (OZJSRepositoryException e)
    {
      SetErrorMessage(e.getErrorCode(), e.getErrorMessage());
    }
    return "";
  }

  /**
   * 카테고리를 추가한다.
   *
   * @param categoryName               : 레포지토리 카테고리 이름
   * @param categoryPath               : 레포지토리 카테고리 위치
   * @param strComment                 : 설명
   * @return
   *
   */
  public boolean AddCategory(String categoryName, String categoryPath, String strComment)
  {
    ClearErrorMessage();
    try
    {
      this._repositoryImpl.addCategory(categoryName, categoryPath, strComment);
      return true;
    }
    catch (OZJSRepositoryException e)
    {
      SetErrorMessage(e.getErrorCode(), e.getErrorMessage());
      return false;
    }
  }

  /**
   * 카테고리를 삭제한다.
   *
   * @param strRepositoryFilePath               : 레포지토리 카테고리 이름
   * @param strSummary                          : 설명
   * @return
   *
   */
  public boolean DeleteCategory(String strRepositoryFilePath, String strSummary)
  {
    ClearErrorMessage();
    try
    {
      this._repositoryImpl.deleteCategory(strRepositoryFilePath, strSummary);
      return true;
    }
    catch (OZJSRepositoryException e)
    {
      SetErrorMessage(e.getErrorCode(), e.getErrorMessage());
      return false;
    }
  }

  /**
   * 다수의 아이템을 삭제한다.
   *
   * @param arItemPathList(IN Array)            : 다수의 아이템 경로
   * @param arErrorCodeList(Out Array)          : 아이템 삭제 결과 코드
   * @param strSummary                          : 설명
   * @return
   *
   */
  public boolean DeleteItems(String[] arItemPathList, NativeArray arErrorCodeList, String strSummary)
  {
    // input 파라미터 체크
    if ((null == arItemPathList) || (0 == arItemPathList.length))
    {
      arErrorCodeList.put(0, arErrorCodeList, "10606034");
      return (false);
    }

    // Unlike the other batches, there is no second array to match in length. A failure only marks
    // its own slot and does not stop later deletions.
    int nCount = arItemPathList.length;
    boolean bRet = true;
    long lErrorCode = 0L;
    for (int i = 0; i < nCount; i++)
    {
      if (DeleteItem(arItemPathList[i], strSummary) == true)
      {
        lErrorCode = 0;
      }
      else
      {
        lErrorCode = GetLastErrorCode();
        bRet = false;
      }
      arErrorCodeList.put(i, arErrorCodeList, "" + lErrorCode);
    }
    return bRet;
  }

  /**
   * 아이템을 삭제한다,
   *
   * @param strItemPath                 : 아이템 경로
   * @param strSummary                  : 설명
   * @return
   *
   */
  public boolean DeleteItem(String strItemPath, String strSummary)
  {
    ClearErrorMessage();
    try
    {
      this._repositoryImpl.deleteItem(strItemPath, strSummary);
      return true;
    }
    catch (OZJSRepositoryException e)
    {
      SetErrorMessage(e.getErrorCode(), e.getErrorMessage());
      return false;
    }
  }

  /**
   * 카테고리 이름을 변경한다,
   *
   * @param previousCategoryPath            : 카테고리 경로
   * @param strPreviousCategoryName         : 이전 카테고리 이름
   * @param strNextCategoryName             : 변경할 카테고리 이름
   * @return
   *
   */
  public boolean RenameCategory(String previousCategoryPath, String strPreviousCategoryName, String strNextCategoryName)
  {
    ClearErrorMessage();
    try
    {
      this._repositoryImpl.renameCategory(previousCategoryPath, strPreviousCategoryName, strNextCategoryName);
      return true;
    }
    catch (OZJSRepositoryException e)
    {
      SetErrorMessage(e.getErrorCode(), e.getErrorMessage());
      return false;
    }
  }

  /**
   * 아이템 이름을 변경한다,
   *
   * @param strItemPath            : 아이템 경로
   * @param strPreviousName     : 변경 전 아이템 이름
   * @param strNextName         : 변경 후 아이템 이름
   * @return
   *
   */
  public boolean RenameItem(String strItemPath, String strPreviousName, String strNextName)
  {
    ClearErrorMessage();
    try
    {
      this._repositoryImpl.renameItem(strItemPath, strPreviousName, strNextName);
      return true;
    }
    catch (OZJSRepositoryException e)
    {
      SetErrorMessage(e.getErrorCode(), e.getErrorMessage());
      return false;
    }
  }

  /**
   * 아이템의 히스토리 리스트를 가져온다.
   *
   * @param strItemPath                 : 아이템 경로
   * @param strItemIDList               : 아이템 ID 목록
   * @param strItemVersionList          : 히스토리 버전 목록
   * @param strItemCheckInTimeList      : 체크인 시간 목록
   * @param strItemCheckInUserList      : 체크인 사용자 목록
   * @param strItemCheckInCommentList   : 체크인 코멘트 목록 (null이면 무시)
   * @return
   *
   */
  public boolean GetHistoryItemList( String strItemPath,
                                     NativeArray strItemIDList,             // out
                                     NativeArray strItemVersionList,        // out
                                     NativeArray strItemCheckInTimeList,    // out
                                     NativeArray strItemCheckInUserList,    // out
                                     NativeArray strItemCheckInCommentList) // out
  {
    ClearErrorMessage();
    try
    {
      IOZHistoryInfoList historyInfoList = this._repositoryImpl.getHistoryItemList(strItemPath);
      int nCount = historyInfoList.getSize();
      IOZHistoryInfo tempHistoryInfo;
      for (int i = 0; i < nCount; i++)
      {
        tempHistoryInfo = historyInfoList.getHistoryInfo(i);
        strItemIDList.put(i, strItemIDList, tempHistoryInfo.getItemID());
        // The version is stored as a string, unlike SearchItems, which stores Integer values.
        strItemVersionList.put(i, strItemVersionList, "" + tempHistoryInfo.getHistoryItemVersion());
        // The check-in time is converted with Date's constructor, which treats it as milliseconds
        // since the epoch.
        strItemCheckInTimeList.put(i, strItemCheckInTimeList, new Date(tempHistoryInfo.getHistoryCheckInTime()));
        strItemCheckInUserList.put(i, strItemCheckInUserList, tempHistoryInfo.getHistoryCheckInUser());

        // The comment array is optional; the five-argument overload passes null.
        if( null != strItemCheckInCommentList )
          strItemCheckInCommentList.put(i, strItemCheckInCommentList, tempHistoryInfo.getHistoryCheckInComment());
      }
      return true;
    }
    catch (OZJSRepositoryException e)
    {
      SetErrorMessage(e.getErrorCode(), e.getErrorMessage());
      return false;
    }
  }

  /**
   * 아이템의 히스토리 정보를 가져온다.
   *
   * @param strItemPath                 : 아이템 경로
   * @param strItemIDList               : 아이템 ID 목록
   * @param strItemVersionList          : 히스토리 버전 목록
   * @param strItemCheckInTimeList      : 체크인 시간 목록
   * @param strItemCheckInUserList      : 체크인 사용자 목록
   * @return
   */
  public boolean GetHistoryItemList( String strItemPath,
                                     NativeArray strItemIDList,             // out
                                     NativeArray strItemVersionList,        // out
                                     NativeArray strItemCheckInTimeList,    // out
                                     NativeArray strItemCheckInUserList)    // out
  {
    return( this.GetHistoryItemList(strItemPath,
                                    strItemIDList,
                                    strItemVersionList,
                                    strItemCheckInTimeList,
                                    strItemCheckInUserList,
                                    null) );
  }

  /**
   * 아이템을 과거 버전으로 롤백한다.
   *
   * @param strItemPath             :   아이템 경로
   * @param iItemVersion            :   히스토리 버전
   * @param strSummary              :   요약 정보
   * @return
   *
   */
  public boolean RollbackItem(String strItemPath, int iItemVersion, String strSummary)
  {
    ClearErrorMessage();
    try
    {
      this._repositoryImpl.rollbackItem(strItemPath, iItemVersion, strSummary);
      return true;
    }
    catch (OZJSRepositoryException e)
    {
      SetErrorMessage(e.getErrorCode(), e.getErrorMessage());
      return false;
    }
  }

  /**
   * 아이템의 히스토리 정보를 삭제한다.
   *
   * @param strItemPath             :   아이템 경로
   * @param iItemVersion            :   히스토리 버전
   * @return
   *
   */
  public boolean ClearHistoryItem(String strItemPath, int iItemVersion)
  {
    ClearErrorMessage();
    try
    {
      this._repositoryImpl.clearHistoryItem(strItemPath, iItemVersion);
      return true;
    }
    catch (OZJSRepositoryException e)
    {
      SetErrorMessage(e.getErrorCode(), e.getErrorMessage());
      return false;
    }
  }

  /**
   * 사용자의 그룹 경로를 알려준다.
   *
   * @param strUserName             : 유저 이름
   * @return
   *
   */
  public String GetGroupPathOfUser(String strUserName)
  {
    ClearErrorMessage();
    try
    {
      return this._repositoryImpl.getGroupPathOfUser(strUserName);
    }
    catch (OZJSRepositoryException e)
    {
      SetErrorMessage(e.getErrorCode(), e.getErrorMessage());
    }
    return "";
  }

  /**
   * 지정된 경로에속한 Group의 이름과 ID를 줌
   *
   * @param strGroupPath             : 그룹 경로
   * @param strGroupList             : 그룹 이름 목록
   * @param group2                   : 그룹 ID 목록
   * @return
   *
   */
  public boolean GetGroupListInGroup(String strGroupPath, NativeArray strGroupList, NativeArray group2)
  {
    ClearErrorMessage();
    try
    {
      IOZGroupInfoList listInfo = this._repositoryImpl.getGroupListInGroup(strGroupPath);
      IOZGroupInfo tempInfo;
      int nCount = listInfo.getSize();
      for (int i = 0; i < nCount; i++)
      {
        tempInfo = listInfo.getGroupInfo(i);
        strGroupList.put(i, strGroupList, tempInfo.getGroupName());
        group2.put(i, group2, tempInfo.getGroupID());
      }
      return true;
    }
    catch (OZJSRepositoryException e)
    {
      SetErrorMessage(e.getErrorCode(), e.getErrorMessage());
      return false;
    }
  }

  /**
   * 지정된 경로에속한 Group의 admin들을 줌.
   *
   * @param strGroupPath                 : 그룹 경로
   * @param strGroupAdminListList        : 그룹 관리자 목록
   * @return
   *
   */
  public boolean GetGroupAdminListInGroup(String strGroupPath, NativeArray strGroupAdminListList)
  {
    ClearErrorMessage();
    try
    {
      IOZGroupInfoList listInfo = this._repositoryImpl.getGroupListInGroup(strGroupPath);
      int nCount = listInfo.getSize();
      // count runs across all groups, so the admins of every group are flattened into one array.
      int count = 0;

      for (int i = 0; i < nCount; i++)
      {
        // Only the map's values are copied, not its keys. Their order within a group follows
        // HashMap iteration and is unspecified. Admins shared by several groups appear once per
        // group.
        HashMap map = listInfo.getGroupInfo(i).getGroupAdminList();
        Iterator iter = map.keySet().iterator();
        while (iter.hasNext())
        {
          String k = (String) iter.next();
          strGroupAdminListList.put(count++, strGroupAdminListList, (String) map.get(k));
        }

      }
      return true;
    }
    catch (OZJSRepositoryException e)
    {
      SetErrorMessage(e.getErrorCode(), e.getErrorMessage());
      return false;
    }
  }

  /**
   * 지정된 그룹 경로에 속한 유져의 정보를 돌려준다.
   *
   * @param strGroupPath             : 그룹 경로
   * @param strUserNameList          : 유져 이름 목록
   * @param strUserPasswordList      : 유져 패스워드 목록
   * @param strUserDescList          : 유져 설명 목록
   * @return
   *
   */
  public boolean GetUserListInGroup( String strGroupPath,
                                     NativeArray strUserNameList,
                                     NativeArray strUserPasswordList,
                                     NativeArray strUserDescList)
  {
    ClearErrorMessage();
    try
    {
      IOZUserInfoList listInfo = this._repositoryImpl.getUserListInGroup(strGroupPath);
      IOZUserInfo tempInfo;
      int nCount = listInfo.getSize();
      for (int i = 0; i < nCount; i++)
      {
        tempInfo = listInfo.getUserInfo(i);
        strUserNameList.put(i, strUserNameList, tempInfo.getUserName());
        strUserPasswordList.put(i, strUserPasswordList, tempInfo.getPassword());
        strUserDescList.put(i, strUserDescList, tempInfo.getDesc());
      }
      return true;
    }
    catch (OZJSRepositoryException e)
    {
      SetErrorMessage(e.getErrorCode(), e.getErrorMessage());
      return false;
    }
  }

  /**
   * 그룹을 만드는 메서드
   *
   * @param strParentGroupPath      :   부모 경로
   * @param strGroupName            :   그룹 이름
   * @param strGroupDesc            :   설명 문자열
   * @return
   *
   */
  public boolean CreateGroup(String strParentGroupPath, String strGroupName ,String strGroupDesc)
  {
    ClearErrorMessage();
    try
    {
      this._repositoryImpl.createGroup(strParentGroupPath, strGroupName, strGroupDesc);
      return true;
    }
    catch (OZJSRepositoryException e)
    {
      SetErrorMessage(e.getErrorCode(), e.getErrorMessage());
      return false;
    }
  }

  public boolean CreateGroup(String strParentGroupPath, String strGroupName)
  {
    return( this.CreateGroup(strParentGroupPath, strGroupName, "") );
  }
  /**
   * 해당 그룹을 삭제한다.
   *
   * @param strGroupPath    :   그룹 경로
   * @return
   *
   */
  public boolean DeleteGroup(String strGroupPath)
  {
    ClearErrorMessage();
    try
    {
      this._repositoryImpl.deleteGroup(strGroupPath);
      return true;
    }
    catch (OZJSRepositoryException e)
    {
      SetErrorMessage(e.getErrorCode(), e.getErrorMessage());
      return false;
    }
  }

  /**
   * 해당 그룹 이름을 변경.
   *
   * @param strOldGroupPath             :   그룹 경로
   * @param strNewGroupName             :   변경할 신규 그룹 이름
   * @return
   *
   */
  public boolean UpdateGroupName(String strOldGroupPath, String strNewGroupName)
  {
    ClearErrorMessage();
    try
    {
      this._repositoryImpl.updateGroupName(strOldGroupPath, strNewGroupName);
      return true;
    }
    catch (OZJSRepositoryException e)
    {
      SetErrorMessage(e.getErrorCode(), e.getErrorMessage());
      return false;
    }
  }

  /**
   * 사용자를 만드는 메서드
   *
   * @param strUserGroupPath        :   부모 경로
   * @param strUserName             :   사용자 이름
   * @param strUserPassword         :   사용자 비밀번호
   * @param strUserDesc             :   설명 문자열
   * @return
   *
   */
  public boolean CreateUser(String strUserGroupPath, String strUserName, String strUserPassword, String strUserDesc)
  {
    ClearErrorMessage();
    try
    {
      this._repositoryImpl.createUser(strUserGroupPath, strUserName, strUserPassword, strUserDesc);
      return true;
    }
    catch (OZJSRepositoryException e)
    {
      SetErrorMessage(e.getErrorCode(), e.getErrorMessage());
      return false;
    }
  }

  /**
   * 사용자를 만드는 메서드
   *
   * @param strUserGroupPath        :   부모 경로
   * @param strUserName             :   사용자 이름
   * @param strUserPassword         :   사용자 비밀번호
   * @return
   *
   */
  public boolean CreateUser(String strUserGroupPath, String strUserName, String strUserPassword)
  {
    return (this.CreateUser(strUserGroupPath, strUserName, strUserPassword, ""));
  }

  /**
   * 사용자 이름을 변경할 때 사용하는 메서드
   *
   * @param strOldUserName          :   변경 전 사용자 이름
   * @param strNewUserName          :   변경할 사용자 이름
   * @return
   *
   */
  public boolean UpdateUserName(String strOldUserName, String strNewUserName)
  {
    ClearErrorMessage();
    try
    {
      this._repositoryImpl.updateUserName(strOldUserName, strNewUserName);
      return true;
    }
    catch (OZJSRepositoryException e)
    {
      SetErrorMessage(e.getErrorCode(), e.getErrorMessage());
      return false;
    }
  }
  /**
   * 사용자 비밀번호를 확인하는 메서드
   *
   * @param strUserName             :   사용자 이름
   * @param strUserPassword         :   확인할 비밀번호
   * @return 비밀번호 확인 결과
   *
   */
  public boolean CheckUserPassword(String strUserName, String strUserPassword)
  {
    ClearErrorMessage();
    try
    {
      return(this._repositoryImpl.checkUserPassword(strUserName, strUserPassword));
    }
    catch (OZJSRepositoryException e)
    {
      SetErrorMessage(e.getErrorCode(), e.getErrorMessage());
      return false;
    }
  }
  /**
   * 사용자 비밀번호를 변경하는 메서드
   *
   * @param strUserName             :   사용자 이름
   * @param strUserPasswordOld      :   원래 비밀번호
   * @param strUserPasswordNew      :   변경할 비밀번호
   * @return
   *
   */
  public boolean UpdateUserPassword(String strUserName, String strUserPasswordOld, String strUserPasswordNew)
  {
    ClearErrorMessage();
    try
    {
      this._repositoryImpl.updateUserPassword(strUserName, strUserPasswordOld, strUserPasswordNew);
      return true;
    }
    catch (OZJSRepositoryException e)
    {
      SetErrorMessage(e.getErrorCode(), e.getErrorMessage());
      return false;
    }
  }

  /**
   * 사용자 설명 상태 변경시 사용하는 메서드
   *
   * @param strUserName             :   사용자 이름
   * @param strNewUserDesc          :   변경할 사용자 설명문자열
   * @return
   *
   */
  public boolean UpdateUserDescription(String strUserName, String strNewUserDesc)
  {
    ClearErrorMessage();
    try
    {
      this._repositoryImpl.updateUserDescription(strUserName, strNewUserDesc);
      return true;
    }
    catch (OZJSRepositoryException e)
    {
      SetErrorMessage(e.getErrorCode(), e.getErrorMessage());
      return false;
    }
  }

  /**
   * 사용자 삭제시 사용되는 메서드
   *
   * @param strUserName             :   사용자 이름
   * @return
   *
   */
  public boolean DeleteUser(String strUserName)
  {
    ClearErrorMessage();
    try
    {
      this._repositoryImpl.deleteUser(strUserName);
      return true;
    }
    catch (OZJSRepositoryException e)
    {
      SetErrorMessage(e.getErrorCode(), e.getErrorMessage());
      return false;
    }
  }

  /**
   * 주어진 그룹에 관리자를 추가하는 메서드
   *
   * @param strGroupPath            :   그룹 경로
   * @param strUserName             :   사용자 이름
   * @return
   *
   */
  public boolean AddGroupAdmin(String strGroupPath, String strUserName)
  {
    ClearErrorMessage();
    try
    {
      this._repositoryImpl.addGroupAdmin(strGroupPath, strUserName);
      return true;
    }
    catch (OZJSRepositoryException e)
    {
      SetErrorMessage(e.getErrorCode(), e.getErrorMessage());
      return false;
    }
  }

  /**
   * 주어진 그룹에 관리자를 제외하는 메서드
   *
   * @param strGroupPath            :   그룹 경로
   * @param strUserName             :   사용자 이름
   * @return
   *
   */
  public boolean RemoveGroupAdmin(String strGroupPath, String strUserName)
  {
    ClearErrorMessage();
    try
    {
      this._repositoryImpl.removeGroupAdmin(strGroupPath, strUserName);
      return true;
    }
    catch (OZJSRepositoryException e)
    {
      SetErrorMessage(e.getErrorCode(), e.getErrorMessage());
      return false;
    }
  }

  /**
   * 주어진 아이템에 접속할 권한이 있는 그룹의 리스트를 가져온다.
   *
   * @param strItemPath             :   아이템 경로
   * @param strAccessRightType          :   ReadWrite, Read, View
   * @return
   *
   */
  public boolean GetGroupListAuthToItem( String strItemPath,
                                         String strAccessRightType,
                                         NativeArray strGroupNameList,
                                         NativeArray strGroupIDList)
  {
    ClearErrorMessage();

    try
    {
      // The name is converted before the call, so an unknown type is sent as 0 rather than
      // rejected.
      byte bytePerm = this.getByteToStringPerm(strAccessRightType);
      IOZGroupInfoList listInfo = this._repositoryImpl.getGroupListAuthToItem(strItemPath, bytePerm);
      IOZGroupInfo tempGroupInfo;
      int nCount = listInfo.getSize();
      for (int i = 0; i < nCount; i++)
      {
        tempGroupInfo = listInfo.getGroupInfo(i);
        strGroupNameList.put(i, strGroupNameList, tempGroupInfo.getGroupName());
        strGroupIDList.put(i, strGroupIDList, tempGroupInfo.getGroupID());
      }
      return true;
    }
    catch (OZJSRepositoryException e)
    {
      SetErrorMessage(e.getErrorCode(), e.getErrorMessage());
      return false;
    }
  }

  /**
   * 주어진 아이템에 접속할 권한이 있는 사용자 리스트를 가져온다.
   *
   * @param strItemPath             :   아이템 경로
   * @param strAccessRightType          :   ReadWrite, Read, View
   * @return
   *
   */
  public boolean GetUserListAuthToItem(String strItemPath,
                                       String strAccessRightType,
                                       NativeArray strUserNameList,
                                       NativeArray strUserPasswordList,
                                       NativeArray strUserDescList)
  {
    ClearErrorMessage();

    try
    {
      byte bytePerm = this.getByteToStringPerm(strAccessRightType);
      IOZUserInfoList listInfo = this._repositoryImpl.getUserListAuthToItem(strItemPath, bytePerm);
      IOZUserInfo tempUserInfo;
      int nCount = listInfo.getSize();
      for (int i = 0; i < nCount; i++)
      {
        tempUserInfo = listInfo.getUserInfo(i);
        strUserNameList.put(i, strUserNameList, tempUserInfo.getUserName());
        strUserPasswordList.put(i, strUserPasswordList, tempUserInfo.getPassword());
        strUserDescList.put(i, strUserDescList, tempUserInfo.getDesc());
      }
      return true;
    }
    catch (OZJSRepositoryException e)
    {
      SetErrorMessage(e.getErrorCode(), e.getErrorMessage());
      return false;
    }
  }

  /**
   * 주어진 카테고리에 접속할 권한이 있는 그룹의 리스트를 가져온다.
   *
   * @param strCategoryPath             :   카테고리 경로
   * @param strAccessRightType          :   ReadWrite, Read, View
   * @return
   *
   */
  public boolean  GetGroupListAuthToCategory( String strCategoryPath,
                                              String strAccessRightType,
                                              NativeArray strGroupNameList,
                                              NativeArray strGroupIDList)
  {
    ClearErrorMessage();
    try
    {
      byte bytePerm = getByteToStringPerm(strAccessRightType);
      IOZGroupInfoList listInfo = this._repositoryImpl.getGroupListAuthToCategory(strCategoryPath, bytePerm);
      int nCount = listInfo.getSize();
      IOZGroupInfo tempGroupInfo;
      for (int i = 0; i < nCount; i++)
      {
        tempGroupInfo = listInfo.getGroupInfo(i);
        strGroupNameList.put(i, strGroupNameList, tempGroupInfo.getGroupName());
        strGroupIDList.put(i, strGroupIDList, tempGroupInfo.getGroupID());
      }
      return true;
    }
    catch (OZJSRepositoryException e)
    {
      SetErrorMessage(e.getErrorCode(), e.getErrorMessage());
      return false;
    }
  }

  /**
   * 주어진 카테고리에 접속할 권한이 있는 사용자 리스트를 가져온다.
   *
   * @param strCategoryPath             :   카테고리 경로
   * @param strAccessRightType          :   ReadWrite, Read, View
   * @return
   *
   */
  public boolean GetUserListAuthToCategory(String strCategoryPath,
                                           String strAccessRightType,
                                           NativeArray strUserNameList,
                                           NativeArray strUserPasswordList,
                                           NativeArray strUserDescList)
  {
    ClearErrorMessage();
    try
    {
      byte bytePerm = getByteToStringPerm(strAccessRightType);
      IOZUserInfoList listInfo = this._repositoryImpl.getUserListAuthToCategory(strCategoryPath, bytePerm);
      IOZUserInfo tempUserInfo;
      int nCount = listInfo.getSize();
      for (int i = 0; i < nCount; i++)
      {
        tempUserInfo = listInfo.getUserInfo(i);
        strUserNameList.put(i, strUserNameList, tempUserInfo.getUserName());
        strUserPasswordList.put(i, strUserPasswordList, tempUserInfo.getPassword());
        strUserDescList.put(i, strUserDescList, tempUserInfo.getDesc());
      }
      return true;
    }
    catch (OZJSRepositoryException e)
    {
      SetErrorMessage(e.getErrorCode(), e.getErrorMessage());
      return false;
    }
  }

  /**
   * 카테고리에 대한 사용자 권한을 주는 메서드
   *
   * @param strCategoryPath             :   카테고리 경로
   * @param strUserName                 :   사용자 이름
   * @return ReadWrite, Read, View, None
   *
   */
  public String GetUserAuthToCategory(String strCategoryPath, String strUserName)
  {
    ClearErrorMessage();
    try
    {
      // "None" is also returned on error, so only GetLastErrorCode tells the two apart.
      return(this.getStringToBytePerm(this._repositoryImpl.getUserAuthToCategory(strCategoryPath, strUserName)));
    }
    catch (OZJSRepositoryException e)
    {
      SetErrorMessage(e.getErrorCode(), e.getErrorMessage());
      return ("None");
    }
  }

  /**
   * 카테고리에 대한 그룹 권한을 주는 메서드
   *
   * @param strCategoryPath           :   카테고리 경로
   * @param strGroupPath              :   그룹 경로
   * @return ReadWrite, Read, View, None
   *
   */
  public String GetGroupAuthToCategory(String strCategoryPath, String strGroupPath)
  {
    ClearErrorMessage();
    try
    {
      return(this.getStringToBytePerm(this._repositoryImpl.getGroupAuthToCategory(strCategoryPath, strGroupPath)));
    }
    catch (OZJSRepositoryException e)
    {
      SetErrorMessage(e.getErrorCode(), e.getErrorMessage());
      return ("None");
    }
  }

  /**
   * 아이템에 대한 사용자 권한을 주는 메서드
   *
   * @param strItemPath             :   아이템 경로
   * @param strUserName             :   사용자 이름
   * @return ReadWrite, Read, View, None
   *
   */
  public String GetUserAuthToItem(String strItemPath, String strUserName)
  {
    ClearErrorMessage();
    try
    {
      return(this.getStringToBytePerm(this._repositoryImpl.getUserAuthToItem(strItemPath, strUserName)));
    }
    catch (OZJSRepositoryException e)
    {
      SetErrorMessage(e.getErrorCode(), e.getErrorMessage());
      return ("None");
    }
  }

  /**
   * 아이템에 대한 그룹 권한을 주는 메서드
   *
   * @param strItemPath               :   아이템 경로
   * @param strGroupPath              :   그룹 경로
   * @return ReadWrite, Read, View, None
   *
   */
  public String GetGroupAuthToItem(String strItemPath, String strGroupPath)
  {
    ClearErrorMessage();
    try
    {
      return(this.getStringToBytePerm(this._repositoryImpl.getGroupAuthToItem(strItemPath, strGroupPath)));
    }
    catch (OZJSRepositoryException e)
    {
      SetErrorMessage(e.getErrorCode(), e.getErrorMessage());
      return ("None");
    }
  }

  /**
   * 아이템의 사용자 권한을 설정하는 메서드
   *
   * @param strItemPath               :   아이템 경로
   * @param strUserName               :   사용자 이름
   * @param strAccessType             :   ReadWrite, Read, View
   * @return
   *
   */
  public boolean UpdateItemUserAuth(String strItemPath, String strUserName, String strAccessType)
  {
    ClearErrorMessage();
    try
    {
      byte bytePerm = getByteToStringPerm(strAccessType);
      this._repositoryImpl.updateItemUserAuth(strItemPath, strUserName, bytePerm);
      return true;
    }
    catch (OZJSRepositoryException e)
    {
      SetErrorMessage(e.getErrorCode(), e.getErrorMessage());
      return false;
    }
  }

  /**
   * 아이템의 그룹 권한을 설정하는 메서드
   *
   * @param strItemPath               :   아이템 경로
   * @param strGroupPath              :   그룹 경로
   * @param strAccessType             :   ReadWrite, Read, View
   * @return
   *
   */
  public boolean UpdateItemGroupAuth(String strItemPath, String strGroupPath, String strAccessType)
  {
    ClearErrorMessage();
    try
    {
      byte bytePerm = getByteToStringPerm(strAccessType);
      this._repositoryImpl.updateItemGroupAuth(strItemPath, strGroupPath, bytePerm);
      return true;
    }
    catch (OZJSRepositoryException e)
    {
      SetErrorMessage(e.getErrorCode(), e.getErrorMessage());
      return false;
    }
  }

  /**
   * 카테고리에 사용자 권한을 설정하는 메서드
   *
   * @param strCategoryPath           :   카테고리 경로
   * @param strUserName               :   사용자 이름
   * @param strAccessType             :   ReadWrite, Read, View
   * @return
   *
   */
  public boolean UpdateCategoryUserAuth(String strCategoryPath, String strUserName, String strAccessType)
  {
    ClearErrorMessage();
    try
    {
      byte bytePerm = getByteToStringPerm(strAccessType);
      this._repositoryImpl.updateCategoryUserAuth(strCategoryPath, strUserName, bytePerm);
      return true;
    }
    catch (OZJSRepositoryException e)
    {
      SetErrorMessage(e.getErrorCode(), e.getErrorMessage());
      return false;
    }
  }

  /**
   * 카테고리에 그룹 권한을 설정하는 메서드
   *
   * @param strCategoryPath           :   카테고리 경로
   * @param strGroupPath              :   그룹 경로
   * @param strAccessType             :   ReadWrite, Read, View
   * @return
   *
   */
  public boolean UpdateCategoryGroupAuth(String strCategoryPath, String strGroupPath, String strAccessType)
  {
    ClearErrorMessage();
    try
    {
      byte bytePerm = getByteToStringPerm(strAccessType);
      this._repositoryImpl.updateCategoryGroupAuth(strCategoryPath, strGroupPath, bytePerm);
      return true;
    }
    catch (OZJSRepositoryException e)
    {
      SetErrorMessage(e.getErrorCode(), e.getErrorMessage());
      return false;
    }
  }

  /**
   * 레포지토리에서 검색을 수행하는 메서드
   *
   * @param strStartSearchPath      :   검색이 시작될 위치
   * @param iSearchType             :   검색 타입
   * @param strNameContain          :   검색할 이름 포함 조건
   * @param strUserNameContain      :   체크인 한 사람 이름 포함 조건
   * @param dateStart               :   시작 날짜
   * @param dateEnd                 :   종료 날짜
   * @param iContentVersion         :   콘텐츠 버전 조건
   *
   * @param strSearchedItemID       :   발견된 Item ID 목록
   * @param strSearchedItemVersion  :   발견된 Version 목록 (아이템이면 0)
   * @return
   *
   */
  public boolean SearchItems( String strStartSearchPath,
                              int iSearchType,
                              String strNameContain,
                              String strUserNameContain,
                              String dateStart,
                              String dateEnd,
                              String iContentVersion,
                              NativeArray strSearchedItemID,
                              NativeArray strSearchedItemVersion )
  {
    ClearErrorMessage();
    try
    {
      // Both output arrays are indexed by the position in the result array.
      ISearchResult[] result = this._repositoryImpl.searchItem(strStartSearchPath, iSearchType, strNameContain, strUserNameContain, dateStart, dateEnd, iContentVersion);
      ISearchResult tempResult;
      int nCount = result.length;
      for (int i = 0; i < nCount; i++)
      {
        tempResult = result[i];
        // Item entries get version 0, and history entries get their history version. A result that
        // is neither leaves a gap at index i in both arrays.
        if (tempResult.isItemInfo())
        {
          strSearchedItemID.put(i, strSearchedItemID, tempResult.getItemInfo().getItemID());
          // An item result uses version 0 to tell it apart from a history entry.
          strSearchedItemVersion.put(i, strSearchedItemVersion, new Integer(0));
        }
        else if (tempResult.isHistoryInfo())
        {
          strSearchedItemID.put(i, strSearchedItemID, tempResult.getHistoryInfo().getItemID());
          strSearchedItemVersion.put(i, strSearchedItemVersion, new Integer(tempResult.getHistoryInfo().getHistoryItemVersion()));
        }
      }
      return true;
    }
    catch (OZJSRepositoryException e)
    {
      SetErrorMessage(e.getErrorCode(), e.getErrorMessage());
      return false;
    }
  }

  /**
   * Returns a buffered stream that the caller must close; UploadFile and CheckIn do this in their
   * finally blocks.
   */
  private InputStream GetInputStreamFromFile( String strFilePath ) throws OZJSRepositoryException
  {
    try
    {
      return new BufferedInputStream(new FileInputStream(strFilePath));
    }
    catch (Exception e)
    {
      // Any failure, including a missing file, is rethrown using the no-argument constructor. The
      // error code and message then come from that constructor rather than from the underlying
      // exception.
      throw new OZJSRepositoryException();
    }
  }

  /**
   * Takes ownership of in: both the output file and the input stream are closed here, whether or
   * not the copy succeeds. FileOutputStream truncates an existing file before writing. Any failure
   * is rethrown with code 10606033, including failure to open the target, for example a read-only
   * file left by an earlier check-out download.
   */
  private void writeInputStreamToFile(String strFilePath, InputStream in) throws OZJSRepositoryException
  {
    FileOutputStream out = null;
    try
    {
      // Opening happens inside the try block, so a bad path or a missing directory is also
      // reported as 10606033.
      out = new FileOutputStream(strFilePath);
      copy(in, out);
    }
    catch (Exception e)
    {
      throw new OZJSRepositoryException(10606033, e.getMessage());
    }
    finally
    {
      if (out != null)
        try
        {
          out.close();
        }
        catch (Exception e)
        {
        }
      // The caller's stream is closed here even when the write failed. Callers must not read from
      // it afterwards.
      if (in != null)
        try
        {
          in.close();
        }
        catch (Exception e)
        {
        }
    }
  }

  /**
   * Copies in chunks of up to DEFAULT_BUFFER_SIZE bytes and returns the total. A 10,000-byte
   * stream read in full chunks is written as 4096 + 4096 + 1808 and returns 10000. The total is an
   * int, so the count wraps for streams longer than Integer.MAX_VALUE bytes; the bytes themselves
   * are still copied.
   */
  private int copy(InputStream from, OutputStream to) throws IOException
  {
    byte[] buf = new byte[DEFAULT_BUFFER_SIZE];
    int total = 0;
    // A read may return fewer bytes than the buffer holds. Each chunk is written with its actual
    // length, and the loop ends only when read returns -1.
    for (int len = 0; -1 != (len = from.read(buf)); total += len)
    {
      to.write(buf, 0, len);
    }
    return total;
  }

  // 비트값 권한을 스트링의 권한 값으로 바꾼다.
  private String getStringToBytePerm(byte permByte)
  {
    // Maps a permission byte to its name by thresholds, not by exact values. 4 and above gives
    // "ReadWrite", 2 to 3 gives "Read", 1 gives "View", and 0 or less gives "None". For example 3
    // gives "Read", and both 6 and 7 give "ReadWrite". Java bytes are signed, so a byte with its
    // high bit set arrives negative and maps to "None".
    if (permByte >= 4)
    {
      return "ReadWrite";
    }

    // Only values 2 and 3 reach this point, because everything from 4 up returned above.
    if (permByte >= 2)
    {
      return "Read";
    }

    // Only the value 1 reaches this point.
    if (permByte >= 1)
    {
      return "View";
    }

    // Covers 0 and every negative byte.
    return "None";
  }

  // 스트링의 권한 값을 비트값 권한으로 바꾼다.
  private byte getByteToStringPerm(String perm)
  {
    // Matching ignores case, so "readwrite" and "READ" are accepted. A null perm fails every
    // equalsIgnoreCase test and yields 0. The round trip through getStringToBytePerm keeps the
    // name: "ReadWrite" gives 7, which maps back to "ReadWrite" because 7 is at least 4.
    if ("ReadWrite".equalsIgnoreCase(perm))
    {
      return 7;
    }
    if ("Read".equalsIgnoreCase(perm))
    {
      return 2;
    }
    if ("View".equalsIgnoreCase(perm))
    {
      return 1;
    }
    // An unrecognised or null name is not reported as an error here. The value 0 is passed on to
    // the repository call as the requested permission.
    return 0;
  }

  public void test(Object[] a)
  {
    System.out.println("called Object[]..");
  }

  public void test(Object[] a, NativeArray b)
  {
    System.out.println("called...");
  }

  public void test1(Object a, Object b)
  {
    System.out.println(".. case 1");
  }

  public void test1(String a, OZBinary b)
  {
    System.out.println(".. case 2");
  }
}
