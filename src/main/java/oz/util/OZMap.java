/*
 * Implements an insertion-ordered map with two parallel Object arrays and linear search by equals.
 * It grows like Vector: by capacityIncrement, or by doubling when that is zero or less. Removing
 * an entry shifts later entries down, so order is preserved and the occupied slots stay contiguous
 * from index 0. Most mutators and get lock the map, but isEmpty, size, containsValue and the
 * iterators' hasNext read the fields without locking. The anonymous iterators reach the private
 * arrays through the static package helpers at the end of the class.
 */
package oz.util;

import java.util.Iterator;
import java.util.NoSuchElementException;

public class OZMap{
  
  /**
   * Entries live at indexes 0 to count-1. Slots at or above count are null after clear or remove.
   */
  private int count;
  protected int capacityIncrement;
  /**
   * Incremented on inserts and removals. No method in this class reads it.
   */
  protected transient int modCount = 0;
  
  private Object[] keys;
  private Object[] values;

  /**
   * A negative capacity is rejected, but zero is allowed. With capacity 0, the first put grows the
   * arrays to 0*2=0, and the minimum then raises that to 1.
   */
  public OZMap(int initialCapacity, int _capacityIncrement){
    if (initialCapacity<0) throw new IllegalArgumentException("Illegal Capacity: "+ initialCapacity);
    
    keys = new Object[initialCapacity];
    values = new Object[initialCapacity];
    capacityIncrement = _capacityIncrement;
  }
  
  public OZMap(int initialCapacity){
    this(initialCapacity, 0);
  }
  
  public OZMap(){
    this(10);
  }
  
  
  public synchronized void clear(){
    for(int i = 0;i<count;i++){
      keys[i]=null;
      values[i]=null;
    }
    count = 0;
  }
  
  public synchronized boolean containsKey(Object key){
    int i = indexOfKey(key, 0);
    return (i >= 0); 
  }
  
  public boolean containsValue(Object value){
    int i = indexOfValue(value, 0);
    return (i >= 0);
  }
  
  /**
   * Walks the values in index order. Removing entries during iteration shifts later ones down, so
   * an element can be skipped. remove does nothing.
   */
  public Iterator elements(){ 
    return new Iterator(){
      int index = 0;
      
      public boolean hasNext(){ return index < getCount(OZMap.this); }
      public Object next(){
        synchronized(OZMap.this){
          if (index < getCount(OZMap.this))
                  return getValues(OZMap.this)[index++];
              }
              throw new NoSuchElementException("OZMap Iterator"); 
      }      
      public void remove(){ }
    }; 
  }
  
  /**
   * Synchronized read of the arrays, like containsKey.
   */
  public synchronized Object get(Object key){
    int i = indexOfKey(key, 0);
    if (i < 0) return null;
    return values[i];
  }

  /**
   * isEmpty and size read count without taking the lock.
   */
  public boolean isEmpty(){ return count == 0; }
  
  public Iterator keys(){
    return new Iterator(){
      int index = 0;
      public boolean hasNext() { return index < getCount(OZMap.this); }
      public Object next() {
        synchronized(OZMap.this){
          if(index < getCount(OZMap.this))
                  return getKeys(OZMap.this)[index++];
              }
              throw new NoSuchElementException("OZMap Iterator"); 
          }      
      public void remove() { }
    }; 
  }
  
  /**
   * A null key is rejected, while a null value is allowed. An existing key has its value replaced
   * in place, keeping its position and leaving modCount unchanged. A new key is appended after the
   * arrays grow if needed.
   */
  public synchronized void put(Object key, Object value) throws IllegalArgumentException{
    if (key == null) throw new IllegalArgumentException("key is null");

    int i = indexOfKey(key, 0);
    if (i < 0){
      modCount++;
      ensureCapacity(count + 1);
      keys[count] =key;
      values[count] =value;
      count++; 
    }
    else{
      values[i] =value;
    }
  }


  /**
   * modCount is bumped even when the key is absent. A null result means either a missing key or a
   * stored null value.
   */
  public synchronized Object remove(Object key){
    modCount++;
    int i = indexOfKey(key, 0);
    if (i >= 0) return removeAt(i);
    return null;
  }
  
