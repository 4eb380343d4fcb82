/*
 * Reads characters from a Reader into a circular buffer and records, for each buffered character,
 * the line and column where it appeared. This lets a tokenizer mark where a token starts, read
 * ahead, step back and copy out the token text. BeginToken marks the start, readChar advances, and
 * backup rewinds so that readChar replays already-read characters without counting their positions
 * again. getImage and getSuffix copy text out of the buffer. FillBuff refills from the Reader,
 * wrapping to the array start when the current token allows it and otherwise calling ExpandBuff,
 * which grows all three arrays by 2048.
 */
package script.server;

public class ScriptCharStream
{
  /**
   * Index of the last character read; it starts at -1 so that the first readChar lands on 0.
   */
  public int bufpos = -1;
  int bufsize;
  int available;
  /**
   * Start of the current token. It is -1 while BeginToken reads, which tells FillBuff that no text
   * needs keeping.
   */
  int tokenBegin;
  protected int bufline[];
  protected int bufcolumn[];

  protected int column = 0;
  protected int line = 1;

  protected boolean prevCharIsCR = false;
  protected boolean prevCharIsLF = false;

  protected java.io.Reader inputStream;

  protected char[] buffer;
  /**
   * One past the last buffered character; reading at or beyond it needs a refill.
   */
  protected int maxNextCharInd = 0;
  /**
   * Count of backed-up characters that readChar will replay before reading new input.
   */
  protected int inBuf = 0;

  protected void ExpandBuff(boolean wrapAround)
  {
    char[] newbuffer = new char[bufsize + 2048];

    int newbufline[] = new int[bufsize + 2048];
    int newbufcolumn[] = new int[bufsize + 2048];

    try
    {
      if (wrapAround)
      {
        // A token that wraps is unrolled: its tail from tokenBegin to the array end is copied
        // first, then the head up to bufpos. For example, size 4096, tokenBegin 4000 and bufpos 50
        // copy 96 and then 50 characters, leaving bufpos at 146.
        System.arraycopy(buffer, tokenBegin, newbuffer, 0, bufsize - tokenBegin);
        System.arraycopy(buffer, 0, newbuffer,
                         bufsize - tokenBegin, bufpos);
        buffer = newbuffer;

        System.arraycopy(bufline, tokenBegin, newbufline, 0, bufsize - tokenBegin);
        System.arraycopy(bufline, 0, newbufline, bufsize - tokenBegin, bufpos);
        bufline = newbufline;

        System.arraycopy(bufcolumn, tokenBegin, newbufcolumn, 0, bufsize - tokenBegin);
        System.arraycopy(bufcolumn, 0, newbufcolumn, bufsize - tokenBegin, bufpos);
        bufcolumn = newbufcolumn;

        maxNextCharInd = (bufpos += (bufsize - tokenBegin));
      }
      else
      {
        System.arraycopy(buffer, tokenBegin, newbuffer, 0, bufsize - tokenBegin);
        buffer = newbuffer;

        System.arraycopy(bufline, tokenBegin, newbufline, 0, bufsize - tokenBegin);
        bufline = newbufline;

        System.arraycopy(bufcolumn, tokenBegin, newbufcolumn, 0, bufsize - tokenBegin);
        bufcolumn = newbufcolumn;

        maxNextCharInd = (bufpos -= tokenBegin);
      }
    }
    catch (Throwable t)
    {
      throw new Error(t.getMessage());
    }

    bufsize += 2048;
    available = bufsize;
    tokenBegin = 0;
  }

  protected void FillBuff() throws java.io.IOException
  {
    // This runs only when the read limit is reached. A limit below the array end means the buffer
    // has wrapped; the limit then moves to the array end or to tokenBegin, or the buffer grows if
    // fewer than 2048 slots remain before the token.
    if (maxNextCharInd == available)
    {
      if (available == bufsize)
      {
        // At the array end, reading wraps to index 0 when more than 2048 slots precede the token,
        // and stops at tokenBegin so the token is kept. With no token in progress it wraps freely;
        // otherwise the arrays grow.
        if (tokenBegin > 2048)
        {
          maxNextCharInd = bufpos = 0;
          available = tokenBegin;
        }
        else if (tokenBegin < 0)
          maxNextCharInd = bufpos = 0;
        else
          ExpandBuff(false);
      }
      else if (available > tokenBegin)
        available = bufsize;
      else if ((tokenBegin - available) < 2048)
        ExpandBuff(true);
      else
        available = tokenBegin;
    }

    int i;

    try
    {
      // End of input closes the Reader and is reported as an IOException.
      if ((i = inputStream.read(buffer, maxNextCharInd, available - maxNextCharInd)) == -1)
      {
        inputStream.close();
        throw new java.io.IOException();
      }
      else
        maxNextCharInd += i;

      return;
    }
    catch (java.io.IOException e)
    {
      // On failure the position is stepped back so the same index is tried again on the next read;
      // backup(0) wraps it to the array end if it dropped below 0.
      --bufpos;
      backup(0);

      if (tokenBegin == -1)
        tokenBegin = bufpos;

      throw e;
    }
  }

