/*
 * Parses a master-detail command, fetches or reuses raw data from a RawDataSource, and builds one
 * result set per nesting level through the abstract getResultSet that subclasses supply. A command
 * has the form "lev/length,field,...@conditions@query". tokenCommand reads the level, the size of
 * the level array and the fields, and tokenCondition reads the key=value filters. The public
 * getResultSet then decides whether to fetch raw data or use the level above as master. The level
 * array, current level and raw data persist until close, while useField and condition are cleared
 * after each call and on freeResultSet.
 */
package oz.uds.md;

import java.io.PrintStream;
import java.sql.ResultSet;
import java.util.StringTokenizer;
import java.util.Vector;

import oz.uds.OZUserDataStoreException;
import oz.uds.basic.Properties;
import oz.uds.basic.RawDataSource;

public abstract class DefaultMDHelper {

	//##################################################################
	// 환경변수
	//##################################################################
	protected PrintStream ps;
	protected boolean log = false;
	protected ResultSet[] rs;
	protected final void log(String string) {
		if (!log) return;
		// Writes are locked on the stream so lines from threads sharing one PrintStream do not
		// interleave.
		synchronized (ps) {
			ps.println(string);
		}
	}
	protected final void print(int[] data) {
		if (data == null || !log) return;
		synchronized (ps) {
			for (int i = 0; i < data.length; i++) {
				ps.print(data[i] + " ");
			}
			ps.println("");
		}
	}
	protected final void print(String[] data) {
		if (data == null || !log) return;
		synchronized (ps) {
			for (int i = 0; i < data.length; i++) {
				ps.print(data[i] + " ");
			}
			ps.println("");
		}
	}
	protected final void print(String[][] data) {
		if (data == null || !log) return;
		// Each row is locked separately, so another thread's output can fall between rows of one
		// table.
		for (int i = 0; i < data.length; i++) {
			print(data[i]);
		}
	}


	//##################################################################
	// 현재 검색명령어에 사용되는 레벨 (-1이면 처리안함)
	//##################################################################
	protected int lev = -1;
	//##################################################################
	// 현재 검색명령어에 사용된 필드들
	//##################################################################
	protected String[] useField;
	//##################################################################
	// 프로퍼티기반 조건식 (,로 구분되어있다.. 조건이 없으면 null값
	//##################################################################
	protected Properties condition;
	/**
	 * Raw rows from the source, kept across calls so that nested levels, and repeated level-1
	 * commands when reUse is true, read the same data; only close clears it.
	 */
	protected Object rawData;
	protected boolean reUse;

	//##################################################################
	// 생성자
	//##################################################################
	public DefaultMDHelper(boolean log, PrintStream ps, boolean reUse) {
		super();
		this.log = log;
		this.ps = ps;
		this.reUse = reUse;
	}

	//##################################################################
	// 중요 getResultSet
	//##################################################################
	public ResultSet getResultSet(
	String commandString,
	RawDataSource source)
	throws OZUserDataStoreException {

		//로그
		if (log) log("===========================================================================");
		if (log) log("Start");
		if (log) log("===========================================================================");

		String useData = commandString.trim();

		if (log) log("Origin Command : " + useData);

		// 명령 분해 + 검색레벨표시
		try {
			//### 명령을 레벨/사용필드, 조건, 쿼리의 3개 조각으로 분해시킨다.  useData = 명령어문장만
			useData = tokenCommand(useData);
			useData = tokenCondition(useData);
			if (log) log("###############");
			if (log) log("lev : " + lev);
			if (log) log("###############");


		} catch (Exception e) {
			throw new OZUserDataStoreException("[UDS]command invalidate : " + e.getMessage());
		}

		// 옵션이 사라진 이후
		if (useData == null) {
			throw new OZUserDataStoreException("[UDS]command invalidate");
		}
		//##################################################################
		// 결과셋지정
		//##################################################################

		ResultSet master = null;

		// For deeper levels the query is run only when no raw data exists yet. An empty query with
		// no raw data builds a result set from the field list alone and stores nothing in rs. When
		// raw data already exists, the query text is ignored and the result set of the level
		// above, at rs[lev-2], becomes the master.
		if (lev > 1) {
			// 다른 레벨을 사용함 ... 네스팅시작

			if (rawData == null && useData.trim().length() > 0) {
				// 원형데이터가 없을때만 조회
				rawData = source.getRawData(useData);
				// 원형데이터 얻음
			} else if (rawData == null) {
				// 원형데이터 필요하지않은 명령어
				if (log) log("===========================================================================");
				if (log) log("End");
				if (log) log("===========================================================================");
				return getResultSet(null, master, useField, null);
			} else {
				// 원형 데이터가 있다면 상위 레벨 결과셋을 마스터로 사용
				master = rs[lev-2];
			}
		} else {
			// 다른 레벨 사용안함
			if (rawData == null) {
				rawData = source.getRawData(useData);
			} else if (!reUse) {
				rawData = source.getRawData(useData);
			}
		}


		// rawData 접합가능한 결과물로 변환, 조건이 붙었다면 proptery필터에 의해 걸러짐
		// useField가 하위 레벨을 결정

		// 하위객체를 위해 사용객체변경가능성 알아야함
		reFindUseField();

		ResultSet r = getResultSet(rawData, master, useField, condition);
		// lev must not exceed the length given in the command, since it indexes rs directly. The
		// stored set is what the next level down uses as its master.
		rs[lev-1] = r;

		if (log) log("#### useField ####");
		if (log) print(useField);
		if (log) log("##################");
		// Cleared so the next command starts without fields or filters left over from this one.
		useField = null;
		condition = null;

		if (log) log("===========================================================================");
		if (log) log("End");
		if (log) log("===========================================================================");

		return rs[lev-1];
	}
	// 하위객체를 위해 사용객체변경가능성 알아야함
	protected void reFindUseField () {
	}

