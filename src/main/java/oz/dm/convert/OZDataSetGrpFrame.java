/*
 * Holds the frames of one level in order, with a cursor on the current frame that
 * ConvertHCIterator moves forward. SetNextSet stops at the last frame instead of passing it, and
 * Reset returns the cursor to the first.
 */
package oz.dm.convert;

import oz.dm.util.OZLinkedList;

final class OZDataSetGrpFrame
{
    OZLinkedList frames;
    int currentIndex = 0;

    public OZDataSetGrpFrame(){

        frames = new OZLinkedList();

    }
    
    public OZDataSetFrame GetCurrentSet(){
        
        return (OZDataSetFrame) frames.get(currentIndex);
    }
    
    public int GetCurrentPos(){
        
        return currentIndex;
    }
    
    public void SetNextSet(){
        
        if( (currentIndex+1) != frames.size() ){
            currentIndex++;
        }
    }
    
    public void Add(OZDataSetFrame frame){

        frames.addLast(frame);

    }
    
    public int GetSize(){

        return frames.size();
    }
    
    public OZDataSetFrame GetAt(int i){
        
        if(i < -1 || i >= frames.size()){
            System.exit(1);
        }
        
        return (OZDataSetFrame) frames.get(i);

    }
    
    public void Reset(){   

        currentIndex = 0;

    }

}
