/*
 * Manages categories, items, item versions, groups, users and permissions in the repository,
 * sending one typed request per call through the channel from OZAPIChannel. Each public method
 * fills one of six request classes and hands it to request. That method connects, stamps the
 * caller's user, sets the type code, sends and reads the one reply, then releases the channel even
 * when an IOException is turned into OZCPException. A type code only has meaning together with its
 * request class: 2 creates a category but renames an item, a group or a user, and on a history
 * request it fetches a version. Batch methods copy per-entry result codes and messages from the
 * reply into caller-allocated arrays through results.
 */
package oz.framework.cp.client;

import java.io.IOException;
import java.io.InputStream;

import oz.framework.cp.OZCPException;
import oz.framework.cp.message.OZCPRequestAbstract;
import oz.framework.cp.message.OZCPResponseAbstract;
import oz.framework.cp.message.repository.OZCompatiblizer;
import oz.framework.cp.message.repositoryex.OZRepositoryRequestAuth;
import oz.framework.cp.message.repositoryex.OZRepositoryRequestCategory;
import oz.framework.cp.message.repositoryex.OZRepositoryRequestGroup;
import oz.framework.cp.message.repositoryex.OZRepositoryRequestItem;
import oz.framework.cp.message.repositoryex.OZRepositoryRequestItemHistory;
import oz.framework.cp.message.repositoryex.OZRepositoryRequestUser;
import oz.framework.cp.message.repositoryex.OZRepositoryResponseAuth;
import oz.framework.cp.message.repositoryex.OZRepositoryResponseCategory;
import oz.framework.cp.message.repositoryex.OZRepositoryResponseGroup;
import oz.framework.cp.message.repositoryex.OZRepositoryResponseItem;
import oz.framework.cp.message.repositoryex.OZRepositoryResponseItemHistory;
import oz.framework.cp.message.repositoryex.OZRepositoryResponseUser;
import oz.framework.repositoryex.info.IOZCategoryInfoList;
import oz.framework.repositoryex.info.IOZGroupInfoList;
import oz.framework.repositoryex.info.IOZHistoryInfoList;
import oz.framework.repositoryex.info.IOZItemInfo;
import oz.framework.repositoryex.info.IOZItemInfoList;
import oz.framework.repositoryex.info.IOZUserInfoList;
import oz.framework.repositoryex.info.ISearchResult;

/**
 * Client of the repository's categories, items, item history, groups, users and permissions on a
 * running server (the repositoryex requests). Items, categories and groups are named by their full
 * paths; batch calls write each entry's result code and message into the caller's arrays.
 */
public class OZFrameworkRepositoryExAPI extends OZAPIChannel
{
	/** One category of an item: its full path. */
	public static class CategoryEntry
	{
		public String path;

		public CategoryEntry( String path )
		{
			this.path = path;
		}
	}

	/**
	 * Both constructors forward to OZAPIChannel; this class has no useUSL form.
	 */
	public OZFrameworkRepositoryExAPI( String ip, int port, String user, String password, boolean autoLogin )
		throws OZCPException
	{
		super( ip, port, user, password, autoLogin );
	}

	public OZFrameworkRepositoryExAPI( String url, String user, String password, boolean autoLogin )
		throws OZCPException
	{
		super( url, user, password, autoLogin );
	}

	/**
	 * Sets the type after the user is stamped into the message, then sends. The caller casts the
	 * reply to the response class that matches its request class. The channel is released in
	 * finally on success and failure, and an IOException from release is dropped so it cannot mask
	 * the result or the first error.
	 */
	private OZCPResponseAbstract request( OZCPRequestAbstract req, int type )
		throws OZCPException
	{
		try
		{
			connect();
			setUserInMessage( req );
			req.setType( type );
			sendMessage( req );
			return receiveMessage();
		}
		catch( IOException e )
		{
			throw new OZCPException( e.getMessage() );
		}
		finally
		{
			try
			{
				release();
			}
			catch( IOException e )
			{
			}
		}
	}

