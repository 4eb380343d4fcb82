/*
 * Command line tool and static helpers that read an older SDM file into a BCDataModule, convert it
 * with ConvertBC2I into an intermediate module of factory type 1, and write the result. The
 * file-based variants refuse to overwrite an existing output file. Every Convert variant reports
 * failures as an IOException that carries only the original message. Read instead dumps a parsed
 * module's details to a text file.
 */
package oz.dm.convert;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;

import oz.dm.Logger;
import oz.dm.binded.BCDataModule;
import oz.dm.intermediate.IBasicDataModule;
import oz.dm.intermediate.IDataModule;
import oz.dm.intermediate.IDataModuleFactory;
import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;

/**
 * SDM 파일을 2.x 버전에서 3.0 버전으로 업그레이드 해주는 컨버터 프로그램이다.
 */
public final class SDMConverter {

	/**
	 * Logs, prints and rethrows any failure unchecked; inside Convert this surfaces as an
	 * IOException.
	 */
	public static void Write(IDataModule dataModule, String fileName) {
		try {
			FileOutputStream out = new FileOutputStream(fileName);
			dataModule.Write(out);
			out.close();
		} catch (Exception ex) {
			Logger.SetRow("Error", "sdm write error", ex, "SDMConverter", "Write");
			ex.printStackTrace(System.out);
			throw new RuntimeException(ex);
		}
	}
	
	public static void Read(String fileName) {
		try {
			// The dump always goes to SDMConvert.txt in the working directory, replacing any
			// earlier one.
			PrintStream out = new PrintStream(new BufferedOutputStream(new FileOutputStream("./SDMConvert.txt")));
			IBasicDataModule dataModule = new IBasicDataModule();
			FileInputStream in = new FileInputStream(fileName);
			dataModule.Read(in);
			dataModule.PrintInfo(out);
			in.close();
			out.close();
		} catch (Exception ex) {
			Logger.SetRow("Error", "sdm read error", ex, "SDMConverter", "Read");
			ex.printStackTrace(System.out);
		}
	}
	
	public static void usage() {
		
		PrintStream out = new PrintStream(System.out);
		out.print("사용법: SDMConverter {c} [2.5 sdm] [3.0 sdm]");
		
		out.println("옵션:");
		out.println("\t -c 2.5 이하 버전의 sdm 파일을 3.0 버전의 sdm 파일로 변환한다");
	}
	
	/**
	 * Cuts the name at the last occurrence of sdm and appends 3.0.sdm, so data.sdm becomes
	 * data.3.0.sdm. A name without sdm makes substring throw.
	 */
	public static String CreateName(String inname) {
		return inname.substring(0, inname.lastIndexOf("sdm")).concat("3.0").concat(".sdm");
	}
	
	public static void Convert(String inFileName) throws IOException {
		
		try {
			if (inFileName == null) {
				throw new IOException("input file is null");
			}

			// The output name is derived before the input is checked, so a name without sdm fails
			// here, and the exception is rethrown below as an IOException.
			String outFileName = CreateName(inFileName);
			
			if (!new File(inFileName).exists()) {
				throw new IOException("there is not such a file: " + inFileName);
			}
			
			if (new File(outFileName).exists()) {
				throw new IOException(outFileName + " already exists");				
			}
			
			BCDataModule bcModule = new BCDataModule();
			bcModule.read(inFileName);			
			IDataModule destModule = IDataModuleFactory.GetInstance(1);

			ConvertBC2I dtc = new ConvertBC2I(bcModule, destModule);
			dtc.Transe();

			Write(destModule, outFileName);
		} catch (Exception ex) {
			throw new IOException(ex.getMessage());
		}
	}
	
	public static void Convert(String inFileName, String outFileName) throws IOException {
		
			try {
			if (inFileName == null || outFileName == null) {
				throw new IOException("input file or output file is null");
			}
			
			if (!new File(inFileName).exists()) {
				throw new IOException("there is not such a file: " + inFileName);
			}
			
			if (new File(outFileName).exists()) {
				throw new IOException(outFileName + " already exists");				
			}
			
			BCDataModule bcModule = new BCDataModule();
			bcModule.read(inFileName);			
			IDataModule destModule = IDataModuleFactory.GetInstance(1);

			ConvertBC2I dtc = new ConvertBC2I(bcModule, destModule);
			dtc.Transe();

			Write(destModule, outFileName);
		} catch (Exception ex) {
			throw new IOException(ex.getMessage());
		}
	}
	
	/**
	 * Stream variant: it makes no existence checks and closes neither stream.
	 */
	public static void Convert(InputStream in, OutputStream out) throws IOException {
		
		try {
			if (in == null || out == null) {
				throw new IOException("input file or output file is null");
			}
			
			BCDataModule bcModule = new BCDataModule();
			bcModule.read(new OZDataInputStream(in));			
			IDataModule destModule = IDataModuleFactory.GetInstance(1);

			ConvertBC2I dtc = new ConvertBC2I(bcModule, destModule);
			dtc.Transe();

			destModule.Write(new OZDataOutputStream(out));
		} catch (Exception ex) {
			throw new IOException(ex.getMessage());
		}
	}
	
	/**
	 * args[0] holds the option and is not inspected. Two arguments convert args[1] to a derived
	 * name, and three use args[2] as the output name. Fewer than two print usage and exit with
	 * status 1, while more than three only print usage.
	 */
	public static void main(String args[]) {
		try {
			if (args.length < 2) {
				usage();
				System.exit(1);
			}
			if (args.length == 2) {
				Convert(args[1]);
			} else if (args.length == 3) {
				Convert(args[1], args[2]);
			} else {
				usage();
			}
		} catch (Exception ex) {
			ex.printStackTrace(System.out);
		}
	}
}
