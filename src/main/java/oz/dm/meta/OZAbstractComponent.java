package oz.dm.meta;

import com.ralreto.log4oz.OZLog;

import java.io.PrintStream;

import org.xml.sax.AttributeList;

import oz.framework.log.OZLogManager;
import oz.util.OZAttributeList;
import oz.version.OZSERVERFRAMEWORKVER;

/**
 * OZComponent에 대한 기본 적인 구현을 가진 abstract class
 * setParent는 계층 구조 에 따라 setParent 구현 자식 OZComponent 들을 결정 짓는다.
 */
public abstract class OZAbstractComponent implements OZComponent {

    /**
     * Every component subclass shares this one logger category, so data module messages from all
     * of them land under the same name.
     */
    protected final OZLog cat = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".dm.DataModule");
    protected String name;

    protected String include = "";

    protected OZAttributeList backupAttributeList = null;

    public String getInclude() {
        return include;
    }

    public void setInclude(String newInclude) {
        include = newInclude;
    }

    /**
     * 해당 OZComponent 에 대한 이름을 구한다.
     */
    public String getName() {
        return name;
    }

    /**
     * 해당 OZComponent 의 계층적 구조에서 의 부모 OZComponent를 설정 한다.
     */
    public abstract void setParent(OZComponent parent);

    /**
     * 각각의 OZComponent는 동일한 OZDataModule 공유 하므로 이를 경유하여 최상위에 존재 하는
     * OZDataModule 객체를 반환할 수 있다.
     */
    public abstract OZDataModule getDataModule();

    /**
     * Setting OZAbstractComponents
     */
    public void setAttr(AttributeList attributeList) {
        // NAME is taken as given, so a missing NAME leaves the name null rather than keeping the
        // earlier value.
        name = attributeList.getValue("NAME");
        String tempInclude = attributeList.getValue("INCLUDE");
        // INCLUDE only overrides when present, so the "" default survives a missing attribute.
        if (tempInclude != null) {
            include = tempInclude;
        }

        // A copy of the raw attributes is kept so getAttr can hand back what was parsed, including
        // keys this class ignores.
        backupAttributeList = new OZAttributeList(attributeList);
    }

    /**
     * The base writes nothing; subclasses that have content to emit override this.
     */
    public void _write(PrintStream _println) {
        _println.print("");
    }

    public AttributeList getAttr() {
        return backupAttributeList;
    }

    /**
     * 정보 가 완전 히 설정되었을때 추가적인 작업을 하기 위해서.
     */
    public void endLoading() {
    }

    public void PrintInfo(PrintStream _out) {
        _out.println("<<OZAbstractComponent Info>>");
        _out.println("name : " + name);
        _out.println("<</OZAbstractComponent Info>>");
        _out.println();
    }

    public int getODI_ClassID() {
        return 0;
    }

    public int getJavaScriptEventID() {
        return 0;
    }

}
