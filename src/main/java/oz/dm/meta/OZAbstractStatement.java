package oz.dm.meta;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.sql.ResultSet;

import org.xml.sax.AttributeList;

import oz.Helper;
import oz.dm.OZBindException;
import oz.dm.meta.param._ParamterHandler;
import oz.framework.policy.PolicyExceptionFactory;
import oz.util.StringUtil;

/**
 * OZStatement Interface를 구현 한 객체이며,
 * OZSet 등과 SQL을 구성 하는 Query 정보에 대해 정의 되어 있다.
 * OZReportFile 상의 Statement Tag에 정의 되어 있는 정보들을 저장하고 있으며,
 * 이는 Query를 실행하거나 OZField 관련 OZFieldImpl을 생성하여 OZField들의 정보를 구축하는 기본 정보로 사용된다.
 */
public abstract class OZAbstractStatement extends OZAbstractComponent implements OZStatement {
    private final String designTimeKey = "DESIGNTIMEFILENAME";
    /**
     * 디자이너 에서 사용 하기 기하여 임시로 사용하는 외부 파일 이름
     * XML 값 을 이용하여 QueryString 값 으로 치환 한다.
     */
    protected String designTimeFileName;

    /**
     * 해당 OZAbstractStatement를 보유하고 있는 DataSet
     */
    protected OZDataSet set;

    private _ParamterHandler dynamicHandler;

    private _ParamterHandler designTimeHandler;

    private String dynamicSource;


    /**
     * 디자인 타임 파일을 사용할지 여부를 반환한다.
     *
     * @return 디자인 타임 파일 사용 여부
     */
    protected final boolean useDesignFile() {
        // The design-time file is used only in design time and only when a non-blank file name was
        // configured.
        return getDataModule().isDesignTime()
               && designTimeFileName != null
               && !designTimeFileName.trim().equals("");
    }

    public final String getName() {
        return set.getName();
    }

    /**
     * just for Designer
     *
     * @return InputStream of designTime file
     * @throws oz.dm.OZBindException
     */
    protected final InputStream getDesignTimeStream() throws OZBindException {
        // The name is resolved through the parameter handler and path resolution first, so it can
        // contain parameters.
        String designTimeFileName = resolveDesignTimeFileName();
        InputStream fis = null;
        long start = System.currentTimeMillis();
        try {
            fis = new FileInputStream(designTimeFileName);
        } catch (FileNotFoundException fnfe) {
            String cause = "[Designe Time File Name : " + designTimeFileName + "] Can't find this file.";
            cat.error(Helper.msg(10101011, getDataModule().getODIFilename(), getName(), cause), fnfe);
            throw PolicyExceptionFactory.createBindException(10101011, getName(), cause, fnfe);
        } catch (IOException ioe) {
            String cause = "[Designe Time File Name : " + designTimeFileName + "] Fail to read this file for I/O error.";
            cat.error(Helper.msg(10101012, getDataModule().getODIFilename(), getName(), cause), ioe);
            throw PolicyExceptionFactory.createBindException(10101012, getName(), cause, ioe);
        } finally {
            try {
                long end = System.currentTimeMillis();
                cat.debug("<" + getDataModule().getODIFilename() + " Set Name : " + getName() + ", " + (end - start) + "msec> Open design time file " + designTimeFileName);
            } catch (Exception e) {
                //skip
                cat.debug("<" + getName() + "> Open design time file '" + designTimeFileName + "'");
            }
        }
        return fis;
    }

    protected final String getDynamicValue(String dynamicString) throws OZBindException {
        // The handler is parsed once and cached for the first string given, so any later call must
        // pass that same string.
        if (dynamicHandler == null) {
            this.dynamicSource = dynamicString;
            dynamicHandler = new _ParamterHandler(getName());
            dynamicHandler.setup(getDataModule(), dynamicString);
        }

        // A different string would reuse a handler parsed for another source, so it is rejected.
        if (!dynamicString.equals(this.dynamicSource)) {
            throw new RuntimeException("[OZ Internal Error] Parsing String is invalid");
        }

        return StringUtil.resolvePath(dynamicHandler.getParsedString(), true);
    }

    /**
     * Statement의 쿼리를 날려 통해 결과 집합을 구한다.
     *
     * @return 결과 집합
     */
    public ResultSet getResultSet() throws OZBindException {
        // oz shoud not call this method anymore.. delete
        cat.error("OZAbstractStatement.getResultSet not support");
        return null;
    }

