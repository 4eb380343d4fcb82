/*
 * Holds one row as parallel arrays of column names and string values. next yields that row once,
 * getString finds a value by exact, case-sensitive column name, and the metadata is built from the
 * names alone.
 */
package oz.uds.basic;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;

import oz.uds.rs.ArrResultSetMeta;
import oz.uds.rs.DefaultResultSet;

class MirrorResultSet extends DefaultResultSet{
    
    private int index = -1;
    
    private String[] meta,
    data;
    
    public MirrorResultSet(String[] meta,String[] data){
        
        this.meta = meta;
        this.data = data;
    }
    
    public boolean next() throws SQLException {
        
        // index starts at -1, so the first call moves it to 0 and returns true; every later call
        // returns false.
        if(index < 0)
            return ++index >= 0;
        else
            return false;
    }
        
    public String getString(String param) throws SQLException {

        String result = null;
        
        int pos = findIndex(param);
        
        // An unknown column gives null. A value array shorter than the name array also gives null,
        // because the failed read is swallowed.
        if(pos > -1)
            try{
                result = data[pos];
            }
            catch(Exception e){
            }
        
        return result;
    }
    
    // Convenient
    public final int findIndex(String name){

        // A null name array means no columns. A null name checked against a non-empty array throws
        // NullPointerException from equals.
        if(meta == null)
            return -1;

        for(int i=0;i<meta.length;i++){
            if(name.equals(meta[i]))
                return i;
        }

        return -1;
    }

    public ResultSetMetaData getMetaData() throws SQLException {
        return new ArrResultSetMeta(meta);
    }
}