	/**
	 * Builds the result set for one level from the raw data, the master set (null at level 1 or
	 * when none applies), the requested fields, and the filters (null when the command has none).
	 */
	protected abstract ResultSet getResultSet(Object rawData, ResultSet md, String[] useData, Properties condition);


	public void freeResultSet(ResultSet rs) {
		useField = null;
		condition = null;
	}
	public void close() {
		this.rs = null;
		this.lev = -1;
		this.rawData = null;
	}

	//##################################################################
	// 파싱
	///##################################################################
	protected String tokenCommand(String command) throws Exception{
		if (log) log("###############");
		if (log) log("Command : " + command);
		if (log) log("###############");

		int index = command.indexOf("@");
		if (index < 0) {
			return null;
		}

		String head = command.substring(0, index);

		String query = command.substring(index+1);

		StringTokenizer st = new StringTokenizer(head, ",");

		String leve = null;
		String[] useField = null;

		if (st.hasMoreTokens()) {
			leve = st.nextToken();

			index = leve.indexOf("/");
			if (index < 0) {
				return null;
			}

			try {
				// 레벨
				lev = Integer.valueOf(leve.substring(0, index)).intValue();
				if (lev < 1) {
					return null;
				}

				int length = Integer.valueOf(leve.substring(index+1)).intValue();

				if (length < 1) {
					return null;
				} else if (lev == 1 || rs == null){
					rs = new ResultSet[length];
				}

			} catch (NumberFormatException nf) {
				return null;
			}


			Vector vec = new Vector();

			while (st.hasMoreElements()) {
				vec.addElement(st.nextElement());
			}

			// At least one field name must follow the level token.
			if (vec.size() < 1) return null;

			useField = new String[vec.size()];

			vec.copyInto(useField);

		} else return null;

		this.useField = useField;

		return query;
	}

	protected String tokenCondition(String queryString) throws Exception{

		if (queryString == null)
		return queryString;

		int index = queryString.indexOf("@");

		// Level 1 may omit the condition block. Deeper levels must have one, even an empty one, as
		// in "2/2,ID@@query".
		if (index < 0) {
			if (lev == 1) {
				this.condition = null;
				return queryString;
			} else {
				return null;
			}
		}

		String head = queryString.substring(0, index);
		String query = queryString.substring(index+1);
		StringTokenizer st = new StringTokenizer(head, ",");

		this.condition = new Properties();

		String key = null;
		String value = null;
		StringTokenizer st2;

		// 조건 설정
		if (log) log("###############");
		while(st.hasMoreTokens()) {
			// Each comma token is split on "=". "STATE!=X" gives key "STATE!" and value "X", which
			// MDResultSet reads as a not-equal test. A token without "=" gets the value "".
			st2 = new StringTokenizer(st.nextToken(), "=");

			key = null;
			value = null;

			if (st2.hasMoreTokens()) {
				key = st2.nextToken();
			}

			if (st2.hasMoreTokens()){
				value = st2.nextToken();
			} else {
				value = "";
			}

			if (key != null && value != null) {
				this.condition.setProperty(key, value);
				if (log) log("조건 : " + key + "=" + value);
			}
		}
		if (log) log("###############");


		return query;
	}

	/**
	 * Replaces useField with the entries of newUseField that are not already in it: current {A,B}
	 * and new {B,C} leave {C}. Needs useField to be non-null, which holds only between
	 * tokenCommand and the end of getResultSet.
	 */
	protected void changeUseField(String[] newUseField) {
		Vector vec_ = new Vector();

		for (int i = 0; i < newUseField.length; i++) {
			if (!checkUseField(newUseField[i])) {
				vec_.addElement(newUseField[i]);
			}
		}

		this.useField = new String[vec_.size()];

		vec_.copyInto(this.useField);
	}

	/**
	 * A null name never matches.
	 */
	protected boolean checkUseField(String string) {

		if (string == null)
		return false;

		for (int i = 0; i < this.useField.length; i++) {
			if (string.equals(this.useField[i]))
				return true;
		}
		return false;
	}


}
