package oz.framework.db;

/**
 * One shared connection plus the number of callers currently holding it, identified by pool key
 * and alias.
 */
class PoolEntry {

	/* DB connection key */
	public String key;
	/* pool alias */
	public String alias;

	/* reference count */
	public int refCount;

	/* jdbc connection */
	public OZConnection connection;

	/* pool manager */
	private final PooledConnectionManager owner;

	/**
	 * @method : PoolEntry
	 * @description : CONSTRUCTOR.
	 */
	public PoolEntry(PooledConnectionManager owner, String key, String alias, OZConnection connection) {
		this.owner = owner;
		this.key = key;
		this.alias = alias;
		// The creating caller counts as the first holder.
		this.refCount = 1;
		this.connection = connection;
	}

	/**
	 * @method : acquire
	 * @description : increase reference count.
	 * @return void
	 */
	public void acquire() {
		this.refCount++;
	}


	/**
	 * @method : release
	 * @description : decrease reference count.
	 * @return void
	 */
	public void release() {
		this.refCount--;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals(Object obj) {
		if(obj instanceof PoolEntry) {
			PoolEntry entry = (PoolEntry)obj;
			if(this.key.equals(entry.key) && this.alias.equals(entry.alias)) {
				return true;
			}
			return false;
		}
		return false;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("[KEY:" + this.key);
		buffer.append(",ALIAS:" + this.alias);
		buffer.append(",{" + this.refCount);
		buffer.append("},{" + this.connection.getConnection().toString());
		buffer.append("," + this.connection.getSessionID() + "}]");
		return buffer.toString();
	}
}