	/**
	 * Copies entry i of the reply's codes and messages for each index below both codes.length and
	 * resultCode.length. With codes of length 3 and resultCode of length 2, only entries 0 and 1
	 * are copied. A null codes array copies nothing and leaves the caller's arrays untouched. msgs
	 * needs an entry, and message a slot, for every copied index, because the loop does not bound
	 * them.
	 */
	private static void results( int[] codes, String[] msgs, int[] resultCode, String[] message )
	{
		for( int i = 0; codes != null && i < codes.length && i < resultCode.length; i++ )
		{
			resultCode[i] = codes[i];
			message[i] = msgs[i];
		}
	}

	// ---------------------------------------------------------------- categories

	public IOZCategoryInfoList getCategoryListInCategory( String categoryPath, boolean recursive )
		throws OZCPException
	{
		OZRepositoryRequestCategory req = new OZRepositoryRequestCategory();
		// Type 4096 on a category request returns category info; recursive is sent as given.
		req.setcID( categoryPath );
		req.setRecursive( recursive );
		return ( (OZRepositoryResponseCategory) request( req, 4096 ) ).getCategoryInfoList();
	}

	public String[] createCategory( String[] names, String[] parentPaths, String description, int[] resultCode,
		String[] message )
		throws OZCPException
	{
		OZRepositoryRequestCategory req = new OZRepositoryRequestCategory();
		// names and parentPaths go out as two arrays, with one description for the whole batch.
		// The caller must allocate resultCode and message, because results writes into them.
		req.setcNames( names );
		req.setpcIDs( parentPaths );
		req.setDesc( description );
		OZRepositoryResponseCategory rsp = (OZRepositoryResponseCategory) request( req, 2 );
		results( rsp.getErrorCode(), rsp.getErrorMsg(), resultCode, message );
		// Returns the ids the reply lists, read after results has filled the caller's arrays.
		return rsp.getcIDs();
	}

	public void deleteCategory( String[] paths, boolean[] destroys, String description, int[] resultCode,
		String[] message )
		throws OZCPException
	{
		OZRepositoryRequestCategory req = new OZRepositoryRequestCategory();
		req.setcIDs( paths );
		// destroys travels as a per-path array beside paths.
		req.setDestroys( destroys );
		req.setDesc( description );
		OZRepositoryResponseCategory rsp = (OZRepositoryResponseCategory) request( req, 8 );
		results( rsp.getErrorCode(), rsp.getErrorMsg(), resultCode, message );
	}

	public String modifyCategoryName( String path, String newName, String description )
		throws OZCPException
	{
		OZRepositoryRequestCategory req = new OZRepositoryRequestCategory();
		req.setcID( path );
		req.setcName( newName );
		req.setDesc( description );
		// Type 4 renames on a category request; the returned id is the one the reply reports for
		// the renamed category.
		return ( (OZRepositoryResponseCategory) request( req, 4 ) ).getcID();
	}

	public ISearchResult[] getSearchItemListInCategory( String categoryPath, String includeCategory, String creator,
		String startDate, int searchType, String endDate, String searchCondition )
		throws OZCPException
	{
		OZRepositoryRequestCategory req = new OZRepositoryRequestCategory();
		req.setcID( categoryPath );
		// All search criteria, the two dates included, are sent as the caller's strings without
		// checks here. Type 2048 on a category request returns search results.
		req.setIncludeCategory( includeCategory );
		req.setCreator( creator );
		req.setStartDate( startDate );
		req.setSearchType( searchType );
		req.setEndDate( endDate );
		req.setSearchCondition( searchCondition );
		return ( (OZRepositoryResponseCategory) request( req, 2048 ) ).getSearchResults();
	}

	// ---------------------------------------------------------------- items

	public IOZItemInfoList getItemListInCategory( String categoryPath )
		throws OZCPException
	{
		OZRepositoryRequestCategory req = new OZRepositoryRequestCategory();
		req.setcID( categoryPath );
		// Items are listed through a category request with type 128, the same code
		// getItemsUnCondition sends on an item request.
		return ( (OZRepositoryResponseCategory) request( req, 128 ) ).getItemInfoList();
	}

