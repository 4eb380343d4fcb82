/*
 * Turns data-module XML tag names into component objects and tells which tags belong to a data
 * module. getComponent compares the tag against a fixed list using case-sensitive String.equals.
 * It builds a new object for the first match and returns null when nothing matches.
 * isDataModuleComponentTag answers yes or no over a similar but not identical list. Some tags
 * share a class: OZQUERY and OZRDBSET both give OZDBQuerySet, and the database vendor tags all
 * give OZDBMS, told apart by a type string. Neither method keeps state, so calls may come in any
 * order.
 */
package oz.dm.meta;

import oz.dm.meta.cq.OZClearQuestDataSet;
import oz.dm.meta.cq.OZClearQuestFilter;
import oz.dm.meta.cq.OZClearQuestSortOption;
import oz.dm.meta.cq.OZClearQuestStore;

/**
 * Holds no fields, and every getComponent call creates a fresh object, so two calls with the same
 * tag never share an instance.
 */
public final class OZComponentFactory {

    /* creates a new component for the given XML tag, or null if the tag is unknown */
    public static OZComponent getComponent(String xmlTag) {
        // A null xmlTag throws NullPointerException at this first equals, since the tag is the
        // receiver. Matching is exact and case-sensitive, so "datafield" or "DATAFIELD " with a
        // trailing space falls through to the null at the end.
        if (xmlTag.equals("PARAMFIELD"))
            return new OZParameterField();
        else if (xmlTag.equals("DATAFIELD"))
            return new OZBasicDataField();
        else if (xmlTag.equals("CALCULATEFIELD"))
            return new OZCalculatedFieldEx();
        else if (xmlTag.equals("OZXMLEXFIELD"))
            return new OZXMLExField();
        else if (xmlTag.equals("OZXSDFIELD"))
            return new OZDTDField();
        else if (xmlTag.equals("OZDTDFIELD"))
            return new OZDTDField();
        else if (xmlTag.equals("OZINCLUDEFIELD"))
            return new OZIncludeField();
        else if (xmlTag.equals("OZWSDATAFIELD"))
            return new OZWSDataField();
        else if (xmlTag.equals("OZWSINPUTFIELD"))
            return new OZWSInputField();
        else if (xmlTag.equals("OZWSDAC")) {
            // OZWSDATAFIELD, OZWSINPUTFIELD and OZWSDAC each map to their own class, unlike
            // OZXSDFIELD and OZDTDFIELD above, which both yield OZDTDField.
            return new OZWSDAC();
        }
        else if (xmlTag.equals("OZQUERY") || xmlTag.equals("OZRDBSET"))
            return new OZDBQuerySet();
        else if (xmlTag.equals("OZUDSET"))
            return new OZUDSet();
        else if (xmlTag.equals("OZSHADOWDATASET"))
            return new OZShadowDataSet();
        else if (xmlTag.equals("OZPARAMETERSET"))
            return new OZParameterSet();
        else if (xmlTag.equals("OZXMLSET"))
            return new OZXMLSet();
        else if (xmlTag.equals("OZCSVSET"))
            return new OZCSVSet();
        else if (xmlTag.equals("OZSDMSET"))
            return new OZSDMSet();
        else if (xmlTag.equals("OZPIVOTINGSET"))
            return new OZPivotingSet();
        else if (xmlTag.equals("OZMSISET"))
            return new OZMSIDataSet();
        else if (xmlTag.equals("OZXMLEXSET"))
            return new OZXMLExDataSet();
        else if (xmlTag.equals("OZDTDSET"))
            return new OZDTDSet();
        else if (xmlTag.equals("OZXSDSET"))
            return new OZDTDSet();
        else if (xmlTag.equals("OZSAPSET"))
            return new OZSAPDataSet();
        else if (xmlTag.equals("OZINCLUDESET"))
            return new OZIncludeSet();
        else if (xmlTag.equals("OZWSSET"))
            return new OZWSSet();
        else if (xmlTag.equals("OZRDBMULTISET"))
            return new OZRDBMultiDataSet();
        else if (xmlTag.equals("OZCQSET")) {
            // OZCQSET, together with OZCQSTORE, ORDERBY and CQFILTER further down, are the only
            // tags whose classes come from the cq subpackage imported above.
            return new OZClearQuestDataSet();
        }
        else if (xmlTag.equals("OZPROCEDURESET")) {
            // A procedure set and its PROCEDUREPARAMETER entries are separate tags, so each is
            // built as its own component rather than one creating the other.
            return new OZProcedureDataSet();
        }
        else if (xmlTag.equals("PROCEDUREPARAMETER")) {
            return new OZProcedureParameter();
        }
        else if (xmlTag.equals("OZSQLACTION"))
            return new OZSQLAction();
        else if (xmlTag.equals("OZFILESTATEMENT")) {
            // OZFILESTATEMENT and OZHTTPSTATEMENT have store counterparts, OZFILESTORE and
            // OZHTTPSTORE, among the tags below, which build separate store classes.
            return new OZFileStatement();
        }
        else if (xmlTag.equals("OZHTTPSTATEMENT")) {
            return new OZHTTPStatement();
        }
        else if (xmlTag.equals("OZODBC"))
            return new OZDBMS("ODBC");
        else if (xmlTag.equals("OZORACLE"))
            return new OZDBMS("ORACLE");
        else if (xmlTag.equals("OZINFORMIX"))
            return new OZDBMS("INFORMIX");
        else if (xmlTag.equals("OZSYBASE"))
            return new OZDBMS("SYBASE");
        else if (xmlTag.equals("OZMS-SQL"))
            return new OZDBMS("MSSQL");
        else if (xmlTag.equals("OZIBM-DB2"))
            return new OZDBMS("DB2");
        else if (xmlTag.equals("OZUSER-DEFINED"))
            return new OZDBMS("USER");
        else if (xmlTag.equals("OZDBSTORE"))
            return new OZDBMS("OZDBSTORE");
        else if (xmlTag.equals("OZUNI-SQL"))
            return new OZDBMS("UNISQL");
        else if (xmlTag.equals("OZPARAMETERSTORE"))
            return new OZParameterStore();
        else if (xmlTag.equals("OZUDSTORE"))
            return new OZUDStore();
        else if (xmlTag.equals("OZSHADOWDATAGROUP"))
            return new OZShadowDataStore();
        else if (xmlTag.equals("OZFILESTORE")) {
            // Unlike OZDTDSTORE and OZXSDSTORE, which share OZDTDStore and pass different
            // OZComponent constants to tell them apart, the file and HTTP stores each get a class
            // of their own.
            return new OZFileStore();
        }
        else if (xmlTag.equals("OZHTTPSTORE")) {
            return new OZHTTPStore();
        }
        else if (xmlTag.equals("OZXMLEXSTORE"))
            return new OZXMLExDataStore();
        else if (xmlTag.equals("OZDTDSTORE"))
            return new OZDTDStore(OZComponent.OZDTDSTORE);
        else if (xmlTag.equals("OZXSDSTORE"))
            return new OZDTDStore(OZComponent.OZXSDSTORE);
        else if (xmlTag.equals("OZMSISTORE"))
            return new OZMSIDataStore();
        else if (xmlTag.equals("OZSAPSTORE"))
            return new OZSAPDataStore();
        else if (xmlTag.equals("OZINCLUDESTORE"))
            return new OZIncludeStore();
        else if (xmlTag.equals("OZWSSTORE"))
            return new OZWSStore();
        else if (xmlTag.equals("OZSOAPSTORE"))
            return new OZSOAPStore();
        else if (xmlTag.equals("OZCQSTORE"))
            return new OZClearQuestStore();
        else if (xmlTag.equals("SCRIPT"))
            return new OZScriptEvent();
        else if (xmlTag.equals("STARTSQLSTRING"))
            return new OZPreQuery();
        else if (xmlTag.equals("ENDSQLSTRING"))
            return new OZPostQuery();
        else if (xmlTag.equals("OZDATAMODULE"))
            return new OZDataModuleImpl();
        else if (xmlTag.equals("ORDERBY"))
            return new OZClearQuestSortOption();
        else if (xmlTag.equals("CQFILTER"))
            return new OZClearQuestFilter();
        else if (xmlTag.equals("OZADODATASETSTORE"))
            return new OZADODataSetStore();
        else if (xmlTag.equals("OZADODATASET"))
            return new OZADODataSet();
        else if (xmlTag.equals("OZTRANSACTION"))
            return new OZTransaction();
        else if (xmlTag.equals("OZTRANSACTIONSET"))
            return new OZTransactionSet();
        else if (xmlTag.equals("OZTRANSACTIONPARAMETER"))
            return new OZTransactionParameter();
        else {
            // Unknown tags end here, including OZMSIRESULTSET, OZACTION and OZUACTION, which
            // isDataModuleComponentTag accepts, so callers must check for null before using the
            // result.
            return null;
        }
    }

