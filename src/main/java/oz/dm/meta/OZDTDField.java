package oz.dm.meta;

import org.xml.sax.AttributeList;

/** 동적 xml 스키마를 받아들이기 위한 데이터 필드
*
* <!ATTLIST datafield part='0' fieldtype='4' name='comp_id'
* format='%-20s' width='20' sourcename='comp_id'>
*/
public class OZDTDField extends OZBasicDataField
{
	/** 필드의 유니크 이름 */
  private String fieldUniqueName;
  /** 노드타입- Attribute, Main, Detail */
  private int nodeType;
  /** 데이터 위치 구분을 위한 트리 깊이 */
  private int depth;
  /** 필드의 타입 이름- 기본 데이터 타입/ 부모 데이터 셋 필드/ XML 필드/ 그룹필드 */
  private String typeName;

  /** A constructor
    */
  public OZDTDField(){ }

  /** 필드의 유니크 이름을 set 한다.
    * (SourceName+'.'+FieldName+'.'+NodeEntryID+'.'+SiblingNum+'.'+MergeOrder)
    * @param value 새로은 이름
    */
  public void setFieldUniqueName(String value) { fieldUniqueName = value; }
  /** 필드의 유니크 이름을 return 한다.
    * @return 유니크 이름
    */
  public String getFieldUniqueName() { return fieldUniqueName; }

  /** 노드 타입을 set 한다 (Attribute, Main, Detail)
    * @param value 새로운 타입 값
    */
  public void setNodeType(int value) { nodeType = value; }
  /** 타입 이름을 set 한다(기본 데이터 타입/ 부모 데이터 셋 필드/ XML 필드/ 그룹필드)
    * @param value 새로운 타입 이름 값
    */
  public void setTypeName(String value) { typeName = value; }

  /** 필드의 위치 계산을 위한 트리 깊이 값(트리의 깊이 값)을 만든다.
    * @param value 깊이 값
    */
  public void setDepth(int value) { depth = value; }
  /** 필드의 위치 계산을 위한 트리 깊이 값(트리의 깊이 값)을 return 한다.
    * @return 깊이 값
    */
  public int getDepth() { return depth; }

  /** 노드 타입을 return 한다 (Attribute, Main, Detail)
    * @return 타입 값
    */
  public int getNodeType() { return nodeType; }

  /** 필드의 타입 이름을 return 한다(기본 데이터 타입/ 부모 데이터 셋 필드/ XML필드/ 그룹필드)
    * @return 타입 이름
    */
  public String getTypeName() { return typeName; }

  /** 필드의 특성을 등록한다.
    * 이름, 타입, 길이, 저장소이름 등의 기본 특성과 타입, 타입이름, 속성/요소여부 등의 미러링 관련 특성이다.
    * @param atts 특성 값
    */
  public void setAttr(AttributeList atts)
  {
    super.setAttr(atts);

    // NODETYPE and DEPTH are required. A missing or non-numeric value makes parseInt throw
    // NumberFormatException.
    fieldUniqueName = atts.getValue("FIELDUNIQUENAME");
    nodeType = Integer.parseInt(atts.getValue("NODETYPE"));
    depth = Integer.parseInt(atts.getValue("DEPTH"));
    typeName = atts.getValue("TYPENAME");
  }
}
