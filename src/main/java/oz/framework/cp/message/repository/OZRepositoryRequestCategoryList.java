/*
 * Serves a category-list request. fetchMessage takes the fields that the parent class decoded from
 * the stream and picks a repository query by the request's type code. It stores the result in an
 * OZRepositoryResponseCategoryList and writes that response to the output stream. Numeric user,
 * group and category ids from the request are mapped through OZCompatiblizer before each query,
 * and repository results are passed back through OZCompatiblizer.convert. Repository, resource and
 * I/O failures are logged and rethrown as OZCPException, so callers see one exception type.
 */
package oz.framework.cp.message.repository;

import java.io.IOException;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;

import oz.framework.cp.OZCPException;
import oz.framework.cp.io.OZDataOutputStream;
import oz.framework.repositoryex.OZRepositoryException;
import oz.framework.repositoryex.adapter.OZRepositoryAdapterFactory;
import oz.framework.repositoryex.adapter.OZRepositoryAdapterManager;
import oz.framework.repositoryex.adapter.impl.OZCategoryInfoListImpl;
import oz.framework.repositoryex.info.IOZCategoryInfoList;
import oz.server.ResourceManagerException;

public class OZRepositoryRequestCategoryList extends OZRepositoryRequestCategoryListCM {

    
    /**
     * Expects read to have run first, so that type, ids and permission are filled in. The response
     * type and environment are set before the switch, so they are present even when the type code
     * matches no case; the response is then written with no category data.
     */
    public void fetchMessage(OZDataOutputStream out,
                             HttpServlet httpservlet,
                             HttpServletRequest httpservletrequest) throws OZCPException {
        
        try {
            cat.debug("Reading Message is successfully completed");

            OZRepositoryResponseCategoryList msgRes = new OZRepositoryResponseCategoryList();
            
            cat.debug("Function Type [" + OZRepositoryRequestUser.getRepositoryTypeName(this.getType()) + "]");
            
            OZRepositoryAdapterManager repositoryManager = OZRepositoryAdapterFactory.getInstance();
        
            msgRes.setType(this.getType());
            this.translateEnv(msgRes.getEnvironment());
            
            OZCategoryInfoListImpl catList = new OZCategoryInfoListImpl();
            String categoryId;
            
            switch(this.getType()) {
                case 132:
                    categoryId = OZCompatiblizer.getCategoryID(this.getCategoryId());
                    
                    catList.addCategoryInfo(repositoryManager.getOZRepositoryCategory().getCategoryInfo(sID, categoryId));
                    // For type 132 the list from getCategoryListInCategory, called with true, is
                    // what goes into the response, wrapped in a new OZCategoryInfoListImpl before
                    // conversion.
                    IOZCategoryInfoList cl = repositoryManager.getOZRepositoryCategory().getCategoryListInCategory(sID, categoryId, true);
                    
                    msgRes.setCategoryInfoList( OZCompatiblizer.convert(new OZCategoryInfoListImpl(cl)) );
                    
                    break;
                    
                case 152:
                    // Types 152 and 194 follow the same pattern: one authorisation query whose
                    // list is converted straight into the response, filtered by the request's
                    // permission byte.
                    msgRes.setCategoryInfoList( OZCompatiblizer.convert(repositoryManager.getOZRepositoryAuthUserCategory()
                    .getCategoryListAuthToUserInCategory(sID, OZCompatiblizer.getUserID(this.getUserId()), OZCompatiblizer.getCategoryID(this.getCategoryId()), this.getPermission())) );
                    
                    break;
                    
                case 153:
                    msgRes.setCategoryInfoList( OZCompatiblizer.convert(repositoryManager.getOZRepositoryAuthGroupCategory()
                    .getCategoryListAuthToGroupInCategory(sID, OZCompatiblizer.getGroupID(this.getGroupId()), OZCompatiblizer.getCategoryID(this.getCategoryId()), this.getPermission())) );
                    
                    break;
                    
                case 171: 
                    // Type 171 answers with a single category info, set through setCategoryInfo
                    // rather than as a list.
                    msgRes.setCategoryInfo( OZCompatiblizer.convert(repositoryManager.getOZRepositoryCategory().getCategoryInfo(sID, OZCompatiblizer.getCategoryID(this.getCategoryId()))) );
                    
                    break;
                    
                case 192:
                    categoryId = OZCompatiblizer.getCategoryID(this.getCategoryId());
                    // Type 192 builds its own list: for any category other than the root "/", the
                    // category itself comes first, then each entry the user is authorised for
                    // inside it, in the order returned. For example, a request on "/a" with two
                    // authorised entries gives three entries with "/a" first, while a request on
                    // "/" gives only the two.
                    if (!categoryId.equals("/")) {
                        catList.addCategoryInfo(repositoryManager.getOZRepositoryCategory().getCategoryInfo(sID, categoryId));
                    }
                    
                    IOZCategoryInfoList authList = repositoryManager.getOZRepositoryAuthUserCategory().getCategoryListAuthToUserInCategory(sID, OZCompatiblizer.getUserID(this.getUserId()), categoryId, this.getPermission());
                    for (int i=0; i<authList.getSize(); i++) {
                        catList.addCategoryInfo(authList.getCategoryInfo(i));
                    }
                    
                    msgRes.setCategoryInfoList(OZCompatiblizer.convert(catList));
                    
                    break;
                    
                case 194:
                    msgRes.setCategoryInfoList( OZCompatiblizer.convert(repositoryManager.getOZRepositoryAuthGroupCategory()
                    .getCategoryListAuthToGroupInCategory(sID, OZCompatiblizer.getGroupID(this.getGroupId()), OZCompatiblizer.getCategoryID(this.getCategoryId()), this.getPermission())) );
                    
                    break;
                    
                case 195: 
                    // Type 195 always answers with exactly one entry, the root category "/".
                    catList.addCategoryInfo(repositoryManager.getOZRepositoryCategory().getCategoryInfo(sID, "/"));
                    
                    msgRes.setCategoryInfoList(OZCompatiblizer.convert(catList));
                    
                    break;
            }
            
            msgRes.write(out);
            
        } catch (OZRepositoryException e) {
            cat.error("Exception occured during fetching", e);
            // Repository errors keep their own error code, I/O errors map to the fixed code
            // 10901000, and ResourceManagerException carries only its message.
            throw new OZCPException(e.getErrorCode(), e.getMessage());

        } catch (IOException e) {
            cat.error("Exception occured during fetching", e);
            throw new OZCPException(10901000, e
                    .getMessage());
        } catch (ResourceManagerException e) {
            cat.error("Exception occured during fetching", e);
            throw new OZCPException(e.getMessage());
        }
    }
    
}
