package oz.framework.repositoryex.adapter.impl;

import java.io.IOException;
import java.util.Vector;

import oz.framework.cp.client.OZFrameworkRepositoryExAPI;
import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.framework.repository.UserList;
import oz.framework.repositoryex.info.IOZUserInfo;
import oz.framework.repositoryex.info.IOZUserInfoList;

/**
 * UserInfoListImpl 클래스는 IOZUserInfoList interface의 구현체
 *
 */
public class OZUserInfoListImpl implements IOZUserInfoList, IOZCPable{

    /**
     * Holds IOZUserInfo entries in insertion order; indexes from getUserInfo match this order.
     */
    private Vector vec = new Vector();

    public OZUserInfoListImpl() { }

    /**
     * Copies references only, so the new list shares its entries with the given list.
     */
    public OZUserInfoListImpl(IOZUserInfoList list){

        for (int i = 0; i < list.getSize(); i++){
            vec.add(list.getUserInfo(i));
        }
    }

    /**
     * Wraps each user of the UserList in an OZUserInfoImpl bound to the given client API.
     */
    public OZUserInfoListImpl(UserList userRepository, OZFrameworkRepositoryExAPI clientAPI){

        for (int i = 0; i < userRepository.count; i++){
            vec.add(new OZUserInfoImpl(userRepository.getUser(i), clientAPI));
        }
    }


    /**
     * 사용자 정보를 추가한다.
     * @param user IOZUserInfo
     */
    public void addUserInfo(IOZUserInfo user){
        vec.add(user);
    }

    /**
     * index번째 사용자 정보를 return
     * @param index int
     * @return IOZUserInfo
     */
    public IOZUserInfo getUserInfo(int index){
        // An index outside 0..getSize()-1 throws ArrayIndexOutOfBoundsException.
        return (IOZUserInfo)vec.elementAt(index);
    }

    /**
     * 사용자 정보 객체의 갯수를 return한다.
     * @return int
     */
    public int getSize(){
        return vec.size();
    }

    /**
     * Returns a new array on each call; the entries themselves are shared with this list.
     */
    public IOZUserInfo[] getUserInfos(){
        IOZUserInfo[] users = new IOZUserInfo[getSize()];
        vec.copyInto(users);
        return users;
    }

    /**
     * OZDataInputStream에서 목록을 읽는 메소드
     * @param is OZDataInputStream
     * @exception IOException
     */
    public void read(OZDataInputStream is) throws IOException{
        // Replaces any existing entries, so a read never appends to earlier content.
        vec = new Vector();
        OZUserInfoImpl temp = null;
        int count = is.readInt();
        for (int i = 0; i < count; i++){
            temp = new OZUserInfoImpl();
            temp.read(is);
            addUserInfo(temp);
        }
    }
    /**
     * OZDataOutputStream으로 목록을 쓰는 메소드
     * @param os OZDataOutputStream
     * @exception IOException
     */
    public void write(OZDataOutputStream os) throws IOException{

        OZUserInfoImpl temp = null;
        // Stream layout is an int count followed by that many entries, the same order read()
        // expects.
        os.writeInt(getSize());

        for (int i = 0; i < getSize(); i++){
            // Each entry is rewritten through OZUserInfoImpl, so entries of any IOZUserInfo type
            // use one serialized format.
            temp = new  OZUserInfoImpl(getUserInfo(i));
            temp.write(os);
        }
    }
}
