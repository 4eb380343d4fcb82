/*
 * Reads one sort direction from the data set definition and registers itself with its parent data
 * set. The data set applies its options in list order when it builds an entity query.
 */
package oz.dm.meta.cq;

import org.xml.sax.AttributeList;

import oz.dm.meta.OZAbstractComponent;
import oz.dm.meta.OZComponent;
import oz.dm.meta.OZDataModule;

public class OZClearQuestSortOption extends OZAbstractComponent {

	private OZClearQuestDataSet dataSet;

	private int option;

	public int getOption() {
		return this.option;
	}

	public OZDataModule getDataModule() {
		return this.dataSet.getDataModule();
	}

	/**
	 * SORT must be exactly ASC (1) or DESC (2), case-sensitive. Anything else keeps option at 0
	 * and only logs a warning.
	 */
	public void setAttr(AttributeList attributes) {

		super.setAttr(attributes);

		String sort = attributes.getValue("SORT");

		if ("ASC".equals(sort)) {

			this.option = 1;

		} else if ("DESC".equals(sort)) {

			this.option = 2;

		} else {

			cat.warn("Unknown sort option (will be ignored); " + sort);

		}

	}

	/**
	 * The parent must be an OZClearQuestDataSet, or the cast throws.
	 */
	public void setParent(OZComponent parent) {

		this.dataSet = (OZClearQuestDataSet)parent;
		this.dataSet.add(this);

	}

	public void endLoading() {
	}

}
