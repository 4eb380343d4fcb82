/*
 * Keeps an ordered list of string name/value pairs in two parallel Vectors and exposes it through
 * the SAX AttributeList interface. put keeps names unique by dropping any existing entry and
 * appending the new one, so updating a name moves it to the end. Reads by index return null
 * instead of throwing. The list can be written as an int count followed by name/value string pairs
 * and read back, compared against another list, cloned, or split into per-namespace lists using
 * the text before a dot.
 */
package oz.util;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.xml.sax.AttributeList;

import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;

public final class OZAttributeList implements AttributeList, java.lang.Cloneable{

  /**
   * Invariant: both Vectors always have the same length, and index i in each forms one entry.
   * Every mutator changes the two together.
   */
  private Vector m_names;
  private Vector m_values;

  public OZAttributeList(AttributeList atts){
    super();
    m_names = new Vector();
    m_values = new Vector();
    setAttributeList(atts);
  }

  public OZAttributeList(){
    super();
    m_names = new Vector();
    m_values = new Vector();
  }

  public final void put(String name, String value){
    int index;
    try{
      // Vector.indexOf matches by equals, and a null name matches a stored null name. Any failure
      // during lookup is treated as not found. Example: put a=1, put b=2, put a=3 leaves the order
      // b, a with a=3.
      index = m_names.indexOf(name);
    }
    catch(Throwable t){
      index = -1;
    }
    if(index >= 0){
      m_names.removeElementAt(index);
      m_values.removeElementAt(index);
    }
    m_names.addElement(name);
    m_values.addElement(value);
  }

  /**
   * An unknown name gives index -1, which getValue maps to null. A null result therefore cannot
   * tell a missing name from a stored null value.
   */
  public final String get(String name){
    return getValue(m_names.indexOf(name));
  }

  public final void clear(){
    m_names.removeAllElements();
    m_values.removeAllElements();
  }

  /**
   * length, size, count and getLength all return the same entry count.
   */
  public final int length(){
    return m_names.size();
  }

  public final int size(){
    return m_names.size();
  }

  public final int count(){
    return m_names.size();
  }

  public final int getLength(){
    return m_names.size();
  }

  /**
   * Negative indexes return null early. An index at or past the end makes elementAt throw, and
   * that exception is caught and also turned into null.
   */
  public final String getName(int index){
    try{
      if(index < 0) return null;
      return (String)m_names.elementAt(index);
    }
    catch(ArrayIndexOutOfBoundsException e){
      return null;
    }
  }

  public final String getKey(int index){
    try{
      if(index < 0) return null;
      return (String)m_names.elementAt(index);
    }
    catch(ArrayIndexOutOfBoundsException e){
      return null;
    }
  }

  public final String getValue(int index){
    try{
      if(index < 0) return null;
      return (String)m_values.elementAt(index);
    }
    catch(ArrayIndexOutOfBoundsException e){
      return null;
    }
  }

  public final String getValue(String name){
    return getValue(m_names.indexOf(name));
  }

  public final void remove(String name){
    int index = m_names.indexOf(name);
    if(index >= 0){
      m_names.removeElementAt(index);
      m_values.removeElementAt(index);
    }
  }

  /**
   * A null argument leaves the list unchanged. Otherwise the current contents are replaced. If the
   * source repeats a name, the last occurrence wins.
   */
  public final void setAttributeList(AttributeList other){
    if(other == null) return;
    clear();
    int copyLen = other.getLength();
    for(int i=0; i<copyLen; i++) put(other.getName(i), other.getValue(i));
  }

  public final void setAttributeList(OZAttributeList other){
    if(other == null) return;
    clear();
    int copyLen = other.getLength();
    for(int i=0; i<copyLen; i++) put(other.getName(i), other.getValue(i));
  }

  /**
   * addAttributeList and putAll merge without clearing first. A name already present takes the
   * incoming value and moves to the end.
   */
  public final void addAttributeList(OZAttributeList other){
    if(other == null) return;
    int copyLen = other.getLength();
    for(int i=0; i<copyLen; i++) put(other.getName(i), other.getValue(i));
  }

  public final void putAll(OZAttributeList other){
    if(other == null) return;
    int copyLen = other.getLength();
    for(int i=0; i<copyLen; i++) put(other.getName(i), other.getValue(i));
  }

  /**
   * Every entry reports an empty type string, whether looked up by index or by name.
   */
  public final String getType(int i){
    return "";
  }

  public final String getType(String name){
    return "";
  }

  /**
   * Cloning the Vectors lets the copy add and remove entries independently. The String elements
   * themselves are shared.
   */
  public final Object clone() throws CloneNotSupportedException{
    OZAttributeList list = (OZAttributeList)super.clone();
    list.m_names = (Vector)m_names.clone();
    list.m_values = (Vector)m_values.clone();
    return list;
  }