  public char BeginToken() throws java.io.IOException
  {
    tokenBegin = -1;
    char c = readChar();
    tokenBegin = bufpos;

    return c;
  }

  protected void UpdateLineColumn(char c)
  {
    column++;

    // A line break takes effect on the following character. After LF, or after a CR not followed
    // by LF, the next character starts a new line at column 1, so a CRLF pair counts once.
    if (prevCharIsLF)
    {
      prevCharIsLF = false;
      column = 1;
      line += 1;
    }
    else if (prevCharIsCR)
    {
      prevCharIsCR = false;
      if (c == '\n')
      {
        prevCharIsLF = true;
      }
      else
      {
        column = 1;
        line += 1;
      }
    }

    switch (c)
    {
      case '\r' :
        prevCharIsCR = true;
        break;
      case '\n' :
        prevCharIsLF = true;
        break;
      // A tab jumps to the next multiple of 8 above the previous column: a tab after column 3 is
      // recorded at 8, so the next character lands at 9.
      case '\t' :
        column--;
        column += (8 - (column & 07));
        break;
      default :
        break;
    }

    bufline[bufpos] = line;
    bufcolumn[bufpos] = column;
  }

  public char readChar() throws java.io.IOException
  {
    // Replayed characters already have their positions stored, so line and column are not updated
    // again.
    if (inBuf > 0)
    {
      --inBuf;
      if (++bufpos == bufsize)
        bufpos = 0;

      return buffer[bufpos];
    }

    if (++bufpos >= maxNextCharInd)
      FillBuff();

    char c = buffer[bufpos];

    UpdateLineColumn(c);
    return (c);
  }

  public int getColumn()
  {
    return bufcolumn[bufpos];
  }

  public int getLine()
  {
    return bufline[bufpos];
  }

  public int getEndColumn()
  {
    // Gives the column stored at tokenBegin, which is the token's first character.
    return bufcolumn[tokenBegin];
  }

  public int getEndLine()
  {
    return bufline[tokenBegin];
  }

  public void backup(int amount)
  {
    inBuf += amount;
    // Steps back with wrap-around, e.g. bufpos 1 and amount 3 in a 4096 buffer gives 4094.
    if ((bufpos -= amount) < 0)
      bufpos += bufsize;
  }


  public ScriptCharStream(java.io.Reader dstream,
                          int startline,
                          int startcolumn,
                          int buffersize)
  {
    inputStream = dstream;
    line = startline;
    // Set one below the start column because UpdateLineColumn increments before storing, so the
    // first character gets startcolumn.
    column = startcolumn - 1;

    available = bufsize = buffersize;
    buffer = new char[buffersize];
    bufline = new int[buffersize];
    bufcolumn = new int[buffersize];
  }

  public ScriptCharStream(java.io.Reader dstream,
                          int startline,
                          int startcolumn)
  {
    this(dstream, startline, startcolumn, 4096);
  }

  public String getImage()
  {
    // A wrapped token is joined from the array end and the array start, e.g. tokenBegin 4090,
    // bufpos 3 and size 4096 give 6 + 4 characters.
    if (bufpos >= tokenBegin)
      return new String(buffer, tokenBegin, bufpos - tokenBegin + 1);
    else
      return new String(buffer, tokenBegin, bufsize - tokenBegin) +
                        new String(buffer, 0, bufpos + 1);
  }

  public char[] getSuffix(int len)
  {
    char[] ret = new char[len];

    // Returns the last len characters ending at bufpos, taking the part before index 0 from the
    // array end; len must not exceed bufsize.
    if ((bufpos + 1) >= len)
      System.arraycopy(buffer, bufpos - len + 1, ret, 0, len);
    else
    {
      System.arraycopy(buffer, bufsize - (len - bufpos - 1), ret, 0,
                       len - bufpos - 1);
      System.arraycopy(buffer, 0, ret, len - bufpos - 1, bufpos + 1);
    }

    return ret;
  }
}
