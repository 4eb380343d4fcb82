/*
 * Runs a ClearQuest query for a data set and returns its rows as a JDBC ResultSet. While the
 * definition loads, setAttr picks the execution mode from the TYPE and SUBTYPE attributes, and
 * child filter and sort components attach themselves through set and add. endLoading then freezes
 * the collected sort options into an array. getResultSet uses the store's logged-on session to
 * build one of three things: a raw SQL query, a chart definition with the filter applied, or a
 * fresh entity query with filter, shown fields and sort order. It then executes that query and
 * wraps it in OZClearQuestResultSet, reporting each run through setTrace, for which this class is
 * the log target.
 */
package oz.dm.meta.cq;

import com.bravoria.clearquest.cqjni.CQException;
import com.bravoria.clearquest.cqjni.CQQueryDef;
import com.bravoria.clearquest.cqjni.CQQueryFieldDef;
import com.bravoria.clearquest.cqjni.CQQueryFieldDefs;
import com.bravoria.clearquest.cqjni.CQQueryFilterNode;
import com.bravoria.clearquest.cqjni.CQResultSet;
import com.bravoria.clearquest.cqjni.CQSession;
import com.bravoria.clearquest.cqjni.CQWorkSpaceMgr;

import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Vector;

import org.xml.sax.AttributeList;

import oz.dm.OZBindException;
import oz.dm.meta.OZDataModuleImpl;
import oz.dm.meta.OZDataSet;
import oz.dm.meta.OZField;
import oz.dm.meta.OZRSDataSet;
import oz.framework.policy.PolicyExceptionFactory;
import oz.framework.udl.UserDefinedLogManager;
import oz.server.ResourceManager;
import oz.udl.OZClearQuestLogTarget;