  /**
   * Reads the format that write produces. The list is cleared first, so if reading fails partway
   * it holds only the pairs read so far.
   */
  public final void read(OZDataInputStream is) throws IOException{
    clear();
    int len = is.readInt();
    for(int i=0; i<len; i++) put(is.readString(), is.readString());
  }

  public final void write(OZDataOutputStream os) throws IOException{
    int len = getLength();
    os.writeInt(len);
    for(int i=0; i<len; i++){
      os.writeString(getName(i));
      os.writeString(getValue(i));
    }
  }

  /**
   * Writes the count and the names but no values, so read cannot consume this output.
   */
  public final void writeNames(OZDataOutputStream os) throws Exception{
    int len = getLength();
    os.writeInt(len);
    for(int i=0; i<len; i++){
      os.writeString(getName(i));
    }
  }


  /**
   * Only the names in ah are checked. Entries found only in this list are ignored, so {a=1,b=2}
   * compared with ah {a=1} gives false, while ah {a=2} gives true.
   */
  public final boolean isDifferentInfoExist(OZAttributeList ah){
    int len = ah.getLength();
    for(int i=0;i<len;i++){
      String key = ah.getName(i);
      String value = ah.getValue(i);
      String current_value = getValue(key);
      // a key missing here counts as a difference
      if(current_value == null ? value != null : !current_value.equals(value)){
        return true;
      }
    }
    return false;
  }


  /**
   * Defaults to an empty string. split gives each per-namespace list the prefix it was built from.
   */
  private String m_namespace = "";

  public String getNamespace(){ return m_namespace; }
  public void setNamespace(String ns){ m_namespace = ns; }

  public OZAttributeList(String namespace){
    super();
    m_namespace = namespace;
    m_names = new Vector();
    m_values = new Vector();
  }

  public OZAttributeList[] split(){
    // An empty list yields an empty array rather than a single empty list.
    if(this.length() == 0){ return new OZAttributeList[0]; }

    Hashtable namespaces = new Hashtable();
    OZAttributeList others = null;
    try{ others = (OZAttributeList)this.clone(); }
    catch(CloneNotSupportedException e){}

    int len = this.length();
    int period = -1;
    for(int i=0;i<len;i++){
      String key = this.getKey(i);
      // A namespace is the text before the first dot, and only when that dot is not the first
      // character. For example, "a.x" yields "a", while ".q" yields none.
      period = key.indexOf('.');
      if(period > 0){
        namespaces.put(key.substring(0, period), "");
      }
    }
    int namespace_size = namespaces.size();
    // When no key has a namespace, the result is a single-element array holding a copy of this
    // list.
    if(namespace_size < 1){
      return (new OZAttributeList[]{others});
    }

    // The clone is discarded here. others is refilled with the dot-free keys on every namespace
    // pass, and put keeps each of those keys only once.
    others = new OZAttributeList();
    int TMP_APPEND = 1;
    int namespace_len = 0;
    String namespace;
    Vector oza_vector = new Vector(namespace_size + TMP_APPEND);
    for(Enumeration e = namespaces.keys();e.hasMoreElements();){
      namespace = (String)e.nextElement();
      namespace_len = namespace.length() + 1;
      OZAttributeList target = new OZAttributeList(namespace);
      for(int i = 0; i < this.length(); i++){
        String key = this.getKey(i);
        // The key must start with the namespace, and its last dot must sit right after it. For
        // namespace "a", the key "a.y" is stored as "y", while "ab.y" fails because its dot is at
        // position 2, not 1.
        if(key.startsWith(namespace)
             && key.lastIndexOf(".") == namespace_len - 1){
          target.put(key.substring(namespace_len), this.getValue(i));
        }
        else if(key.indexOf('.') <= 0){
          others.put(key, this.getValue(i));
        }
      }
      oza_vector.add(target);
    }
    // Namespace lists come in Hashtable key order, which is not fixed. The list of keys with no
    // namespace, when non-empty, is always last. Example: {x=1, a.y=2, b.z=3} gives a {y=2} and b
    // {z=3} in some order, then {x=1}.
    if(others.length() > 0) oza_vector.add(others);
    OZAttributeList[] ret = new OZAttributeList[oza_vector.size()];
    oza_vector.copyInto(ret);
    return ret;
  }

  /**
   * Names are unique, so no entry overwrites another. However, Hashtable.put throws
   * NullPointerException for a null name or value.
   */
  public Hashtable toHashtable(){
    Hashtable table = new Hashtable();
    int len = this.length();
    for(int i=0;i<len;i++){
      table.put(this.getKey(i), this.getValue(i));
    }
    return table;
  }

}
