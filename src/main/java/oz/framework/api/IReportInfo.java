/*
 * Declares accessors for an item name and a category name, plus methods that add URLs, ODI
 * parameters, parameters, properties and framework URLs to an implementing object.
 */
package oz.framework.api;

public interface IReportInfo {
    
    public String getItemName();
    
    public String getCategoryName();
    
    public void addURL(String[] url);
    
    public void addURL(String url);
    
    public void addODIParameter(String name, String ivParameter, String pvParameter);
    
    public void addParameter(String name, String value);
    
    public void addProperties(String key, String value);
    
    public void addFrameworkURL(String name, String url, String key);
    
}