  public int size(){ return count; }
  
  public String toString(){
    StringBuffer buf = new StringBuffer();
    buf.append("[");
    for(int i=0;i<count;i++)
      buf.append("("+ keys[i]+ ","+ values[i]+ ")");
    buf.append("]");
    return buf.toString();
  }
  
  /**
   * Example: with capacity 10 and increment 0, the 11th put asks for 11 and gets 20. With
   * increment 5 it would get 15. Only the first count slots are copied into the new arrays.
   */
  private void ensureCapacity(int minCapacity){
    int oldCapacity = keys.length;
    if (minCapacity > oldCapacity){
      Object[] oldkeys = keys;
      Object[] oldvalues = values;
      int newCapacity =(capacityIncrement<= 0)? oldCapacity * 2: oldCapacity + capacityIncrement;
      if (newCapacity<minCapacity) newCapacity = minCapacity;
      
      keys = new Object[newCapacity];
      System.arraycopy(oldkeys, 0, keys, 0, count);
      values = new Object[newCapacity];
      System.arraycopy(oldvalues, 0, values, 0, count);
    }
  }

  /**
   * Every caller starts at index 0. A null key matches only a null slot below count, and put never
   * stores one.
   */
  private int indexOfKey(Object key, int index){
    if (key == null) { 
      for (int i = index; i < count; i++)
        if (keys[i] == null) return i;
    }
    else{
      for (int i = index; i < count; i++)
        if (key.equals(keys[i]))  return i;
    }
    return -1;
  }
  
  private int indexOfValue(Object value, int index){
    if (value == null) {
      for (int i = index; i < count; i++)
        if (values[i] == null) return i;
    }
    else
      for (int i = index; i < count; i++)
        if (value.equals(values[i])) return i;
    return -1;
  }
  
  /**
   * Example: with count 5, removing index 1 moves the 3 entries at indexes 2 to 4 down one slot.
   * It then clears slot 4 so the dropped references are released.
   */
  private Object removeAt(int index){
    modCount++;

    if (index >= count){
      throw new ArrayIndexOutOfBoundsException(index +" >= "+ count);
    }
    else if (index < 0){
      throw new ArrayIndexOutOfBoundsException(index);
    }
    Object obj = values[index];

    int j = count- index- 1;
    if (j > 0){
      System.arraycopy(keys, index + 1, keys, index, j);
      System.arraycopy(values, index + 1, values, index, j);
    }
    count--;
    keys[count] = null;
    values[count] = null;

    return obj;
  }
  
  
  
  /**
   * Eleven puts push the map past the default capacity of 10, so it grows to 20. KEY3 is then
   * updated in place, and removing KEY5 prints VALUE5 and leaves size 10.
   */
  public static void main(String[] args){
    OZMap map = new OZMap();
    
    for(int i=0;i<11;i++){
      map.put("KEY"+i, "VALUE"+i);
    }
    System.out.println("map.size()    :"+ map.size());
    System.out.println("map.isEmpty() :"+ map.isEmpty() );
    
    map.put("KEY3", "UPDATED VALUE");
    System.out.println("map.remove(KEY5) : "+ map.remove("KEY5"));
    System.out.println("map.size() : "+ map.size());
    System.out.println("map.containsKey(KEY2) : "+map.containsKey("KEY2"));
    System.out.println("map.containsKey(KEY22) : "+map.containsKey("KEY22"));
    System.out.println("map.containsValue(VALUE4) : "+map.containsValue("VALUE4"));
    System.out.println("map.containsValue(VALUE44) : "+map.containsValue("VALUE44"));
    System.out.println(map);
    
    map.clear();
    System.out.println("map.size()    :"+ map.size());
    System.out.println("map.isEmpty() :"+ map.isEmpty() );    
    
  }
  /**
   * Static package-level accessors let the anonymous iterators read the map's private fields.
   */
  static int getCount(OZMap ozmap) { return ozmap.count; }
  static Object[] getValues(OZMap ozmap) { return ozmap.values; }
  static Object[] getKeys(OZMap ozmap) { return ozmap.keys; }  
  
}
