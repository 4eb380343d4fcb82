/*
 * Tests the CQ wrappers in the order a caller uses them: logon opens a session, the session builds
 * a query (filter tree, shown fields, sort), takes SQL or a stored chart, and the result set built
 * from it is executed and read with rows. Logging off makes later calls throw CQException, as does
 * logging on to a missing database.
 */
package com.bravoria.clearquest.cqjni;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.File;

import org.junit.Test;

/**
 * The ClearQuest wrappers on the stand-in library (stubs/cqjniproxy), called as the ClearQuest
 * data set calls them: log on, build a query (filter, shown fields, sort), run it, read its rows.
 */
public class ClearQuestTest {

	static CQSession logon() throws Exception {
		CQSession session = new CQSession();
		// The third argument is the database, here the path of the defects.txt resource beside
		// this class.
		session.UserLogon("admin", "", new File(ClearQuestTest.class.getResource("defects.txt").toURI()).getPath(), "SAMPL");
		return session;
	}

	static String rows(CQResultSet result) throws CQException {
		String rows = "";
		// Rows are read while MoveNext returns 1, with columns numbered from 1, so a row with id 4
		// and headline No icon becomes "4,No icon;".
		while (result.MoveNext() == 1) {
			for (long c = 1; c <= result.GetNumberOfColumns(); c++)
				rows += (c > 1 ? "," : "") + result.GetColumnValue(c);
			rows += ";";
		}
		return rows;
	}

	@Test
	public void aBuiltQueryFiltersSortsAndShowsItsFields() throws Exception {
		CQSession session = logon();
		CQQueryDef query = session.BuildQuery("Defect");
		// The expected SQL below shows the tree: outer operator 1 joins with and, nested operator
		// 2 with or, and filter codes 1, 5 and 11 give =, > and is null, the last with no values.
		CQQueryFilterNode and = query.BuildFilterOperator(1);
		and.BuildFilter("state", 1, new String[] { "Open" });
		CQQueryFilterNode or = and.BuildFilterOperator(2);
		or.BuildFilter("points", 5, new String[] { "2" });
		or.BuildFilter("points", 11, new String[0]);
		query.BuildQueryFieldDef("id").SetIsShown(true);
		query.BuildQueryFieldDef("headline").SetIsShown(true);
		assertNull(query.GetQueryFieldDefs().ItemByName("submitted"));
		// submitted is never set shown, so it appears only in order by.
		CQQueryFieldDef sort = query.BuildQueryFieldDef("submitted");
		sort.SetSortOrder(0);
		sort.SetSortType(2);
		assertEquals("select id,headline from Defect where (state = 'Open' and (points > '2' or points is null))"
				+ " order by submitted desc", query.GetSQL());

		CQResultSet result = session.BuildResultSet(query);
		result.SetMaxResultSetRows(2);
		result.Execute();
		assertEquals("headline", result.GetColumnLabel(2));
		assertEquals(4, result.GetColumnType(1));
		assertEquals("4,No icon;3,Crash on start;", rows(result));
	}

	@Test
	public void sqlAndStoredQueriesRunUntilTheSessionLogsOff() throws Exception {
		CQSession session = logon();
		assertEquals("3,Crash on start;1,Typo;2,Slow query;4,No icon;",
				rows(run(session.BuildSQLQuery("SELECT id, headline FROM Defect"), 0)));
		try {
			session.BuildSQLQuery("SELECT id FROM Defect WHERE id = 1");
			fail("a query the store cannot run was taken");
		} catch (CQException expected) {
		}
		CQQueryDef chart = session.GetWorkSpace().GetChartDef("Public Queries/Open");
		assertEquals("Defect", chart.GetPrimaryEntityDefName());
		// A cap of 2 keeps the first two of the chart's rows; a cap of 0, as above, returned all
		// four.
		assertEquals("3,Crash on start;1,Typo;", rows(run(session.BuildResultSet(chart), 2)));

		new CQClearQuest().SessionLogoff(session, 0);
		try {
			session.BuildQuery("Defect");
			fail("a logged off session ran a query");
		} catch (CQException expected) {
		}
		try {
			new CQSession().UserLogon("admin", "", "no/such/database", "SAMPL");
			fail("a missing database was logged on to");
		} catch (CQException expected) {
		}
	}

	/**
	 * Sets the cap before Execute and returns the same result set, so it can go straight to rows.
	 */
	static CQResultSet run(CQResultSet result, long maxRows) throws CQException {
		result.SetMaxResultSetRows(maxRows);
		result.Execute();
		return result;
	}
}
