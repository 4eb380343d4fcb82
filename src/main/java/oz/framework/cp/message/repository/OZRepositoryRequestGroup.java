/*
 * Serves group requests. fetchMessage chooses an operation by the request's type code, runs it
 * against the group repository and writes an OZRepositoryResponseGroup. Types 113 and 304 create a
 * group, 114 deletes one, 144 renames one, 117 moves a group with all its subgroups and users
 * under a new parent, and 406 only registers a group name with OZCompatiblizer. Numeric ids from
 * the request are mapped through OZCompatiblizer, and created or renamed ids are registered back
 * with it. Failures are logged and rethrown as OZCPException.
 */
package oz.framework.cp.message.repository;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;

import oz.framework.cp.OZCPException;
import oz.framework.cp.io.OZDataOutputStream;
import oz.framework.repositoryex.OZRepositoryException;
import oz.framework.repositoryex.adapter.OZRepositoryAdapterFactory;
import oz.framework.repositoryex.adapter.OZRepositoryAdapterManager;
import oz.framework.repositoryex.info.IOZGroupInfo;
import oz.framework.repositoryex.info.IOZGroupInfoList;
import oz.framework.repositoryex.info.IOZUserInfo;
import oz.framework.repositoryex.info.IOZUserInfoList;
import oz.server.ResourceManagerException;
import oz.util.PathUtils;

public class OZRepositoryRequestGroup extends OZRepositoryRequestGroupCM {
    
    public void fetchMessage(OZDataOutputStream out,
                             HttpServlet httpservlet,
                             HttpServletRequest httpservletrequest) throws OZCPException {
        
        try {
            cat.debug("Reading Message is successfully completed");

            OZRepositoryResponseGroup msgRes = new OZRepositoryResponseGroup();
            cat.debug("Function Type [" + OZRepositoryRequestUser.getRepositoryTypeName(this.getType()) + "]");
            
            OZRepositoryAdapterManager repositoryManager = OZRepositoryAdapterFactory.getInstance();
        
            msgRes.setType(this.getType());
            this.translateEnv(msgRes.getEnvironment());
            
            switch(this.getType()) {
                case 113:
                case 304:
                    String groupId = repositoryManager.getOZRepositoryGroup().createGroup(sID, this.getGroupName(), OZCompatiblizer.getGroupID(this.getUpperGroupId()), this.getDescription());
                    
                    // The response carries the value returned by registerGroupID, not the
                    // repository's string id.
                    msgRes.setGroupId(OZCompatiblizer.registerGroupID(groupId));
                    
                    break;
                    
                case 114:
                    repositoryManager.getOZRepositoryGroup().deleteGroup(sID, OZCompatiblizer.getGroupID(this.getGroupId()));
                    
                    break;
                    
                case 144:
                    String sOldGroupID = OZCompatiblizer.getGroupID(this.getGroupId());
                    
                    String sNewGroupID = repositoryManager.getOZRepositoryGroup().modifyGroupName(sID, sOldGroupID, this.getGroupName());
                    
                    // Renaming can return a different id, so OZCompatiblizer is told to replace
                    // the old id with the new one.
                    OZCompatiblizer.updateGroupID(sOldGroupID, sNewGroupID);
                    break;
                    
                case 117:
                    String groupID = OZCompatiblizer.getGroupID(this.getGroupId());
                    String upperGroupID = OZCompatiblizer.getGroupID(this.getUpperGroupId());
                    // The move is done as copy, transfer, then delete. parentPath is the moved
                    // group's old parent; stripping it from each group's parent path and joining
                    // the rest onto upperGroupID rebuilds the same tree under the new parent. For
                    // example, if getParent gives "/a" for "/a/b" and the target is "/x", a
                    // subgroup whose parent is "/a/b" keeps the suffix "/b" and gets the parent
                    // "/x/b".
                    String parentPath = PathUtils.getParent(groupID);
                    
                    ArrayList groupList = new ArrayList(); // 하부그룹을 위한 리스트
                    ArrayList userList = new ArrayList(); // 하부 유저를 위한 리스트
                    
                    // 상위 적용그룹에 대하여 추가.
                    groupList.add(repositoryManager.getOZRepositoryGroup().getGroupInfo(sID, groupID));
                    
                    // groupList starts with the moved group, and collectGroupMembers appends each
                    // descendant after its parent. Creating the copies in list order therefore
                    // makes every parent exist before its children.
                    collectGroupMembers(repositoryManager, sID, groupID, groupList, userList);
                    
                    Hashtable changedGroupID = new Hashtable(); // 기존 그룹 아이디 대체용
                    
                    // 그룹을 만든다.
                    for (int i=0; i < groupList.size(); i++) {
                        IOZGroupInfo oldGroupInfo = (IOZGroupInfo)groupList.get(i);
                        String newGroupID = repositoryManager.getOZRepositoryGroup().createGroup(sID, oldGroupInfo.getGroupName(),
                                                                                       		PathUtils.join(upperGroupID, oldGroupInfo.getParentGroupID().substring(parentPath.length())),
                                                                                       		oldGroupInfo.getDesc());
                        
                        // changedGroupID maps each old group id to its copy, so each user can be
                        // transferred to the matching new group.
                        changedGroupID.put(oldGroupInfo.getGroupID(), newGroupID);
                        OZCompatiblizer.registerGroupID(newGroupID);
                    }
                    
                    // 기존 유저를 새 그룹에 넣는다.
                    for (int i=0; i<userList.size(); i++) {
                        IOZUserInfo userInfo = (IOZUserInfo) userList.get(i);
                        // Users are moved before the old groups are deleted, so no user is left in
                        // a group that is about to be removed.
                        repositoryManager.getOZRepositoryGroup().transferUser(sID, userInfo.getUserID(), (String)changedGroupID.get(userInfo.getGroupID()));
                    }
                    
                    // 기존 그룹을 모두 삭제한다.
                    for (int i=0; i<groupList.size(); i++) {
                        IOZGroupInfo groupInfo = (IOZGroupInfo)groupList.get(i);
                        // Old groups are deleted in list order, parents before their children.
                        repositoryManager.getOZRepositoryGroup().deleteGroup(sID, groupInfo.getGroupID());
                    }
                    
                    break;
                    
                case 406:
                    // Type 406 makes no repository call; it only registers the given name as a
                    // group id and returns the result.
                    msgRes.setGroupId(OZCompatiblizer.registerGroupID(this.getGroupName()));
                    
                    break;
            }
            
            msgRes.write(out);
            
        } catch (OZRepositoryException e) {
            cat.error("Exception occured during fetching", e);
            throw new OZCPException(e.getErrorCode(), e.getMessage());

        } catch (ResourceManagerException e) {
            cat.error("Exception occured during fetching", e);
            throw new OZCPException(e.getMessage());
        } catch (IOException e) {
            cat.error("Exception occured during fetching", e);
            throw new OZCPException(10901000, e
                    .getMessage());
        }
    }
    
