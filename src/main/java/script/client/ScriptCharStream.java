/*
 * Reads characters from a Reader into a circular buffer and records a line and column for each
 * slot in parallel arrays. beginToken marks where a token starts. readChar replays backed-up
 * characters first; otherwise it reads new input through fillBuffer, which wraps to the array
 * start or grows the array depending on where the current token begins. getImage, getSuffix and
 * the line and column getters then read the token back, joining the array's tail and head when the
 * token wraps.
 */
package script.client;

/**
 * Character stream for the script parser that keeps the line and column
 * of every buffered character.
 */
public class ScriptCharStream
{
  /** Buffer index of the current character. */
  public int bufferPos = -1;

  int bufferSize;
  /**
   * Index up to which fillBuffer may read. After a wrap it is set to tokenBegin, so reads stop at
   * the token start.
   */
  int available;
  /**
   * Buffer index of the current token's first character. It is -1 while beginToken reads that
   * character.
   */
  int tokenBegin;
  protected int[] bufferLine;
  protected int[] bufferColumn;

  protected int column = 0;
  protected int line = 1;

  protected boolean prevCharIsCR = false;
  protected boolean prevCharIsLF = false;

  protected java.io.Reader reader;
  protected char[] buffer;
  /**
   * One past the last character read from the reader. readChar calls fillBuffer when bufferPos
   * reaches it.
   */
  protected int maxNextCharIndex = 0;
  /**
   * Number of characters stepped back by backup that readChar replays before reading new input.
   */
  protected int pendingBackup = 0;

  /**
   * Copies the current token to the front of arrays that are 2048 slots larger. With wrapAround,
   * the head segment before bufferPos is appended after the tail. For example, with bufferSize
   * 4096, tokenBegin 4000 and bufferPos 50, 96 then 50 characters are copied, and bufferPos
   * becomes 146 with tokenBegin 0.
   */
  protected void expandBuffer(boolean wrapAround) {
     char[] newBuf = new char[bufferSize + 2048];
     int[] newBufLine = new int[bufferSize + 2048];
     int[] newBufCol = new int[bufferSize + 2048];

     try {
        if (wrapAround) {
           System.arraycopy(buffer, tokenBegin, newBuf, 0, bufferSize - tokenBegin);
           System.arraycopy(buffer, 0, 
                            newBuf, bufferSize - tokenBegin, bufferPos);
           buffer = newBuf;

           System.arraycopy(bufferLine, tokenBegin, newBufLine, 0, 
                            bufferSize - tokenBegin);
           System.arraycopy(bufferLine, 0, 
                            newBufLine, bufferSize - tokenBegin, bufferPos);
           bufferLine = newBufLine;

           System.arraycopy(bufferColumn, tokenBegin, newBufCol, 0, 
                            bufferSize - tokenBegin);
           System.arraycopy(bufferColumn, 0, 
                            newBufCol, bufferSize - tokenBegin, bufferPos);
           bufferColumn = newBufCol;

           maxNextCharIndex = (bufferPos += (bufferSize - tokenBegin));
        } else {
           System.arraycopy(buffer, tokenBegin, newBuf, 0, bufferSize - tokenBegin);
           buffer = newBuf;

           System.arraycopy(bufferLine, tokenBegin, newBufLine, 0, 
                            bufferSize - tokenBegin);
           bufferLine = newBufLine;

           System.arraycopy(bufferColumn, tokenBegin, newBufCol, 0, 
                            bufferSize - tokenBegin);
           bufferColumn = newBufCol;

           maxNextCharIndex = (bufferPos -= tokenBegin);
        }
     } catch (Throwable t) {
        throw new Error(t.getMessage());
     }

     bufferSize += 2048;
     available = bufferSize;
     tokenBegin = 0;
  }

  /**
   * When the filled region is used up, this first picks where to read next: a wrap to index 0, an
   * extension of available, or a grown array. It then reads as many characters as fit before
   * available.
   */
  protected void fillBuffer() throws java.io.IOException {
    if (maxNextCharIndex == available)
    {
      if (available == bufferSize)
      {
        // The token starts far enough in, so reading restarts at index 0 and may fill the array up
        // to the token start.
        if (tokenBegin > 2048)
        {
           maxNextCharIndex = 0;
           bufferPos =  0;
           available = tokenBegin;
        }
        else if (tokenBegin < 0)
           maxNextCharIndex = bufferPos = 0;
        else
           expandBuffer(false);
      }
      else if (available > tokenBegin)
        available = bufferSize;
      else if ((tokenBegin - available) < 2048)
        expandBuffer(true);
      else
        available = tokenBegin;
    }

    int i;
    try {
       // End of input closes the reader and is reported to the caller as an IOException.
       if ((i = reader.read(buffer, maxNextCharIndex,
                            available - maxNextCharIndex)) == -1)
       {
          reader.close();
          throw new java.io.IOException();
       }
       else
            maxNextCharIndex += i;
       return;
    }  catch(java.io.IOException e) {
       // Undoes readChar's advance. backup(0) only wraps a negative position to the array end, and
       // tokenBegin is then set so the token getters have a valid index.
       --bufferPos;
       backup(0);
       if (tokenBegin == -1)
          tokenBegin = bufferPos;
       throw e;
    }
  }

