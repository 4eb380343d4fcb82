/*
 * Output stream that discards every byte written to it.
 */
package oz.util;

import java.io.OutputStream;

public final class NullOutputStream extends OutputStream
{

	public void write(int b)
	{
	}

	public void write(byte b[], int off, int len)
	{
	}

	public void write(byte b[])
	{
	}
}
