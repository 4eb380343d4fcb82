package oz.dm.meta;

import java.sql.SQLException;

import org.xml.sax.AttributeList;

import oz.util.StringUtil;

/**
 * dataSource Tag 내에서 쿼리 등 기타 작업 을 위한 Tag 들 의 실제적 data를 읽을 수 있도록 
 * Text handler를 추가 한다. Action 태그를 읽어 실행하는 것과 관련된 Action 클래스를 가진다.
 */
public abstract class OZAction extends OZAbstractComponent implements OZTextable {
    /**
     * 해당 Action의 상위 dataSource(DataStore)가 가지는 dataModule의 객체
     */
    protected OZDataStore dataStore;

    /**
     * 현재 DB로 날릴 수 준비가 완료된 ( keyword에 대한 bind 작업이 완료된 ) 하나의 쿼리 데이터
     */
    protected String actionString;

    /**
     * Text Attribute to String
     */
    protected StringBuffer _textBuff = new StringBuffer();

    /**
     * Defaults to false; setAttr sets it from ISNEEDCOMMIT.
     */
    boolean needsCommit = false;

    /**
     * ContentKey
     */
    final static protected int EXECUTE = 0;
    final static protected int COMMIT = 1;
    final static protected int ROLLBACK = 2;

    public void setAttr(AttributeList atts) {
        super.setAttr(atts);
        // An ACTIONSTRING attribute is replaced when the element text completes, since
        // completeText overwrites actionString.
        actionString = atts.getValue("ACTIONSTRING");
        String needsComtimp = atts.getValue("ISNEEDCOMMIT");
        needsCommit = StringUtil.parseBoolean(needsComtimp);
    }

    /**
     * @see org.xml.sax.DocumentHandler#characters(char[], int, int)
     */
    public final void addChars(char[] chars, int offset, int length) {
        // SAX may deliver an element's text in several chunks, so they are collected here until
        // completeText.
        _textBuff.append(chars, offset, length);
    }

    /**
     * @see org.xml.sax.DocumentHandler#endElement(String) 
     */
    public final void completeText() {
        // Surrounding whitespace from XML layout is trimmed from the action text.
        actionString = new String(_textBuff).trim();
    }

    public final String GetText() {
        return actionString;
    }

    public void free() throws SQLException {
    }

    public OZDataModule getDataModule() {
        return dataStore.getDataModule();
    }

    /**
     * OZT파일 구조 상의 parent로 주어진 OZDataModule 아래의 속한 OZDataStore를 찾아 설정한다.
     * 아래와 같은 구조에 따라 실행 순서대로
     * dataModule_connect_statement_Field 이다
     * 즉, 상위 dataStore에 해당하는 객체 정보를 얻어 상위에 추가한다.
     * ( 각각의 하위가 가지는 모든 정보를 하위 모두가 가지고 있는 형태가 되므로 )
     */
    public void setParent(OZComponent parent) {
        // The store must be set before the next line, because getDataModule reads through it; the
        // cast fails unless the parent is an OZDataStore.
        dataStore = (OZDataStore) parent;
        getDataModule().addAction(this);
    }
}