  /**
   * Setting tokenBegin to -1 first tells fillBuffer that no earlier characters need keeping.
   */
  public char beginToken() throws java.io.IOException {
    tokenBegin = -1;
    char c = readChar();
    tokenBegin = bufferPos;

    return c;
  }

  protected void updateLineColumn(char c) {
    /* ascii tabSpace=8 */
    column++;

    if (prevCharIsLF)
    {
      prevCharIsLF = false;
      // A line break takes effect on the character after the LF, and that character gets column 1.
      line += (column = 1);
    }
    else if (prevCharIsCR)
    {
      prevCharIsCR = false;
      // A CR followed by LF counts as one line break, applied after the LF.
      if (c == '\n')
      {
        prevCharIsLF = true;
      }
      else
        line += (column = 1);
    }

    switch (c)
    {
      case '\r' : prevCharIsCR = true; break;
      case '\n' : prevCharIsLF = true; break;
      // Tabs advance to the next multiple of 8. For example, if the previous character was at
      // column 3, the tab is recorded at column 8.
      case '\t' : column--;
        column += (8 - (column & 07));
        break;
      default : break;
    }

    bufferLine[bufferPos] = line;
    bufferColumn[bufferPos] = column;
  }

  public char readChar() throws java.io.IOException {
    // Replayed characters already have a recorded line and column, so updateLineColumn is skipped.
    if (pendingBackup > 0)
    {
      pendingBackup--;
      if (++bufferPos == bufferSize)
        bufferPos = 0;

      return buffer[bufferPos];
    }

    if (++bufferPos >= maxNextCharIndex)
      fillBuffer();

    char c = buffer[bufferPos];

    updateLineColumn(c);
    return c;
  }

  public int getEndColumn()
  {
    return bufferColumn[bufferPos];
  }

  public int getEndLine()
  {
    return bufferLine[bufferPos];
  }

  public int getBeginColumn()
  {
    return bufferColumn[tokenBegin];
  }

  public int getBeginLine()
  {
    return bufferLine[tokenBegin];
  }

  public void backup(int amount)
  {
    pendingBackup += amount;
    // A negative position wraps to the array end, because the buffer is circular.
    if ((bufferPos -= amount) < 0)
       bufferPos += bufferSize;
  }

  public ScriptCharStream(java.io.Reader r, int startline,
                                        int startcolumn, int buffersize)
  {
    reader = r;
    line = startline;
    // Starts one column early because updateLineColumn increments the column before recording it.
    column = startcolumn - 1;

    available = bufferSize = buffersize;
    buffer = new char[buffersize];
    bufferLine = new int[buffersize];
    bufferColumn = new int[buffersize];
  }

  public ScriptCharStream(java.io.Reader r, int startline,
                                         int startcolumn)
  {
    this(r, startline, startcolumn, 4096);
  }

   public String getImage() {
      // When bufferPos is below tokenBegin, the token wraps, and its tail and head are joined.
      if (bufferPos >= tokenBegin)
         return new String(buffer, tokenBegin, bufferPos - tokenBegin + 1);
      else
         return new String(buffer, tokenBegin, bufferSize - tokenBegin) +
            new String(buffer, 0, bufferPos + 1);
   }

   public char[] getSuffix(int len) {
      char[] ret = new char[len];

      // Takes the last len characters ending at bufferPos. For example, with len 5 and bufferPos
      // 2, it copies 2 characters from the array end, then 3 from index 0.
      if ((bufferPos + 1) >= len)
         System.arraycopy(buffer, bufferPos - len + 1, ret, 0, len);
      else
      {
         System.arraycopy(buffer, bufferSize - (len - bufferPos - 1), ret, 0,
                                                     len - bufferPos - 1);
         System.arraycopy(buffer, 0, ret, len - bufferPos - 1, bufferPos + 1);
      }

      return ret;
   }

}
