/*
 * Value holder for one cross-reference, made of a primary key, a foreign table and a foreign key,
 * each held as a string. The three public fields can be set through either constructor or filled
 * from a stream by read. write emits them in the same order that read consumes them, so a record
 * written by one can be read back by the other.
 */
package com.ralreto.db;

import java.io.IOException;

import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;

public class CrossReference {
    
    /**
     * Fields start as empty strings rather than null.
     */
    public CrossReference() {
        m_primaryKey = ""; //$NON-NLS-1$;
        m_foreignTable = ""; //$NON-NLS-1$;
        m_foreignKey = ""; //$NON-NLS-1$;
    }

    /**
     * Arguments are stored as given, with no null or empty check.
     */
    public CrossReference(String primaryKey, String foreignTable, String foreignKey) {
        m_primaryKey = primaryKey;
        m_foreignTable = foreignTable;
        m_foreignKey = foreignKey;
    }

	/**
	 * Reads the strings in the order primary key, foreign table, foreign key, overwriting any
	 * current values; keep it in step with write.
	 */
	public void read(OZDataInputStream st) throws IOException
    {
		m_primaryKey = st.readString();
		m_foreignTable = st.readString();
		m_foreignKey = st.readString();
    }
	
	public void write(OZDataOutputStream st) throws IOException
    {
		st.writeString(m_primaryKey);
		st.writeString(m_foreignTable);
		st.writeString(m_foreignKey);
    }
    
	public String m_primaryKey;
	public String m_foreignTable;
	public String m_foreignKey;
}
