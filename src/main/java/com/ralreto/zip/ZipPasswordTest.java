/*
 * Packs a directory tree into a password-set ZIP archive and unpacks such an archive into a target
 * directory, both using the same password field. createZipFile normalises its paths and hands the
 * root to zip, which recurses through directories and passes each file to filezip to copy its
 * bytes into its own entry. unzip walks the archive's entries and refuses any entry whose resolved
 * path falls outside the output directory. test writes a small fixed two-entry archive through a
 * character writer instead.
 */
package com.ralreto.zip;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Iterator;
import java.util.StringTokenizer;

public class ZipPasswordTest {
    /**
     * Read by createZipFile, unzip and test, so archives written here can be read back here with
     * the same bytes.
     */
    String password = "\u007f";

    public static void main(String[] args) throws Exception {
        // Builds an archive from one directory, then extracts that archive into a second
        // directory.
        ZipPasswordTest y = new ZipPasswordTest();
        y.createZipFile("C:/stest", "c:/PWed한글.zip");
        y.unzip("c:/ziptest","c:/PWed한글.zip");
    }

    public void test() throws Exception {
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(new File("c:/PWed한글.zip")));
	// Text goes through this writer into out, so each flush must come before closeEntry or
	// buffered lines would land in the next entry or none.
	PrintWriter writer = new PrintWriter(new OutputStreamWriter(out, "euc-kr"));
        out.setPassword(password.getBytes());
        ZipEntry ze = new ZipEntry("한글1.txt");
        out.putNextEntry(ze);
        writer.println("안녕하세요? 반갑습니다.");
        writer.println("이 파일은 비밀번호가 들어간 ZIP 파일 만들기 테스트용입니다.");
        writer.flush();
        out.closeEntry();
        ZipEntry ze2 = new ZipEntry("한글폴더/한글2.txt");
        out.putNextEntry(ze2);
        writer.println("안녕하세요? 반갑습니다.");
        writer.println("이 파일은 비밀번호가 들어간 ZIP 파일 만들기 테스트용입니다.");
        writer.println("Zip 파일 내 하위 디렉토리에 생기는 파일입니다.");
        writer.flush();
        out.closeEntry();
        out.close();
	writer.close();
        System.out.println("비밀번호가 걸린 Zip 파일 생성 완료!");
    }

    public void createZipFile(String filePath, String zipPath) {
        long start = System.currentTimeMillis();
        String zpath = zipPath;
	String fpath = filePath;
	// Both paths are normalised first so that the lastIndexOf("/") below finds the real last
	// separator.
	fpath = replaceFileSeparator(fpath);
        zpath = replaceFileSeparator(zpath);
        try {
            ZipOutputStream zout = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zpath)));
            zout.setPassword(password.getBytes());
	    if(fpath == null){
		throw new NullPointerException();
	    }
	    File zFile = new File(fpath);
	    if (!zFile.isDirectory()) {
                  System.out.println("file path is not directory");
            }
	    // Offset where entry names start: with "C:/stest", iix is 2, so a file at absolute path
	    // C:/stest/a.txt becomes entry "stest/a.txt", keeping the top folder's name.
	    int iix = fpath.lastIndexOf("/");
	    this.zip(zout, new File[]{zFile}, iix);
	    zout.close();
        } catch(NullPointerException npe){
	    npe.printStackTrace();
	}catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }finally{
	    long end = System.currentTimeMillis();
            // Integer division reports whole seconds, so 1999 ms prints as 1.
            System.out.println("end - start = " + (end - start) / 1000 + "sec");
	}
    }

    private void zip(ZipOutputStream zout , File[] files , int iix) throws FileNotFoundException, IOException{
        int compr = 0;
        for(int i = 0; i < files.length; i++){
            if (files[i].isDirectory()){
                //디렉토리인 경우		
                String dirName =  files[i].getAbsolutePath().substring(iix+1);
		// A directory gets its own entry ending in "/" before its children are added, so it
		// precedes its contents in the archive.
		zout.putNextEntry(new ZipEntry( dirName  + "/" ));
		zout.closeEntry();		
                zip(zout , files[i].listFiles() , iix);
            } else {			
                this.filezip(files[i].getAbsolutePath().substring(iix+1), new FileInputStream(files[i]) , zout);
                compr++;
            }
        }
    }

    private void filezip(String entryName, FileInputStream fis , ZipOutputStream zout) throws FileNotFoundException, IOException{
        ZipEntry zentry = new ZipEntry(entryName);
        zout.putNextEntry(zentry);
        byte data[] = new byte[2048];
        int byteRead;
        // Copies in 2048-byte chunks until read returns 0 or -1.
        while((byteRead = fis.read(data)) > 0){
            zout.write(data , 0 , byteRead);
        }
        zout.closeEntry();
        fis.close();
    }
    
    /**
     * Keeps the first character, splits the rest on '/' or '\' and rejoins with '/', collapsing
     * repeated separators and dropping a trailing one: "c:\a\\b\" becomes "c:/a/b". An empty
     * string fails on substring.
     */
    private String replaceFileSeparator(String filePath){
	StringBuffer sb = new StringBuffer(filePath.substring(0, 1));
	StringTokenizer st = new StringTokenizer(filePath.substring(1, filePath.length()), "/\\");
	while(st.hasMoreTokens()){
	    String tk = st.nextToken();
	    sb.append(tk+"/");
	}
	char lastChar = sb.charAt(sb.length() - 1);
	if(lastChar == '/'){
		int tosize = sb.length();
		sb.replace(tosize - 1, tosize, "");
	}
	return sb.toString();
    }

    public void unzip(String outputDir, String filePath) throws IOException{
	int BUFFER = 2048;
	filePath = replaceFileSeparator(filePath);
	outputDir = replaceFileSeparator(outputDir);

	long start = System.currentTimeMillis();

	byte[] buffer = new byte[BUFFER];
	String outFilename;
	String sourceZip = filePath;

	String baseDir = new File(outputDir).getCanonicalPath();
	// The trailing separator stops a sibling such as /out2 from passing the prefix test for base
	// /out.
	String basePrefix = baseDir.endsWith(File.separator) ? baseDir : baseDir + File.separator;

	ZipFile zipfile = new ZipFile( new File(sourceZip));
	zipfile.setPassword(password.getBytes());
	Iterator ee = zipfile.getEntriesIterator();	
	while(ee.hasNext()){
	    
	    ZipEntry zipentry = (ZipEntry)ee.next();
	    String name = zipentry.getName();
	    outFilename = outputDir + "/" + name;
	    outFilename = replaceFileSeparator(outFilename);

	    File destZipFile = new File(outFilename);
	    String destPath = destZipFile.getCanonicalPath();
	    // Canonical paths resolve ".." parts, so an entry like "../x" resolves outside the base
	    // and stops extraction with an IOException.
	    if(!destPath.equals(baseDir) && !destPath.startsWith(basePrefix)){
		zipfile.close();
		throw new IOException("Entry is outside of the target dir: " + name);
	    }
	    if(zipentry.isDirectory()){
		destZipFile.mkdirs();
	    }else{	/*  file  */
		// Creates parent directories first because file entries can appear without a preceding
		// directory entry.
		destZipFile.getParentFile().mkdirs();
		InputStream in = zipfile.getInputStream(zipentry);
		FileOutputStream out = new FileOutputStream(destZipFile);
		int len;

		while((len=in.read(buffer)) != -1){
		    out.write(buffer, 0, len);
		}
		out.flush();
		if (out != null) out.close();
	    }

	}

    	zipfile.close();
	long end = System.currentTimeMillis();
    	System.out.println("Unzipe Time Check :: >> " + (end-start)/1000 + "." + (end-start)%1000 + " sec. elapsed...");
    }


}
