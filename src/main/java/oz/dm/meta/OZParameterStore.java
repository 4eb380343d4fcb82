/*
 * A data store for parameter sets whose init and free do nothing. It only prints its name and info
 * for debugging and reports the OZPARAMSTORE class ID.
 */
package oz.dm.meta;

import java.io.PrintStream;

import oz.dm.OZBindException;

public final class OZParameterStore extends OZAbstractDataStore {

	public OZParameterStore() {
	}

	public void init() throws OZBindException {

	}

	public void free(){}

	/**
	 *  _debugWrite : deubg용 클라스 내용 시리얼라이즈
	 */
	public void _write(PrintStream out) {
		out.println("  <OZParameterStore [NAME:"+getName()+"]");
	}

	public void PrintInfo(PrintStream out) {
		out.println("<<OZParameterStore Info>>");
		super.PrintInfo(out);
		out.println("<</OZParameterStore Info>>");
		out.println();
	}

	public int getODI_ClassID() {
		return OZComponent.OZPARAMSTORE;
	}

}