	public boolean hasTheItem( String itemPath )
		throws OZCPException
	{
		OZRepositoryRequestItem req = new OZRepositoryRequestItem();
		req.setiID( itemPath );
		// Type 32 asks only whether the item exists; getItemInfo uses 64 for the item's details.
		return ( (OZRepositoryResponseItem) request( req, 32 ) ).isExists();
	}

	public IOZItemInfo getItemInfo( String itemPath )
		throws OZCPException
	{
		OZRepositoryRequestItem req = new OZRepositoryRequestItem();
		req.setiID( itemPath );
		return ( (OZRepositoryResponseItem) request( req, 64 ) ).getItemInfoImpl();
	}

	public InputStream[] getItemsUnCondition( String[] itemPaths, boolean[] compress, boolean[] objStreams,
		int[] resultCode, String[] message )
		throws OZCPException
	{
		OZRepositoryRequestItem req = new OZRepositoryRequestItem();
		// The compress and objStreams flags travel as arrays beside the paths. The returned
		// streams come from the reply, alongside the result codes that results copies.
		req.setiIDs( itemPaths );
		req.setCompress( compress );
		req.setObjStreams( objStreams );
		OZRepositoryResponseItem rsp = (OZRepositoryResponseItem) request( req, 128 );
		results( rsp.getErrorCode(), rsp.getErrorMsg(), resultCode, message );
		return rsp.getItemStreams();
	}

	public String[] createItem( String[] names, String[] descriptions, String[] categoryPaths, boolean[] compress,
		InputStream[] streams, String comment, int[] resultCode, String[] message )
		throws OZCPException
	{
		OZRepositoryRequestItem req = new OZRepositoryRequestItem();
		req.setiNames( names );
		req.setiDescs( descriptions );
		req.setcIDs( categoryPaths );
		req.setCompress( compress );
		req.setItemStreams( streams );
		// One comment is sent for the whole batch, while names, descriptions, category paths,
		// compress flags and streams are arrays.
		req.setiComment( comment );
		OZRepositoryResponseItem rsp = (OZRepositoryResponseItem) request( req, 1 );
		results( rsp.getErrorCode(), rsp.getErrorMsg(), resultCode, message );
		return rsp.getItemIDs();
	}

	public String modifyItemName( String itemPath, String newName, String comment )
		throws OZCPException
	{
		OZRepositoryRequestItem req = new OZRepositoryRequestItem();
		req.setiID( itemPath );
		req.setiName( newName );
		req.setiComment( comment );
		// Type 2 renames on an item request, while on a category request it creates.
		return ( (OZRepositoryResponseItem) request( req, 2 ) ).getItemID();
	}

	public void deleteItem( String[] itemPaths, boolean[] destroys, String comment, int[] resultCode, String[] message )
		throws OZCPException
	{
		OZRepositoryRequestItem req = new OZRepositoryRequestItem();
		req.setiIDs( itemPaths );
		req.setDestorys( destroys );
		req.setiComment( comment );
		OZRepositoryResponseItem rsp = (OZRepositoryResponseItem) request( req, 4 );
		results( rsp.getErrorCode(), rsp.getErrorMsg(), resultCode, message );
	}

	public InputStream[] checkOutItem( String[] itemPaths, String[] localFolders, long[] localFileTimes,
		boolean[] compress, String[] comments, int[] resultCode, String[] message )
		throws OZCPException
	{
		OZRepositoryRequestItem req = new OZRepositoryRequestItem();
		req.setiIDs( itemPaths );
		// Check-out sends, for each path, a local folder, a local file time, a compress flag and a
		// comment, and returns the streams the reply carries.
		req.setLocalChekcOutFolders( localFolders );
		req.setLocalFiletimes( localFileTimes );
		req.setCompress( compress );
		req.setCheckOutCmts( comments );
		OZRepositoryResponseItem rsp = (OZRepositoryResponseItem) request( req, 512 );
		results( rsp.getErrorCode(), rsp.getErrorMsg(), resultCode, message );
		return rsp.getItemStreams();
	}

