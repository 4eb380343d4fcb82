/*
 * Keeps numbered backup copies of workspace items under a separate history root, with a record
 * file beside each copy. For an item path P, version N is stored as the copy P~N and the record
 * P.cmt~N, written through HistoryRecordFile; a versionless P.cmt holds the item's label and the
 * record of a deletion. backUpHistory lists existing versions through getHistoryInfos, prunes them
 * by count, age or both, then files the current workspace content as the next version. The read,
 * rollback, rename and removal methods all start from that same sorted listing. Roots and limits
 * are static, so every instance shares whatever the latest constructor or setter call stored, and
 * checkWithin rejects any built path whose canonical form lies outside its root.
 */
package oz.framework.repositoryex.adapter.local;

import com.ralreto.log4oz.OZLog;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Vector;

import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.framework.log.OZLogManager;
import oz.framework.repositoryex.OZRepositoryException;
import oz.framework.repositoryex.adapter.impl.OZHistoryInfoImpl;
import oz.framework.repositoryex.adapter.impl.OZHistoryInfoListImpl;
import oz.util.StringUtil;
import oz.util.file.FilePathUtil;
import oz.version.OZSERVERFRAMEWORKVER;

public class LocalBackUpHistory {
	public static final OZLog log = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".OZLocalBackUpHistory");
	public static int bufferSize = 8192;
	
	/**
	 * Maximum number of kept versions. Zero turns off count-based pruning, and zero here together
	 * with a zero maxDays turns off backups altogether.
	 */
	private static int maxVersions = 10;
	/**
	 * Writes the shared static value, so the change applies to every instance.
	 */
	public void setMaxVersions(int maxVersion) {
		LocalBackUpHistory.maxVersions = maxVersion;
	}
	
	/**
	 * Age limit in days for kept versions; zero turns off age-based pruning.
	 */
	private static int maxDays = 0;
	private static String workspaceRoot;
	public static String historyRoot, backupRoot;
	
	public void setMaxDays(int maxDays) {
		LocalBackUpHistory.maxDays = maxDays;
	}
	
	private RepositoryPathUtil nameResolver = null;
	
	/**
	 * Stores the roots and buffer size in the shared static fields, then checks the version marker
	 * file. An I/O failure there is only logged, so construction still succeeds.
	 */
	public LocalBackUpHistory(final String workspaceroot, final String historyroot, final String backuproot, final int buffersize) {
		LocalBackUpHistory.workspaceRoot = workspaceroot;
		LocalBackUpHistory.historyRoot = historyroot;
		LocalBackUpHistory.backupRoot = backuproot;
		LocalBackUpHistory.bufferSize = buffersize;
		
		nameResolver = new RepositoryPathUtil(workspaceroot);
		try {
			checkVersionInfo();
		} catch(IOException e) {
			log.warn("Error occurred during handling version information. ", e);
		}
	}
	
	/**
	 * Compares canonical paths, so ".." segments and symbolic links are resolved before the check.
	 * The root itself is accepted; otherwise the path must start with the root plus a separator.
	 * With root /data/hist, /data/hist/a/b.ozr passes but /data/history2/b.ozr fails even though
	 * it shares the text prefix.
	 */
	private static void checkWithin(final String root, final File target) throws OZRepositoryException {
		try {
			final String base = new File(root).getCanonicalPath();
			final String path = target.getCanonicalPath();
			final String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			if(!path.equals(base) && !path.startsWith(prefix)) {
				throw new OZRepositoryException("Invalid item path; " + target.getPath());
			}
		} catch(IOException e) {
			throw new OZRepositoryException("Failed to retrieve path; " + e.getMessage());
		}
	}
	
	/**
	 * On first start, writes the format marker as a long into version.dat, then converts legacy
	 * entries. Because the marker is written before the conversion, a conversion that fails is
	 * only logged and is not tried again on later starts. When the file exists, the stored value
	 * is only read and logged.
	 */
	private void checkVersionInfo() throws IOException {
		final File verinfo = new File(FilePathUtil.unixToLocal(historyRoot + File.separator + "version.dat"));
		if(false == verinfo.exists()) {
			log.debug("Creating repository version information file. ");
			
			final OZDataOutputStream out = new OZDataOutputStream(new FileOutputStream(verinfo));
			try {
				out.writeLong(20140527L);
			} finally {
				out.close();
			}
			
			try {
				convertLegacyEntries();
				log.info("Success to convert legacy history entries. ");
			} catch(OZRepositoryException e) {
				log.error("Error occurred during converting legacy history entries. ", e);
			}
		} else {
			long version = 0L;
			final OZDataInputStream in = new OZDataInputStream(new FileInputStream(verinfo));
			try {
				version = in.readLong();
			} finally {
				in.close();
			}
			log.debug("Current repository version : " + version);
		}
	}
	
	/**
	 * Synchronized on this instance only, while the roots and limits it reads are static and
	 * shared with other instances.
	 */
	public synchronized boolean backUpHistory(final String user, final String itemID, final String comment) throws OZRepositoryException {
		// Both limits at zero means history is disabled: nothing is listed, pruned or written, and
		// true is returned.
		if(LocalBackUpHistory.maxVersions == 0 && LocalBackUpHistory.maxDays == 0) {
			return true;
		}
		
		try {
			final OZHistoryInfoImpl[] histories = getHistoryInfos(itemID);
			
			final File item = new File(FilePathUtil.unixToLocal(LocalBackUpHistory.workspaceRoot + File.separator + itemID));
			checkWithin(LocalBackUpHistory.workspaceRoot, item);
			final File parentDir = item.getParentFile();
			parentDir.mkdirs();
			
			final File backupdir = new File(FilePathUtil.unixToLocal(historyRoot + File.separator + itemID)).getParentFile();
			checkWithin(historyRoot, backupdir);
			backupdir.mkdirs();
			
			// Histories arrive sorted by ascending version, so the last entry holds the highest
			// number. With no history lastVersion is -1 and the new copy becomes version 0.
			final int lastVersion = histories.length == 0 ? -1 : histories[histories.length - 1].getHistoryItemVersion();
			boolean rollingOver = false;
			
			// With both limits set, age pruning runs only once the count reaches maxVersions. With
			// 8 versions and maxVersions 10, nothing is removed however old it is.
			if(LocalBackUpHistory.maxVersions != 0 && LocalBackUpHistory.maxDays != 0) { // maxVersion & maxDays
				if(histories.length >= LocalBackUpHistory.maxVersions) {
					deleteExpiredByDays(parentDir.getCanonicalPath(), histories);
				}
				rollingOver = true;
			} else if(LocalBackUpHistory.maxVersions == 0 && LocalBackUpHistory.maxDays != 0) { // maxDays
				// Age-only mode prunes on every backup, and deleteExpiredByDays applies no cap on
				// how many expire because maxVersions is zero.
				deleteExpiredByDays(parentDir.getName(), histories);
				rollingOver = true;
			} else if(LocalBackUpHistory.maxVersions != 0 && LocalBackUpHistory.maxDays == 0) { // maxVersions
				// Count-only mode trims before adding. With 12 versions and a limit of 10, the
				// entries at indexes 0 and 1 are deleted and the new backup brings the total to
				// 11; with exactly 10, none are deleted.
				if(histories.length >= LocalBackUpHistory.maxVersions) {
					deleteOldestByCount(parentDir, histories, LocalBackUpHistory.maxVersions);
				}
				rollingOver = true;
			}
			
			// Each of the three branches sets rollingOver, and the case with both limits at zero
			// has already returned, so this block runs on every call that reaches it.
			if(rollingOver) {
				// The copy is named after the item plus '~' and the new version, in the history
				// folder that mirrors the item's folder.
				final File backup = new File(backupdir, item.getName() + '~' + (lastVersion + 1));
				
				if(item.exists()) {
					HistoryRecordFile.writeHistoryRecord(historyRoot + File.separator + itemID + ".cmt~" + (lastVersion + 1), System.currentTimeMillis(), user, comment);
					
					// The first backup copies the workspace file so it stays in place. Later
					// backups move it into history with renameTo, leaving nothing at the workspace
					// path until something writes it again.
					if(lastVersion == -1) {
						copyFile(item, backup);
					} else {
						item.renameTo(backup);
					}
				} else { // deleted
					// For a missing item only a record is written, to the versionless .cmt file
					// that also stores the label. writeHistoryRecord blanks the label field, so an
					// existing label is overwritten, and no version number is used up.
					HistoryRecordFile.writeHistoryRecord(historyRoot + File.separator + itemID + ".cmt", System.currentTimeMillis(), user, comment);
				}
			}
			
			return true;
		} catch(Exception e) {
			log.error("fileHistoryBackUp error.." + e.getMessage() );
			throw new OZRepositoryException(e.getMessage());
		}
	}
	
	/**
	 * Copies in 100000-byte blocks. Failures are logged but not thrown, so backUpHistory still
	 * returns true when the copy did not complete.
	 */
	private static void copyFile(final File source, final File target) {
		final byte[] buffer = new byte[100000];
		FileInputStream in = null;
		FileOutputStream out = null;

		try {
			in = new FileInputStream(source);
			out = new FileOutputStream(target);
			int nRead = 0;
			while(true) {
				synchronized(buffer) {
					if((nRead = in.read(buffer)) == -1) {
						break;
					}
					out.write(buffer, 0, nRead);
				}
			}

		} catch(Exception e) {
			log.error("fileCopy synchronized error = " + e.getMessage(), e);
		} finally {
			try {
				in.close();
				out.close();
			} catch(Exception e) {
				log.error("fileCopy finally error" + e.getMessage(), e);
			}
		}
	}
	
	/**
	 * Walks the history tree breadth-first. The loop re-reads the size of dirs while it grows, so
	 * each subdirectory found is visited later in the same loop. All legacy files are collected
	 * before any is renamed, so renaming cannot disturb a listing in progress.
	 */
	private static void convertLegacyEntries() throws OZRepositoryException, IOException {
		final File rootdir = new File(historyRoot);
		
		if(false == rootdir.exists()) {
			return;
		}
		
		final Vector dirs = new Vector();
		dirs.add(rootdir);
		
		Object[] entry;
		Vector legadic = new Vector();
		for(int i=0; i<dirs.size(); i++) {
			File dir = (File)dirs.elementAt(i);
			File[] files = dir.listFiles();
			
			for(int j=0; j<files.length; j++) {
				File f = files[j];
				if(f.isDirectory()) {
					dirs.add(f);
				} else {
					String path = f.getCanonicalPath();
					int pos = path.lastIndexOf('~');
					
					// A path without '~' cannot carry a legacy suffix and is skipped.
					if(0 > pos) {
						continue;
					}
					
					// Legacy record names end in ~user_version_x
					String name = path.substring(0, pos);
					String tokens[] = StringUtil.splitTokens(path.substring(pos + 1), "_");
					
					// Only a suffix of exactly three '_' tokens counts as legacy. For
					// /h/a.ozr~kim_3_x the name is /h/a.ozr, the user kim and the version 3; the
					// third token is dropped.
					if(null != tokens && tokens.length == 3) { // Assume as legacy record
						entry = new Object[4];
						entry[0] = name;
						entry[1] = tokens[0];
						entry[2] = tokens[1];
						entry[3] = f;
						legadic.add(entry);
					}
				}
			}
		}

		/* Write conversions */
		String name, user, version;
		File f;
		for(int i=0; i<legadic.size(); i++) {
			entry = (Object[])legadic.elementAt(i);
			name = (String)entry[0]; // Item full path
			user = (String)entry[1]; // User
			version = (String)entry[2]; // Version
			f = (File)entry[3]; // File which needs to be renamed
			
			// Each legacy file gets a new-style record dated by its modification time, with a null
			// comment. It is then renamed to name~version, so the example above produces
			// /h/a.ozr.cmt~3 and /h/a.ozr~3.
			HistoryRecordFile.writeHistoryRecord(name + ".cmt~" + version, f.lastModified(), user, null);
			f.renameTo(new File(name + '~' + version));
		}
	}
	
	/**
	 * Deletes the first histories.length minus needs entries. These are the lowest versions,
	 * because the array is sorted ascending, and the loop runs zero times when the count does not
	 * exceed needs. Both the record and the copy go for each entry, and true is always returned.
	 */
	private static boolean deleteOldestByCount(final File history, final OZHistoryInfoImpl[] histories, final int needs) throws OZRepositoryException {
		final Hashtable hashObject = new Hashtable();
		long findoldtime = Long.MAX_VALUE;
		final int deleteCount = histories.length - needs;
		
		OZHistoryInfoImpl his = null;
		for(int i=0; i<deleteCount; i++ ) {
			his = histories[i];
			his.getCommentPath().delete();
			his.getItemPath().delete();
			log.debug("Deleting history record; " + his.getItemID() + " ver " + his.getHistoryItemVersion());
		}
		
		return true;
	}
	
	private static boolean deleteExpiredByDays(final String itemid, final OZHistoryInfoImpl[] histories) throws OZRepositoryException {
		int delcnt = 0;
		// The 24L makes the product a long: 30 days is 2,592,000,000 ms, which would overflow int.
		// Any record checked in before now minus that span counts as expired.
		long delDateTime = System.currentTimeMillis() - (LocalBackUpHistory.maxDays * 24L * 60 * 60 * 1000);
		// deletepoint is how far the count exceeds maxVersions. With 12 histories and a limit of
		// 10 it is 2, so the break below fires right after the third deletion.
		final int deletepoint = histories.length - LocalBackUpHistory.maxVersions;
		
		OZHistoryInfoImpl his = null;
		// Entries are visited from the lowest version up, so the oldest versions are removed
		// first.
		for(int i=0; i<histories.length; i++) {
			his = histories[i];
			if(his.getHistoryCheckInTime() < delDateTime) {
				his.getItemPath().delete();
				his.getCommentPath().delete();
				log.debug("Deleting history record; " + his.getItemID() + " ver " + his.getHistoryItemVersion());
				delcnt++;
			}
			
			if(LocalBackUpHistory.maxVersions != 0) { // maxVersions included
				if(delcnt > deletepoint) {
					break;
				}
			}
		}
		
		return true;
	}
	
	/**
	 * Returns every version record of the item, sorted by ascending version, or an empty array
	 * when the item's history folder does not exist. Records are found by name in the parent
	 * folder. The value from nameResolver plus ".cmt~" is the prefix, and the number after the
	 * last '~' is the version, so a non-numeric suffix makes Integer.parseInt throw.
	 */
	private OZHistoryInfoImpl[] getHistoryInfos(final String itemID)
			throws OZRepositoryException {
		// Build path for history records
		final File hist = new File(FilePathUtil.unixToLocal(historyRoot + File.separator + itemID));
		checkWithin(historyRoot, hist);
		final String pprefix = nameResolver.getParentRelativePath(hist);
		final File parentdir = hist.getParentFile();
		
		if(false == parentdir.exists()) {
			return new OZHistoryInfoImpl[0];
		}
		
		Vector recs = new Vector();
		final File[] list = parentdir.listFiles(new PrefixFilenameFilter(pprefix + ".cmt~"));
		for(int i=0; i<list.length; i++) {
			String name = list[i].getName();
			int pos = name.lastIndexOf('~');
			String strPath = "";
			OZHistoryInfoImpl histoInfo = null;
			
			try {
				strPath = list[i].getCanonicalPath();
			} catch(IOException e) {
				throw new OZRepositoryException("Failed to retrieve path; " + e.getMessage());
			}
			
			// Each record file is parsed in turn, so one unreadable or short record fails the
			// whole listing.
			histoInfo = HistoryRecordFile.readHistoryInfo(strPath);
			
			// Set missing information
			histoInfo.setItemID(itemID);
			histoInfo.setItemName(pprefix);
			histoInfo.setHistoryItemVersion(Integer.parseInt(list[i].getName().substring(pos + 1)));
			
			// Set history item & comment files
			histoInfo.setItemPath(new File(FilePathUtil.unixToLocal(historyRoot + File.separator + itemID + '~'+ histoInfo.getHistoryItemVersion())));
			histoInfo.setCommentPath(list[i]);
			
			recs.add(histoInfo);
		}
		
		/* Sort by version */
		Collections.sort(recs, new Comparator() {
			// Orders by numeric version, so 2 comes before 10, which a name order would reverse;
			// listFiles itself guarantees no order.
			public int compare(Object first, Object second) {
				if(first instanceof OZHistoryInfoImpl && second instanceof OZHistoryInfoImpl) {
					OZHistoryInfoImpl left = (OZHistoryInfoImpl)first;
					OZHistoryInfoImpl right = (OZHistoryInfoImpl)second;
					return left.getHistoryItemVersion() - right.getHistoryItemVersion();
				} else {
					return 0;
				}
			}
		});
		
		OZHistoryInfoImpl[] ret = new OZHistoryInfoImpl[recs.size()];
		recs.copyInto(ret);
		
		return ret;
	}
	
	/**
	 * 아이템의 버전 기록들을 삭제한다.
	 * 
	 * @param parent 부모 이름.
	 * @param name 대상 컬렉션/문서명.
	 * @return int 삭제한 버전기록수 + 1.
	 * @throws Exception
	 */
	public int removeItemHistory(final String parent, final String name) throws Exception {
		// Deletes every version copy and record, then the versionless .cmt label record. The count
		// returned is the number of versions plus one, whether or not that .cmt file existed.
		final OZHistoryInfoImpl[] histories = getHistoryInfos(name);
		
		for(int i=0; i<histories.length; i++) {
			histories[i].getCommentPath().delete();
			histories[i].getItemPath().delete();
		}
		
		final File cmt = new File(historyRoot + File.separator + name + ".cmt");
		checkWithin(historyRoot, cmt);
		if(cmt.exists()) {
			cmt.delete();
		}
		
		return histories.length + 1;
	}
	
	/**
	 * 히스토리 항목의 이름을 바꾼다.
	 * 
	 * @return int 이름을 바꾼 기록수.
	 * @throws OZRepositoryException
	 */
	public int renameHistory(final String source_parent, final String source_name, final String target_name) throws OZRepositoryException {
		try {
			/**
		 	 * 워크스페이스 경로.
		 	 */
		 	final String wsitem_path = FilePathUtil.unixToLocal(source_parent + "/" + source_name);
		 	
		 	/**
		 	 * 워크스페이스 아이템명.
		 	 */
		 	new File(wsitem_path).getName();
		 	
		 	/**
		 	 * 히스토리 경로.
		 	 */
		 	final String history_path = FilePathUtil.unixToLocal(historyRoot + "/" + source_name);
		 	
		 	/**
		 	 * 히스토리 파일객체.
		 	 */
		 	final File all_history_file = new File(history_path);
		 	
			// Lists the versions under the old name; each is then renamed in place.
			final OZHistoryInfoImpl[] histories = getHistoryInfos(source_name);
			
			final String receiver = FilePathUtil.unixToLocal(historyRoot + "/" + target_name);
			
			for(int i=0; i<histories.length; i++) {
				final OZHistoryInfoImpl histinfo = histories[i];
				final File item = histinfo.getItemPath();
				final File cmt = histinfo.getCommentPath();
				
				// The new names keep each version suffix and stay in the same folder: with
				// target_name b, a~3 becomes b~3 and a.cmt~3 becomes b.cmt~3.
				final File newitem = new File(item.getParent(), (target_name + item.getName().substring(item.getName().lastIndexOf('~'))));
				final File newcmt = new File(cmt.getParent(), (target_name + ".cmt~" + cmt.getName().substring(cmt.getName().lastIndexOf('~') + 1)));
				// A rejected target stops the loop, leaving earlier versions already renamed and
				// later ones untouched.
				checkWithin(historyRoot, newitem);
				checkWithin(historyRoot, newcmt);
				
				item.renameTo(newitem);
				cmt.renameTo(newcmt);
			}
			
			// The versionless label record moves too, but it is not counted in the returned
			// number.
			final File labelcmt = new File(history_path + ".cmt");
			if(labelcmt.exists()) {
				final File newlabelcmt = new File(labelcmt.getParent(), target_name + ".cmt");
				checkWithin(historyRoot, newlabelcmt);
				labelcmt.renameTo(newlabelcmt);
			}
			
			return histories.length;
		} catch(Exception e) {
			log.error("Failed to rename history records; " + e.getMessage());
			throw new OZRepositoryException(e.getMessage());
		}
	}
	
	/**
	 * Returns the versions in ascending order inside the list type. Failures other than
	 * OZRepositoryException are logged before being rethrown with code 10606017.
	 */
	public OZHistoryInfoListImpl getItemHistory(final String itemID) throws OZRepositoryException {
		try {
			final OZHistoryInfoListImpl infolist = new OZHistoryInfoListImpl();
			int lastVersion = -1;
			final OZHistoryInfoImpl[] histories = getHistoryInfos(itemID);
			for(int i=0; i<histories.length; i++) {
				infolist.addHistoryInfo(histories[i]);
				lastVersion = Math.max(histories[i].getHistoryItemVersion(), lastVersion);
			}
			
			return infolist;
		} catch(Exception e) {
			String msg = "fail to get item history: ";
			if(!(e instanceof OZRepositoryException)) {
				log.error(msg, e);
			}
			throw new OZRepositoryException(10606017, msg + e.getMessage());
		}
	}
	
	public void clearItemHistory(final String itemID, final int version) throws OZRepositoryException {
		// The listing runs outside the try, so its exceptions reach the caller without code
		// 10606016. Every entry whose version equals the argument loses both files, and finding no
		// match is not an error.
		final OZHistoryInfoImpl[] histories = getHistoryInfos(itemID);
		
		try {
			for(int i=0; i<histories.length; i++) {
				if(histories[i].getHistoryItemVersion() == version) {
					histories[i].getCommentPath().delete();
					histories[i].getItemPath().delete();
				}
			}
		} catch(Exception e) {
			String msg = "fail to clear item history: ";
			if(!(e instanceof OZRepositoryException)) {
				log.error(msg, e);
			}
			throw new OZRepositoryException(10606016, msg + e.getMessage());
		}
	}
	
	public InputStream getHistoryItemStream(final String itemID, final int version) throws OZRepositoryException {
		try {
			final OZHistoryInfoListImpl infoList = getItemHistory(itemID);
			
			// The highest listed version is then pointed at the live workspace file instead of its
			// history copy, so asking for that version streams the current item.
			final File current = new File(FilePathUtil.unixToLocal(LocalBackUpHistory.workspaceRoot + itemID));
			checkWithin(LocalBackUpHistory.workspaceRoot, current);
			((OZHistoryInfoImpl)infoList.getHistoryInfo(infoList.getSize() - 1)).setItemPath(current);
			// The caller owns the returned stream and must close it.
			for(int i=0; i<infoList.getSize(); i++) {
				final OZHistoryInfoImpl histoInfo = (OZHistoryInfoImpl)infoList.getHistoryInfo(i);
				if(histoInfo.getHistoryItemVersion() == version) {
					return new BufferedInputStream(new FileInputStream(histoInfo.getItemPath()));
				}
			}
		} catch(Exception e) {
			String msg = "fail to get item at '" + itemID + "'";
			if(!(e instanceof OZRepositoryException)) {
				log.error(msg, e);
			}
			throw new OZRepositoryException(10606015, msg + e.getMessage());
		}
		
		// Reached only when no listed version matches the requested one.
		throw new OZRepositoryException(10606015, "Failed to get specified item; " + itemID + ", ver : " + version);
	}
	
	public int rollbackItem(final String itemID, final int version) throws OZRepositoryException {
		/**
		 * 요청받은 아이템 id 를 변환한다.
		 */
		final String ansifiedItemID = FilePathUtil.unixToLocal(itemID);

		/**
		 * 실 경로상의 아이템.
		 */
		final File item = new File(LocalBackUpHistory.workspaceRoot + File.separator + ansifiedItemID);
		
		// Counts only the versions above the target that get deleted.
		int removeCnt = 0;
		
		try {
			checkWithin(LocalBackUpHistory.workspaceRoot, item);
			final OZHistoryInfoImpl[] histories = getHistoryInfos(ansifiedItemID);

		 	// Versions above the target are deleted. The target's copy is moved onto the workspace
		 	// path and its record removed, while lower versions stay. With versions 0 to 4 and a
		 	// target of 2, versions 3 and 4 go, the return is 2, and 0 and 1 remain.
		 	for(int i=0; i<histories.length; i++) {
		 		if(histories[i].getHistoryItemVersion() > version) {
		 			histories[i].getCommentPath().delete();
					histories[i].getItemPath().delete();
					removeCnt++;
		 		} else if(histories[i].getHistoryItemVersion() == version) {
					histories[i].getCommentPath().delete();
					histories[i].getItemPath().renameTo(item);
		 		}
		 	}
		} catch(Exception e) {
			String msg = "fail to rollback item: ";
			if(!(e instanceof OZRepositoryException)) {
				log.error(msg, e);
			}
			throw new OZRepositoryException(10606014, msg + e.getMessage());
		}
		
		return removeCnt;
	}
	
	/**
	 * Reads field 2 of the versionless .cmt record, returning an empty string when that record
	 * does not exist.
	 */
	protected String getHistoryLabel(final String itemID) throws OZRepositoryException {
		final String strpath = historyRoot + File.separator + itemID + ".cmt";
		checkWithin(historyRoot, new File(strpath));
		
		if(!new File(strpath).exists()) {
			return "";
		}
		
		return HistoryRecordFile.getHistoryLabel(strpath);
	}
	
	/**
	 * If the .cmt record is missing, HistoryRecordFile starts from four null fields, so the new
	 * record holds the label and the text "null" in the other fields.
	 */
	protected void setHistoryLabel(final String itemID, final String label) throws OZRepositoryException {
		final String strpath = historyRoot + File.separator + itemID + ".cmt";
		checkWithin(historyRoot, new File(strpath));
		
		HistoryRecordFile.setHistoryLabel(strpath, label);
	}
	
	/**
	 * Only an existing version record can be changed, and its other three fields are kept.
	 */
	protected boolean setVersionComment(final String itemID, final String comment, final int version) throws OZRepositoryException {
		final String filename = historyRoot + File.separator + itemID + ".cmt~" + version;
		checkWithin(historyRoot, new File(filename));
		
		if(!new File(filename).exists()) {
			throw new OZRepositoryException(10606005, "HistoryItem file name is not exists [" + itemID + "]");
		}
		
		HistoryRecordFile.setHistoryComment(filename, comment);
		
		return true;
	}
	
	/**
	 * Finds the highest version by scanning file names, so only that one record is parsed. Returns
	 * null when the folder is missing or holds no records.
	 */
	protected OZHistoryInfoImpl getLatestHistoryInfo(final String itemID) throws OZRepositoryException {
		final File hist = new File(FilePathUtil.unixToLocal(historyRoot + File.separator + itemID));
		checkWithin(historyRoot, hist);
		final String pprefix = nameResolver.getParentRelativePath(hist);
		final File parentdir = hist.getParentFile();
		if(false == parentdir.exists()) {
			return null;
		}
		
		Vector recs = new Vector();
		final File[] list = parentdir.listFiles(new PrefixFilenameFilter(pprefix + ".cmt~"));
		
		if(list.length == 0) {
			return null;
		}
		
		int latest = 0;
		for(int i=1; i<list.length; i++) {
			final String n = list[i].getName();
			final String l = list[latest].getName();
			// Versions are compared as numbers, so ~10 beats ~9; on equal numbers the earlier
			// entry is kept.
			if(Integer.parseInt(n.substring(n.lastIndexOf('~') + 1)) > Integer.parseInt(l.substring(l.lastIndexOf('~') + 1))) {
				latest = i;
			}
		}
		
		String path = "";
		OZHistoryInfoImpl histoInfo = null;
		
		try {
			// Takes the entry with the highest version number.
			path = list[latest].getCanonicalPath();
		} catch(IOException e) {
			throw new OZRepositoryException("Failed to retrieve path; " + e.getMessage());
		}
		
		histoInfo = HistoryRecordFile.readHistoryInfo(path);
		
		final String name = list[latest].getName();
		final int pos = name.lastIndexOf('~');
		
		// Set missing information
		histoInfo.setItemID(itemID);
		// Fills the same fields and item-path layout that getHistoryInfos sets for each entry.
		histoInfo.setItemName(pprefix);
		histoInfo.setHistoryItemVersion(Integer.parseInt(list[latest].getName().substring(pos + 1)));
		
		// Set history item & comment files
		histoInfo.setItemPath(new File(FilePathUtil.unixToLocal(historyRoot + File.separator + itemID + '~'+ histoInfo.getHistoryItemVersion())));
		histoInfo.setCommentPath(list[latest]);
		
		return histoInfo;
	}
}
