/*
 * Holds one node of a tree of query filters read from the data set definition. A CONDITION node
 * carries an operator code parsed from its name and groups child filters. A FIELD node carries an
 * operator from OPERATOR, inverted through operationInverse when ISNOT is true, plus values split
 * from VALUE. setParent hangs each node under its parent filter or makes it the data set's root
 * filter, and copies the data set so getValues can substitute parameters through its store.
 */
package oz.dm.meta.cq;

import java.util.Vector;

import org.xml.sax.AttributeList;

import oz.dm.OZBindException;
import oz.dm.meta.OZAbstractComponent;
import oz.dm.meta.OZAbstractDataStore;
import oz.dm.meta.OZComponent;
import oz.dm.meta.OZDataModule;
import oz.util.StringSplitter;

public class OZClearQuestFilter extends OZAbstractComponent {

    // Maps each operator code to its negated counterpart
    private static int[] operationInverse = new int[15];

    static {

        // Codes pair up as 1↔2, 3↔6, 4↔5, 7↔8 and so on, while index 0 stays 0. The table is read
        // only when ISNOT is true, and then OPERATOR must lie in 0–14.
        operationInverse[1] = 2;
        operationInverse[2] = 1;

        operationInverse[3] = 6;
        operationInverse[4] = 5;

        operationInverse[5] = 4;
        operationInverse[6] = 3;

        operationInverse[7] = 8;
        operationInverse[8] = 7;

        operationInverse[9] = 10;
        operationInverse[10] = 9;

        operationInverse[11] = 12;
        operationInverse[12] = 11;

        operationInverse[13] = 14;
        operationInverse[14] = 13;

    }

    private Vector children;

    private boolean condition;

    private int operation;

    private String[] values;

    private OZClearQuestDataSet dataSet;

    public boolean isCondition() {
        return this.condition;
    }

    public boolean isField() {
        return !this.condition;
    }

    public int getOperation() {
        return this.operation;
    }

    /**
     * Returns a new array, leaving the stored values untouched; null entries stay null and every
     * other entry goes through the store's replaceParameter. dataSet must already be set by
     * setParent.
     */
    public String[] getValues() throws OZBindException {

        OZAbstractDataStore dataStore = (OZAbstractDataStore)this.dataSet.getDataStore();

        String[] result = new String[this.values.length];

        for (int ipos = 0; ipos < this.values.length; ipos++) {
            if (null != this.values[ipos]) {

                result[ipos] = dataStore.replaceParameter(this.values[ipos]);

            }

        }

        return result;

    }

    public OZDataModule getDataModule() {
        return this.dataSet.getDataModule();
    }

    public void add(OZClearQuestFilter filter) {
        if (null == this.children) {

            this.children = new Vector();

        }

        this.children.add(filter);

    }

    public boolean hasChild() {
        return 0 != this.getChildCount();
    }

    public int getChildCount() {
        return null != this.children ? this.children.size() : 0;
    }

    /**
     * An index past the end yields null; a negative index reaches Vector.get and throws.
     */
    public OZClearQuestFilter getChild(int index) {

        if (this.getChildCount() <= index) {

            return null;

        }

        return (OZClearQuestFilter)this.children.get(index);

    }

    public void setAttr(AttributeList attributes) {

        super.setAttr(attributes);

        String value = attributes.getValue("TYPE");

        if ("CONDITION".equals(value)) {

            this.condition = true;
            // A condition node's operator code is its component name parsed as an integer.
            this.operation = oz.util.StringUtil.parseInt(this.getName());

        } else if ("FIELD".equals(value)) {

            this.condition = false;

            boolean not = "true".equalsIgnoreCase(attributes.getValue("ISNOT"));

            int filterOperation = oz.util.StringUtil.parseInt(attributes.getValue("OPERATOR"));

            if (not) {

                // For example, OPERATOR 3 with ISNOT true stores 6.
                filterOperation = OZClearQuestFilter.operationInverse[filterOperation];

            }

            this.operation = filterOperation;

        } else {

            cat.warn("Unknown filter type; " + value);

        }

        if (null != attributes.getValue("VALUE")) {

            // Several values are packed into one attribute and split on the separator literal. A
            // missing VALUE gives an empty array, so values is never null.
            this.values = StringSplitter.split(attributes.getValue("VALUE"), "#%$oz*&^");

        } else {

            this.values = new String[0];

        }

    }

    /**
     * A child filter copies dataSet from its parent at this moment, so the parent must already be
     * attached. Any other parent type leaves dataSet null.
     */
    public void setParent(OZComponent parent) {

        if (parent instanceof OZClearQuestFilter) {

            this.dataSet = ((OZClearQuestFilter)parent).dataSet;
            ((OZClearQuestFilter)parent).add(this);

        } else if (parent instanceof OZClearQuestDataSet) {

            this.dataSet = (OZClearQuestDataSet)parent;
            this.dataSet.set(this);

        }

    }

    public void endLoading() {
    }

}