public class OZClearQuestDataSet extends OZRSDataSet implements
		OZClearQuestLogTarget {

	/**
	 * Set by setAttr: 0 for SQL, 1 for Query, 2 for Dynamic. An unrecognised TYPE leaves it at the
	 * default 0, so the data set runs as SQL.
	 */
	private int executionMode;

	/**
	 * Read only when executionMode is 1: 0 runs a saved query and 1 a chart. An unknown SUBTYPE
	 * leaves it at 0.
	 */
	private int subTypeMode;

	/**
	 * Built from sortOptionList in endLoading, and its order gives each field's sort priority. It
	 * stays null when no sort option was added.
	 */
	private OZClearQuestSortOption[] sortOptions;

	private OZClearQuestFilter filter;

	private Vector sortOptionList;

	/**
	 * Raw TYPE and SUBTYPE strings as read by setAttr, passed unchanged into every trace.
	 */
	private String executeType;

	private String querySubType;

	private long queryExecuteTime = 0;

	private String queryState;

	private UserDefinedLogManager udlManager;

	/**
	 * Called from each sort option's setParent. An option added after endLoading never reaches
	 * sortOptions and so is not applied.
	 */
	public void add(OZClearQuestSortOption sortOption) {

		if (null == this.sortOptionList) {

			this.sortOptionList = new Vector();

		}

		this.sortOptionList.add(sortOption);

	}

	/**
	 * Called from the root filter's setParent; a second call replaces the earlier root.
	 */
	public void set(OZClearQuestFilter filter) {

		this.filter = filter;

	}

	public void endLoading() {

		super.endLoading();

		if (null != this.sortOptionList) {

			this.sortOptions = new OZClearQuestSortOption[this.sortOptionList
					.size()];

			this.sortOptionList.copyInto(this.sortOptions);

		}

	}

	/**
	 * Entity queries (isQuery true) get their root operator from BuildFilterOperator, chart
	 * definitions from CreateTopNode. Each child of the root is then added under that operator.
	 * With no filter, or a root with no children, the query is left unfiltered.
	 */
	private void applyFilter(CQQueryDef queryDefinition, boolean isQuery)
			throws CQException, OZBindException {

		if (null == this.filter || !this.filter.hasChild()) {

			return;

		}

		CQQueryFilterNode filterNode;

		if (isQuery) {

			filterNode = queryDefinition.BuildFilterOperator(this.filter
					.getOperation());

		} else {

			filterNode = queryDefinition.CreateTopNode(this.filter
					.getOperation());

		}

		for (int ipos = 0; ipos < this.filter.getChildCount(); ipos++) {

			this.applyFilterNode(filterNode, this.filter.getChild(ipos));

		}

	}

	/**
	 * A field filter becomes a leaf condition carrying its parameter-substituted values. A
	 * condition filter opens a nested operator and recurses into its children, and a condition
	 * without children adds nothing.
	 */
	private void applyFilterNode(CQQueryFilterNode filterNode,
			OZClearQuestFilter filter) throws CQException, OZBindException {

		if (filter.isField()) {

			filterNode.BuildFilter(filter.getName(), filter.getOperation(),
					filter.getValues());

		} else if (filter.hasChild()) {

			// Rebinding filterNode makes the children hang under the new operator rather than
			// beside it.
			filterNode = filterNode
					.BuildFilterOperator(filter.getOperation());

			for (int ipos = 0; ipos < filter.getChildCount(); ipos++) {

				this.applyFilterNode(filterNode, filter.getChild(ipos));

			}

		}

	}

	/**
	 * All three branches end the same way: the row limit, Execute and wrapping. CQException from
	 * the library and SQLException from the wrapper's constructor are both logged, traced as
	 * failed with the query text known so far (empty if building failed), and rethrown as bind
	 * exceptions.
	 */
	public ResultSet getResultSet() throws OZBindException {

		CQSession session = ((OZClearQuestStore) this.getDataStore())
				.getSession();

		long start = System.currentTimeMillis();

		// Query text reported to the trace; set only once the query was built
		String sql = "";

		try {

			CQResultSet result = null;

			// SQL mode passes the execute query text to the session unchanged.
			if (0 == this.executionMode) {

				String executeQuery = super.getExecuteQuery();

				if (cat.isDebugEnabled()) {
					cat.debug("Running sql; " + executeQuery);
				}

				result = session.BuildSQLQuery(executeQuery);

				long end = System.currentTimeMillis();
				cat.debug("<" + this.getDataModule().getODIFilename()
						+ " Set Name : " + this.getName() + ", " + (end - start)
						+ "msec> Success to execute ClearQuest SQL.");

				this.setTrace(this.executeType, this.querySubType, executeQuery,
						start, end, "true");

				sql = executeQuery;

			} else if (1 == this.executionMode && 1 == this.subTypeMode) {

				// Chart mode treats the execute query as the name of a chart definition in the
				// workspace. The data set's filter is added on top of it; shown fields and sort
				// options are not applied.
				String executeQuery = super.getExecuteQuery();

				CQWorkSpaceMgr workSpaceManager = session.GetWorkSpace();

				CQQueryDef queryDefinition = workSpaceManager
						.GetChartDef(executeQuery);

				this.applyFilter(queryDefinition, false);

				result = session.BuildResultSet(queryDefinition);

				long end = System.currentTimeMillis();
				cat.debug("<" + this.getDataModule().getODIFilename()
						+ " Set Name : " + this.getName() + ", " + (end - start)
						+ "msec> Success to execute ClearQuest SQL.");

				this.setTrace(this.executeType, this.querySubType, executeQuery,
						start, end, "true");

				sql = executeQuery;

			} else {

				// Saved-query mode uses the saved query only for its primary entity name, while
				// Dynamic mode takes the entity name straight from the execute query. Both then
				// build a new query on that entity.
				String primaryEntityName = null;

				if (1 == this.executionMode && 0 == this.subTypeMode) {

					String executeQuery = super.getExecuteQuery();

					CQWorkSpaceMgr workSpaceManager = session.GetWorkSpace();

					if (cat.isDebugEnabled()) {
						cat.debug("<" + this.getDataModule().getODIFilename()
								+ " Set Name : " + this.getName()
								+ "> Retrieving record information of "
								+ executeQuery);
					}

					CQQueryDef queryDefinition = workSpaceManager
							.GetQueryDef(executeQuery);

					primaryEntityName = queryDefinition
							.GetPrimaryEntityDefName();

				} else {

					primaryEntityName = super.getExecuteQuery();

				}

				if (cat.isDebugEnabled()) {
					cat.debug("<" + this.getDataModule().getODIFilename()
							+ " Set Name : " + this.getName()
							+ "> Constructing result of " + primaryEntityName);
				}

				CQQueryDef queryDefinition = session
						.BuildQuery(primaryEntityName);

				this.applyFilter(queryDefinition, true);

				// Each data field becomes a shown query field by its field name.
				for (int ipos = 0; ipos < this.dataFields.length; ipos++) {

					CQQueryFieldDef fieldDefinition = queryDefinition
							.BuildQueryFieldDef(this.dataFields[ipos]
									.getFieldName());

					fieldDefinition.SetIsShown(true);

				}

				if (null != this.sortOptions) {

					// Sort fields are first looked up among the fields just added, so a shown
					// field is reused and only a field not already shown gets a new definition.
					// The sort order is the option's position: options [B, A] give B order 0 and A
					// order 1.
					CQQueryFieldDefs queryFieldDefinitions = queryDefinition
							.GetQueryFieldDefs();

					for (int ipos = 0; ipos < this.sortOptions.length; ipos++) {

						CQQueryFieldDef fieldDefinition = queryFieldDefinitions
								.ItemByName(this.sortOptions[ipos].getName());

						if (null == fieldDefinition) {

							fieldDefinition = queryDefinition
									.BuildQueryFieldDef(this.sortOptions[ipos]
											.getName());

						}

						fieldDefinition.SetSortOrder(ipos);

						fieldDefinition.SetSortType(this.sortOptions[ipos]
								.getOption());

					}

				}

				result = session.BuildResultSet(queryDefinition);

				long end = System.currentTimeMillis();
				cat.debug("<" + this.getDataModule().getODIFilename()
						+ " Set Name : " + this.getName() + ", " + (end - start)
						+ "msec> Success to execute ClearQuest SQL.");

				// The trace records the SQL the library generated from the definition, not the
				// entity name.
				this.setTrace(this.executeType, this.querySubType,
						queryDefinition.GetSQL(), start, end, "true");

				sql = queryDefinition.GetSQL();

			}

			// The limit from getMaxRow is set on the result before Execute runs it.
			result.SetMaxResultSetRows(this.getMaxRow());

			result.Execute();

			// The wrapper reads column labels at once, so a failure there is caught as
			// SQLException below.
			return new OZClearQuestResultSet(session, result,
					this.dataFields);
		} catch (CQException exception) {

			String errorMessage = "Failed to execute operation; "
					+ exception.getLocalizedMessage();

			cat.error(errorMessage, exception);

			long end = System.currentTimeMillis();
			this.setTrace(this.executeType, this.querySubType,
					sql, start, end,
					"false;" + exception.getMessage());

			throw PolicyExceptionFactory.createBindException(10102007, this.getName(),
					errorMessage, exception);
		} catch (java.sql.SQLException exception) {

			String errorMessage = "Failed to create result set; "
					+ exception.getLocalizedMessage();

			cat.error(errorMessage, exception);

			long end = System.currentTimeMillis();
			this.setTrace(this.executeType, this.querySubType,
					sql, start, end,
					"false;" + exception.getMessage());

			throw PolicyExceptionFactory.createBindException(10102007, this.getName(),
					errorMessage, exception);
		}

	}

	public void releaseResultSet(ResultSet resultSet) {

	}

	/**
	 * TYPE and SUBTYPE are compared ignoring case. SUBTYPE is read only for Query mode.
	 */
	public void setAttr(AttributeList attributes) {

		super.setAttr(attributes);

		String queryType = attributes.getValue("TYPE");

		if (cat.isDebugEnabled()) {
			cat.debug("Query type : " + queryType);
		}

		this.executeType = queryType;

		if ("SQL".equalsIgnoreCase(queryType)) {

			this.executionMode = 0;

		} else if ("Query".equalsIgnoreCase(queryType)) {

			this.executionMode = 1;

		} else if ("Dynamic".equalsIgnoreCase(queryType)) {

			this.executionMode = 2;

		} else {

			cat.warn("Unknown execution type; " + queryType);

		}

		if (1 == this.executionMode) {

			String queryTypeOption = attributes.getValue("SUBTYPE");

			this.querySubType = queryTypeOption;

			if ("Query".equalsIgnoreCase(queryTypeOption)) {

				this.subTypeMode = 0;

			} else if ("Chart".equalsIgnoreCase(queryTypeOption)) {

				this.subTypeMode = 1;

			} else {

				cat.warn("Unknown query sub type; " + queryTypeOption);

			}

		}

	}

	public String getODIName() {
		return this.getDataModule().getODIFilename();
	}

	public String getDataSetName() {
		return "";
	}

	public String getDataStoreName() {
		return this.getDataStore().getName();
	}

	/**
	 * Keys are field names of the parameter set. Data fields are added first, then calc fields, so
	 * a calc field with the same name overwrites the data field's entry. Without a parameter set
	 * the map is empty.
	 */
	public HashMap getOZParam() {

		HashMap result = new HashMap();

		OZDataSet paramDataSet = this.getDataModule().getParameterSet();

		if (paramDataSet == null) {
			return result;
		}

		OZField[] dataFields = paramDataSet.getDataFields();

		OZField[] calcFields = paramDataSet.getCalcFields();

		for (int ipos = 0; ipos < dataFields.length; ipos++) {

			result.put(dataFields[ipos].getFieldName(), this.getDataModule()
					.getParameterValue(dataFields[ipos].getFieldName()));

		}

		for (int ipos = 0; ipos < calcFields.length; ipos++) {

			result.put(calcFields[ipos].getFieldName(), this.getDataModule()
					.getParameterValue(calcFields[ipos].getFieldName()));

		}

		return result;

	}

	public String getIPAddress() {

		return this.getDataModule().getClientIP();

	}

	/**
	 * The data module must be an OZDataModuleImpl for this cast to succeed; the same holds for
	 * getHttpServlet.
	 */
	public javax.servlet.http.HttpServletRequest getHttpRequest() {
		return ((OZDataModuleImpl) this.getDataModule()).http_request;
	}

	public javax.servlet.http.HttpServlet getHttpServlet() {
		return ((OZDataModuleImpl) this.getDataModule()).http_servlet;
	}

	public String getUserID() {

		return this.getDataModule().getUserID();

	}

	public String getExecuteType() {
		return executeType;
	}

	public void setExecuteType(String executeType) {
		this.executeType = executeType;
	}

	public String getQuerySubType() {
		return querySubType;
	}

	public void setQuerySubType(String querySubType) {
		this.querySubType = querySubType;
	}

	public long getQueryExecuteTime() {
		return queryExecuteTime;
	}

	public void setQueryExecuteTime(long queryExecuteTime) {
		this.queryExecuteTime = queryExecuteTime;
	}

	public String getQueryState() {
		return queryState;
	}

	public void setQueryState(String string) {
		queryState = string;
	}

	/**
	 * The UDL manager is looked up on first use and kept. Only while logging is active are the
	 * run's details copied into this object's fields and this object handed to the manager, so the
	 * getters report the latest run. Execution time is endTime minus startTime, e.g. 1200 and 1450
	 * give 250 ms.
	 */
	public void setTrace(String executeType, String querySubType, String query,
			long startTime, long endTime, String queryState) {

		if (this.udlManager == null) {

			this.udlManager = ResourceManager.getInstance().getUDLManager();

		}

		if (this.udlManager.udlActive) {

			this.setExecuteType(executeType);

			this.setQuerySubType(querySubType);
			this.setQuery(query);
			this.setQueryExecuteTime(endTime - startTime);
			this.setQueryState(queryState);

			this.udlManager.traceUserDefinedLog(this);

		}

	}

}
