package oz.dm.hc;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FileManager {

	//管理 变量定义。
	private int     maxSize = 1024 * 1024 * 1024;//1G 最大文件尺寸
	private String  dirRoot = new String("d:\\");//默认的根目录，输出文件存储目录
	private String  oldFileName = null;//旧的文件名。
	private String  currentFileName = null;//当前文件名
	/**
	 * Static, so every FileManager instance shares one counter, which keeps names unique across
	 * instances.
	 */
	private static int fileNumber = -1;//生成时间精度到ms,-1 时间精度不够.

	/**
	 * 确保设置的 文件目录下存在
	 */
	private void resetDirRootIfInvalid() {
		try {
			if (this.dirRoot == null) {
				this.dirRoot = new String(".\\");//本文当前目录
			} else {
				File file = new File(dirRoot);
				if (!file.exists()) {
					this.dirRoot = new String(".\\");//本文当前目录
				}
			}
		} catch (Exception ex) {
			this.dirRoot = new String(".\\");//本文当前目录
		}
	}

	/**
	 * 设置置的文件尺寸
	 * @param size    - to set.
	 */
	public void SetMaxSize(int size) {
		maxSize = size;
	}

	/**
	 * 设置结构化文件的存储目录
	 * 策略:
	 * 自动在原目录后加 “/”，不检查目录是否存在。
	 * @param root    - to set.
	 */
	public void SetDirRoot(String root) {
		if (root == null) return;
		char ch = root.charAt(root.length() -1);
		// Adds a separator so names can be concatenated right after the root; an empty root makes
		// charAt throw.
		if (ch != '/' && ch != '\\') root = root.concat("/"); //自动在原目录后加 “/”
		dirRoot = new String(root);
	}

	/**
	 * keeps file order
	 *
	 */
	private synchronized void incrementFileNumber() {
		// Synchronized on the instance only, while the counter is static, so two managers can
		// still race.
		fileNumber++;
	}
	/**
	 * 根据当前时间生成 输出文件名。（以毫秒记）
	 * 1） 文件名带固定 后缀 ".sdm"
	 * @param  root 输出文件所在目录，确保设置的 文件目录下存在
	 * @return String  - file name.
	 */
	public String CreateFileName(String root) {
		if (root != null) this.dirRoot = new String(root);//利用更新当前 目录

		resetDirRootIfInvalid();//确保设置的 文件目录下存在.

		SimpleDateFormat formatter ;
		StringBuffer sb;

		// The run-specific text sits inside quotes in the pattern so SimpleDateFormat copies it
		// literally; only the timestamp part is formatted.
		String pathName = new String("yyyy.MM.dd.HH.mm.ss.SSS'.#");
		incrementFileNumber();
		sb = new StringBuffer();
		// Runtime, thread hash and counter are added because millisecond time alone can repeat.
		// Example: 2024.01.02.03.04.05.006.#123_#456_#7.sdm
		sb.append(Runtime.getRuntime().hashCode()).append("_#")
				.append(Thread.currentThread().hashCode()).append("_#")
				.append(fileNumber);
		pathName = pathName.concat(sb.toString());
		pathName = pathName.concat(".sdm'");
		//精确到毫秒 .HH.mm.ss
		formatter = new SimpleDateFormat (pathName);
		Date currentTime = new Date();
		// Keeps the previous name so Delete() can remove that file after a roll-over.
		if (this.currentFileName != null) {
			oldFileName = new String(currentFileName);
		}

		currentFileName = new String(dirRoot);
		currentFileName = currentFileName.concat(formatter.format(currentTime));

		return currentFileName;
	}
	/**
	 * 得到 当前 文件名
	 *
	 * @return String  - fileName.
	 */
	public String GetFileName() {
		return currentFileName;
	}
	/**
	 * 根据当前时间生成 并创建输出文件名。（以毫秒记）
	 * 1） 文件名带固定 后缀 ".sdm"
	 * 2） 根据当前时间生成 输出文件名。（以毫秒记）
	 * @exception IOException - when the file cannot be created
	 */
	public void CreateNewFile() throws IOException {
		File file = null;

		currentFileName = CreateFileName(dirRoot);
		file = new File(currentFileName);

		try {
			// An existing writable file is left as it is; otherwise opening a stream creates it
			// empty.
			if (!file.canWrite()) {
				FileOutputStream out = new FileOutputStream(currentFileName);
				out.close();
			}
		} catch (Exception ex) {
			throw new IOException("[File]: create file fail for writing");
		}
	}

	/**
	 * 根据当前容量情况，判断目前文件是否接受下次入流
	 * @param length - for next stream
	 * @return boolean - true if the file stays below max size
	 */
	public boolean CheckValidSize(int length) throws IOException {
		File file = new File(currentFileName);//by name
		try {
			// A missing file has length 0, so this only fails once the current size plus the next
			// write would reach maxSize.
			if ((file.length() + length) >= maxSize) { //如果到达实际尺寸的最大值
				return false;   //不可以继续输出
			} else {
				return true;
			}
		} catch (Exception ex) {
			throw new IOException("file open fail : " + currentFileName);
		}
	}

	/**
	 * delete old file
	 */
	public void Delete() throws IOException {
		if (oldFileName == null) return;
		File file = new File(oldFileName);//by name
		try {
			// delete() returns false on failure instead of throwing, so a failed delete goes
			// unreported here.
			file.delete();
		} catch (Exception ex) {
			throw new IOException("[FileManager]: file delete fail");
		}
	}
	/**
	 *  print information to the print stream
	 * @param   pr - print stream
	 */
	public void PrintInfo(PrintStream pr) {
		try {
			pr.println("<< File Manager Info >>");
			pr.println("max  size          : " + maxSize);
			pr.println("dir  root          : " + dirRoot);
			pr.println("current file name  : " + currentFileName);
			pr.println("old file name      : " + oldFileName);

			if (currentFileName != null) {
				File tmpFile = new File(currentFileName);
				pr.println("current file length : " + tmpFile.length());
			}
			if (oldFileName != null) {
				File tmpFile = new File(oldFileName);
				pr.println("old file length     : " + tmpFile.length());
			}
			pr.println("file number        : " + fileNumber);
			pr.println();
		} catch (Exception ex) {}
	}
}