    /**
     * 하부그룹을 구한다.
     * 
     * @param repositoryManager
     * @param sID
     * @param groupID
     * @param targetGroupList
     * @param targetUserList
     * @throws OZRepositoryException
     */
    private void collectGroupMembers(OZRepositoryAdapterManager repositoryManager,
                            		 Object sID,
                            		 String groupID,
                            		 ArrayList targetGroupList,
                            		 ArrayList targetUserList) throws OZRepositoryException {
        
        // 현재 그룹의 사용자를 구한다.
        IOZUserInfoList userList = repositoryManager.getOZRepositoryGroup().getUserInfoListInGroup(sID, groupID);
        
        for (int i = 0; i < userList.getSize(); i++)
            targetUserList.add(userList.getUserInfo(i));
        
        // 하부그룹의 그룹정보를 가져온다.
        IOZGroupInfoList gl = repositoryManager.getOZRepositoryGroup().getSubGroupInfoList(sID, groupID);
        // Depth-first: each subgroup is appended before its own subgroups are visited, and the
        // users of every group along the way are collected. A group with no users and no subgroups
        // adds nothing.
        for (int i=0; i < gl.getSize(); i++) {
            targetGroupList.add(gl.getGroupInfo(i));
            
            // 하부그룹을 검색한다.
            collectGroupMembers(repositoryManager, sID, gl.getGroupInfo(i).getGroupID(), targetGroupList, targetUserList);
        }
    }

}
