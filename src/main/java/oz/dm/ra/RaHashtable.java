package oz.dm.ra;

import java.util.Hashtable;

import oz.dm.hc.HCAbstractDataSet;

/**
 Read Agent의 해쉬 테이블
*/
public class RaHashtable {
	/**
	 * Keys are data set indexes; the table is synchronized, so concurrent Put and Get calls are
	 * allowed.
	 */
	private Hashtable entries = null;

	/**
		entries를 할당한다.
	*/
	public RaHashtable() {
		entries = new Hashtable();
		if( entries == null ) {
		}
	}

	/**
		해쉬에 추가한다.
		@param key 데이터셋의 인덱스
		@param value 실제 데이터를 담는 객체
		@return 성공/실패 여부
	*/
	public boolean Put(Object key, HCAbstractDataSet value) {
		// Hashtable rejects null keys and values, so they are turned down here with false instead
		// of an exception.
		if( key == null || value == null ) {
			return false;
		}
		entries.put(key, value);
		return true;
	}

	/**
		해쉬 테이블에서 값을 얻는다.
		@param key 데이터셋의 인덱스
		@return 값이 담겨진 객체가 반환된다.
	*/
	public HCAbstractDataSet Get(Object key) {
		// Returns null for an unknown key; callers rely on this to create the set later.
		return (HCAbstractDataSet)entries.get(key);
	}
}