	public void checkInItem( String[] itemPaths, boolean[] compress, InputStream[] streams, String comment,
		boolean[] keepCheckOut, int[] resultCode, String[] message )
		throws OZCPException
	{
		OZRepositoryRequestItem req = new OZRepositoryRequestItem();
		req.setiIDs( itemPaths );
		req.setCompress( compress );
		req.setItemStreams( streams );
		req.setiComment( comment );
		// keepCheckOut is a per-item flag sent with the new contents. Check-in returns no streams,
		// only result codes through results.
		req.setKeepCheckOut( keepCheckOut );
		OZRepositoryResponseItem rsp = (OZRepositoryResponseItem) request( req, 1024 );
		results( rsp.getErrorCode(), rsp.getErrorMsg(), resultCode, message );
	}

	public InputStream[] undoCheckOutItem( String[] itemPaths, boolean[] replaces, boolean[] compress,
		int[] resultCode, String[] message )
		throws OZCPException
	{
		OZRepositoryRequestItem req = new OZRepositoryRequestItem();
		req.setiIDs( itemPaths );
		// replaces is sent per path; undo returns streams the same way check-out does.
		req.setReplaces( replaces );
		req.setCompress( compress );
		OZRepositoryResponseItem rsp = (OZRepositoryResponseItem) request( req, 2048 );
		results( rsp.getErrorCode(), rsp.getErrorMsg(), resultCode, message );
		return rsp.getItemStreams();
	}

	// ---------------------------------------------------------------- item history

	public InputStream getItemByVersion( String itemPath, int version, boolean compress )
		throws OZCPException
	{
		OZRepositoryRequestItemHistory req = new OZRepositoryRequestItemHistory();
		req.setiID( itemPath );
		// On a history request, type 2 fetches one version's stream; version and compress are sent
		// as given.
		req.setItemVersion( version );
		req.setCompress( compress );
		return ( (OZRepositoryResponseItemHistory) request( req, 2 ) ).getItemStream();
	}

	public IOZHistoryInfoList getHistoryItemList( String itemPath )
		throws OZCPException
	{
		OZRepositoryRequestItemHistory req = new OZRepositoryRequestItemHistory();
		req.setiID( itemPath );
		return ( (OZRepositoryResponseItemHistory) request( req, 4 ) ).getHistoryInfoList();
	}

	public boolean rollBackItem( String itemPath, int version, String comment )
		throws OZCPException
	{
		OZRepositoryRequestItemHistory req = new OZRepositoryRequestItemHistory();
		req.setiID( itemPath );
		req.setItemVersion( version );
		req.setiComment( comment );
		// Rollback sends the version with the comment and reports only success as a boolean.
		return ( (OZRepositoryResponseItemHistory) request( req, 1 ) ).isSuccessable();
	}

	public boolean removeHistoryItem( String itemPath, int version )
		throws OZCPException
	{
		OZRepositoryRequestItemHistory req = new OZRepositoryRequestItemHistory();
		req.setiID( itemPath );
		req.setItemVersion( version );
		// Type 16 removes one stored version and reports success as a boolean.
		return ( (OZRepositoryResponseItemHistory) request( req, 16 ) ).isSuccessable();
	}

	// ---------------------------------------------------------------- groups

	private OZRepositoryResponseGroup group( int type, String groupPath, String userId, String name, String description )
		throws OZCPException
	{
		// Sets all four fields on every call and leaves the unused ones null as the callers pass
		// them. One helper therefore serves every group call that needs no parent path or
		// password.
		OZRepositoryRequestGroup req = new OZRepositoryRequestGroup();
		req.setgID( groupPath );
		req.setuID( userId );
		req.setgName( name );
		req.setDesc( description );
		return (OZRepositoryResponseGroup) request( req, type );
	}