    /**
     * 함수 간략히함 exception 처리는 이부문에서 하기로 한다.
     */
    public final InputStream getStream() throws OZBindException {
        InputStream stream = null;
        try {
            // Wrapping in BufferedInputStream gives mark/reset support for peeking at the BOM.
            stream = new BufferedInputStream(getStreamInternal());
            // For checking Byte Order Mark(BOM)
            stream.mark(3);
            // With a BOM the stream is left past it; without one it rewinds to the first byte.
            if (!hasByteOrderMark(stream)) {
                stream.reset();
            }
            return stream;
        } catch (IOException e) {
            // The stream is closed only if it was built; a failure in getStreamInternal leaves
            // nothing to close.
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e1) {
                    // skip
                }
            }
            String msg = "IO error occurred during reading file";
            cat.error(msg, e);
            throw PolicyExceptionFactory.createBindException(10101012, getName(), msg);
        }
    }

    /**
     * If BOM exists in the stream, return true. Or will return false.
     *
     * @param stream The stream to text file with BOM
     * @return If BOM exists in the stream, return true. Or will return false.
     * @throws java.io.IOException If I/O error occurred during reading file
     */
    private boolean hasByteOrderMark(InputStream stream) throws IOException {
        byte[] firstBytes = new byte[2];
        // Fewer than 2 bytes cannot hold a BOM; the caller then rewinds via reset.
        if (2 > stream.read(firstBytes, 0, 2)) {
            return false;
        }
        // Signed bytes: -1,-2 are FF FE, the UTF-16 little endian mark.
        if (-1 == firstBytes[0] && -2 == firstBytes[1]) {
            if (cat.isDebugEnabled()) {
                cat.debug("Stream is composed of UTF-16 little endian");
            }
            return true;
        }
        // -2,-1 are FE FF, the UTF-16 big endian mark.
        if (-2 == firstBytes[0] && -1 == firstBytes[1]) {
            if (cat.isDebugEnabled()) {
                cat.debug("Stream is composed of UTF-16 big endian");
            }
            return true;
        }
        byte lastByte = (byte) stream.read();
        // This checks the byte after the cast, so a real 0xFF third byte also reads as -1; either
        // way it returns false and the caller rewinds.
        if (-1 == lastByte) {
            return false;
        }
        // -17,-69,-65 are EF BB BF, the UTF-8 mark.
        if (-17 == firstBytes[0] && -69 == firstBytes[1] && -65 == lastByte) {
            if (cat.isDebugEnabled()) {
                cat.debug("Stream is composed of UTF-8");
            }
            return true;
        }
        return false;
    }

    protected abstract InputStream getStreamInternal() throws OZBindException;

    /**
     * OZAbstractStatement에 대한 OZSet 객체를 획득 한다.
     *
     * @return OZAbstractStatement이 포함된 OZSet 객체
     */
    public OZDataSet getDataSet() {
        return set;
    }

    /**
     * OZDataModule XML을 parsing 하여 얻은 dataSource의 속성 정보(AttributeList 형태)に対し、
     * 각 세부 옵션별 정보를 설정한다.
     *
     * @param attr
     */
    protected void setupDataSource(AttributeList attr) {
        designTimeFileName = attr.getValue(designTimeKey);
    }

    /**
     * 현재 OZAbstractStatement에 대한 부모를 지정 한다.
     *
     * @param parent 부모가 되는 OZSet 객체
     */
    public void setParent(OZComponent parent) {
        // Checked up front with a clear message instead of failing on a bare cast; the statement
        // then registers with its set.
        if (!(parent instanceof OZDataSet)) {
            String msg = "[OZ Internal ERROR] OZ Report File is Invalid!!. OZStatement's parent must be OZSet";
            cat.error(msg);
            throw new RuntimeException(msg);
        }
        set = (OZDataSet) parent;
        set.setStatement(this);
    }

    /**
     * 해당 객체를 보유하는 DataModule 객체를 반환한다.
     *
     * @return OZDataModuleImpl 객체
     */
    public final OZDataModule getDataModule() {
        return set.getDataModule();
    }

    private String resolveDesignTimeFileName() throws OZBindException {
        // The handler is built once from the name configured at first use; later changes to
        // designTimeFileName are not picked up.
        if (designTimeHandler == null) {
            designTimeHandler = new _ParamterHandler(getName());
            designTimeHandler.setup(getDataModule(), designTimeFileName);
        }

        return StringUtil.resolvePath(designTimeHandler.getParsedString(), true);
    }

    public abstract void release();
}
