/*
 * Declares a data-action delegate. init takes a config string. insert, update and delete each take
 * a DAC item and a data Dictionary and return a String. commit, rollback and close finish the
 * work.
 */
package oz.udd;

import oz.framework.dac.OZDACItem;

public interface IDelegate
{
	public void init(String config) throws Exception;
	public void close();
	
	public String insert(OZDACItem dacitem, java.util.Dictionary data) throws Exception;
	public String update(OZDACItem dacitem, java.util.Dictionary data) throws Exception;
	public String delete(OZDACItem dacitem, java.util.Dictionary data) throws Exception;
	
	public String commit() throws Exception;
	public void rollback() throws Exception;
}