	public String createGroup( String parentGroupPath, String groupName, String description )
		throws OZCPException
	{
		// Built by hand because the parent path goes through setpgID, which group() never sets.
		OZRepositoryRequestGroup req = new OZRepositoryRequestGroup();
		req.setgName( groupName );
		req.setpgID( parentGroupPath );
		req.setDesc( description );
		return ( (OZRepositoryResponseGroup) request( req, 1 ) ).getGroupID();
	}

	public String modifyGroupName( String groupPath, String newName )
		throws OZCPException
	{
		return group( 2, groupPath, null, newName, null ).getGroupID();
	}

	public boolean deleteGroup( String groupPath )
		throws OZCPException
	{
		return group( 8, groupPath, null, null, null ).isSuccessable();
	}

	public String createUserInGroup( String userId, String password, String groupPath, String description )
		throws OZCPException
	{
		// The userId argument goes into the user-name field and the password into setPwd. The user
		// id returned comes from a group reply to type 16.
		OZRepositoryRequestGroup req = new OZRepositoryRequestGroup();
		req.setuName( userId );
		req.setPwd( password );
		req.setgID( groupPath );
		req.setDesc( description );
		return ( (OZRepositoryResponseGroup) request( req, 16 ) ).getUserID();
	}

	public IOZUserInfoList getUserInfoListInGroup( String groupPath )
		throws OZCPException
	{
		return group( 64, groupPath, null, null, null ).getUserInfoList();
	}

	public String getGroupName( String groupPath )
		throws OZCPException
	{
		return group( 128, groupPath, null, null, null ).getGroupInfo().getGroupName();
	}

	/**
	 * The name of a group known by its compatible (integer) id.
	 */
	public String getGroupName( int groupId )
		throws OZCPException
	{
		String groupPath;
		try
		{
			// The integer id is turned into a group path before the second request. Any exception
			// from the conversion, checked or not, becomes an OZCPException carrying its message.
			groupPath = OZCompatiblizer.getGroupID( groupId );
		}
		catch( Exception e )
		{
			throw new OZCPException( e.getMessage() );
		}
		// Delegates to the path form, so the name costs one server request after the conversion.
		return getGroupName( groupPath );
	}

	public IOZGroupInfoList getSubGroupInfoList( String groupPath )
		throws OZCPException
	{
		return group( 256, groupPath, null, null, null ).getGroupInfoList();
	}

	public String getGroupIdOfUser( String userId )
		throws OZCPException
	{
		// The group path is left null, so the user id alone identifies the request.
		return group( 1024, null, userId, null, null ).getGroupID();
	}

	public boolean addGroupAdmin( String groupPath, String userId )
		throws OZCPException
	{
		// addGroupAdmin and removeGroupAdmin send the same fields and differ only by type, 2048
		// and 4096.
		return group( 2048, groupPath, userId, null, null ).isSuccessable();
	}

	public boolean removeGroupAdmin( String groupPath, String userId )
		throws OZCPException
	{
		return group( 4096, groupPath, userId, null, null ).isSuccessable();
	}

	// ---------------------------------------------------------------- users

	private OZRepositoryResponseUser user( int type, String userId, String name, String password, String description )
		throws OZCPException
	{
		// Same pattern as group(): every field is set, and the unused ones stay null.
		OZRepositoryRequestUser req = new OZRepositoryRequestUser();
		req.setuID( userId );
		req.setuName( name );
		req.setPwd( password );
		req.setDesc( description );
		return (OZRepositoryResponseUser) request( req, type );
	}

	public String modifyUserName( String userId, String newName )
		throws OZCPException
	{
		return user( 2, userId, newName, null, null ).getUserID();
	}

	public boolean modifyUserPwd( String userId, String oldPassword, String newPassword )
		throws OZCPException
	{
		// Built by hand because the old and new passwords go through setOldPwd and setNewPwd,
		// which user() does not set.
		OZRepositoryRequestUser req = new OZRepositoryRequestUser();
		req.setuID( userId );
		req.setOldPwd( oldPassword );
		req.setNewPwd( newPassword );
		return ( (OZRepositoryResponseUser) request( req, 4 ) ).isSuccessable();
	}