    /**
     * Tells whether the given XML tag names a data module component.
     */
    public static boolean isDataModuleComponentTag(String tag) {
        // Like getComponent, this throws NullPointerException on a null tag and matches
        // case-sensitively. The two lists differ: OZRDBSET is built by getComponent but gives
        // false here, while OZMSIRESULTSET, OZACTION and OZUACTION give true here though
        // getComponent returns null for them. A tag added to one method is not known to the other
        // unless it is added there too.
        return (tag.equals("DATAFIELD")) || (tag.equals("PARAMFIELD"))
                || (tag.equals("CALCULATEFIELD")) || tag.equals("OZXMLEXFIELD")
                || tag.equals("OZDTDFIELD") || tag.equals("OZXSDFIELD")
                || tag.equals("OZINCLUDEFIELD") || tag.equals("OZWSDATAFIELD")
                || tag.equals("OZWSINPUTFIELD") || tag.equals("OZWSDAC")
                || tag.equals("OZQUERY") || tag.equals("OZPARAMETERSET")
                || tag.equals("OZUDSET") || tag.equals("OZSHADOWDATASET")
                || tag.equals("OZXMLSET") || tag.equals("OZCSVSET")
                || tag.equals("OZSDMSET") || tag.equals("OZPIVOTINGSET")
                || tag.equals("OZMSISET") || tag.equals("OZSAPSET")
                || tag.equals("OZXMLEXSET") || tag.equals("OZDTDSET")
                || tag.equals("OZXSDSET") || tag.equals("OZMSIRESULTSET")
                || tag.equals("OZINCLUDESET") || tag.equals("OZWSSET")
                || tag.equals("OZRDBMULTISET") || tag.equals("OZCQSET")
                || tag.equals("OZPROCEDURESET") || tag.equals("PROCEDUREPARAMETER")
                || tag.equals("OZADODATASET") || tag.equals("OZACTION")
                || tag.equals("OZUACTION") || tag.equals("OZSQLACTION")
                || tag.equals("OZFILESTATEMENT") || tag.equals("OZHTTPSTATEMENT")
                || tag.equals("OZDBSTORE") || tag.equals("OZUNI-SQL")
                || tag.equals("OZODBC") || tag.equals("OZORACLE")
                || tag.equals("OZINFORMIX") || tag.equals("OZMS-SQL")
                || tag.equals("OZUSER-DEFINED") || tag.equals("OZSYBASE")
                || tag.equals("OZIBM-DB2") || tag.equals("OZHTTPSTORE")
                || tag.equals("OZFILESTORE") || tag.equals("OZSHADOWDATAGROUP")
                || tag.equals("OZPARAMETERSTORE") || tag.equals("OZUDSTORE")
                || tag.equals("OZMSISTORE") || tag.equals("OZSAPSTORE")
                || tag.equals("OZDTDSTORE") || tag.equals("OZXSDSTORE")
                || tag.equals("OZINCLUDESTORE") || tag.equals("OZXMLEXSTORE")
                || tag.equals("OZWSSTORE") || tag.equals("OZSOAPSTORE")
                || tag.equals("OZCQSTORE") || tag.equals("OZADODATASETSTORE")
                || tag.equals("SCRIPT") || tag.equals("OZDATAMODULE")
                || tag.equals("STARTSQLSTRING") || tag.equals("ENDSQLSTRING")
                || tag.equals("ORDERBY") || tag.equals("CQFILTER")
                || tag.equals("OZTRANSACTIONSET")
                || tag.equals("OZTRANSACTION")
                || tag.equals("OZTRANSACTIONPARAMETER");
    }

}