	public boolean modifyUserDesc( String userId, String description )
		throws OZCPException
	{
		return user( 8, userId, null, null, description ).isSuccessable();
	}

	public boolean deleteUser( String userId )
		throws OZCPException
	{
		return user( 16, userId, null, null, null ).isSuccessable();
	}

	public boolean checkUserPwd( String userId, String password )
		throws OZCPException
	{
		// The password to check goes through setPwd in user(), and the reply's success flag is the
		// answer.
		return user( 64, userId, null, password, null ).isSuccessable();
	}

	// ---------------------------------------------------------------- permissions

	private OZRepositoryResponseAuth auth( int type, String categoryPath, String groupPath, String itemPath,
		String userId, int perm )
		throws OZCPException
	{
		// Every field is set, with the unused ones null; the getters pass perm as 0.
		OZRepositoryRequestAuth req = new OZRepositoryRequestAuth();
		req.setcID( categoryPath );
		req.setgID( groupPath );
		req.setiID( itemPath );
		req.setuID( userId );
		req.setPerm( perm );
		return (OZRepositoryResponseAuth) request( req, type );
	}

	public boolean modifyCategoryGroupAuth( String categoryPath, String groupPath, int perm )
		throws OZCPException
	{
		// Type codes follow the target pair. 1, 2 and 4 modify, read and list group rights on a
		// category, and 16, 32 and 64 do the same for an item. For users, 256, 512 and 1024 cover
		// a category and 4096, 8192 and 16384 cover an item.
		return auth( 1, categoryPath, groupPath, null, null, perm ).isSuccessable();
	}

	public int getGroupAuthToCategory( String categoryPath, String groupPath )
		throws OZCPException
	{
		// perm is sent as 0 here; the value returned is read from the reply's getPerm.
		return auth( 2, categoryPath, groupPath, null, null, 0 ).getPerm();
	}

	public IOZGroupInfoList getGroupListAuthToCategory( String categoryPath, int perm )
		throws OZCPException
	{
		// For the list calls perm is sent as given, and no group or user is named.
		return auth( 4, categoryPath, null, null, null, perm ).getGroupInfoList();
	}

	public boolean modifyItemGroupAuth( String groupPath, String itemPath, int perm )
		throws OZCPException
	{
		return auth( 16, null, groupPath, itemPath, null, perm ).isSuccessable();
	}

	public int getGroupAuthToItem( String groupPath, String itemPath )
		throws OZCPException
	{
		return auth( 32, null, groupPath, itemPath, null, 0 ).getPerm();
	}

	public IOZGroupInfoList getGroupListAuthToItem( String itemPath, int perm )
		throws OZCPException
	{
		return auth( 64, null, null, itemPath, null, perm ).getGroupInfoList();
	}

	public boolean modifyCategoryUserAuth( String userId, String categoryPath, int perm )
		throws OZCPException
	{
		return auth( 256, categoryPath, null, null, userId, perm ).isSuccessable();
	}

	public int getUserAuthToCategory( String userId, String categoryPath )
		throws OZCPException
	{
		return auth( 512, categoryPath, null, null, userId, 0 ).getPerm();
	}

	public IOZUserInfoList getUserListAuthToCategory( String categoryPath, int perm )
		throws OZCPException
	{
		return auth( 1024, categoryPath, null, null, null, perm ).getUserInfoList();
	}

	public boolean modifyItemUserAuth( String userId, String itemPath, int perm )
		throws OZCPException
	{
		// Only the user id and item path are keys; category and group stay null.
		return auth( 4096, null, null, itemPath, userId, perm ).isSuccessable();
	}

	public int getUserAuthToItem( String userId, String itemPath )
		throws OZCPException
	{
		return auth( 8192, null, null, itemPath, userId, 0 ).getPerm();
	}

	public IOZUserInfoList getUserListAuthToItem( String itemPath, int perm )
		throws OZCPException
	{
		return auth( 16384, null, null, itemPath, null, perm ).getUserInfoList();
	}
}
