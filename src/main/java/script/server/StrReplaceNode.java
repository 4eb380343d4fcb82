package script.server;

public class StrReplaceNode extends ScriptNode
{
    public StrReplaceNode(ScriptParser p, int id)
    {
        super(p, id);
    }


    /**
     * Runs the three arguments in order, so they are popped in reverse: a3 is the replacement, a2
     * the search text, a1 the source.
     */
    public void execute() throws ScriptExecutionException
    {
        ScriptNodeContract n0 = getChild(0);
        n0.execute();

        ScriptNodeContract n1 = getChild(1);
        n1.execute();

        ScriptNodeContract n2 = getChild(2);
        n2.execute();

        Object a3 = parser.stack.pop();
        Object a2 = parser.stack.pop();
        Object a1 = parser.stack.pop();

        if ((a1 instanceof String) && (a2 instanceof String) && (a3 instanceof String))
        {
            String s1 = (String) a1;
            String s2 = (String) a2;
            String s3 = (String) a3;

            parser.stack.push(replaceAll(s1, s2, s3));
        }
        else
        {
            // Error code 2 means a non-string argument; all three values go into the exception.
            throw new ScriptExecutionException(
                line,
                column,
                ScriptExecutionException.ERROR_KIND_RUNTIME,
                parser.scriptName + ":strreplace: arquments type must be string: ",
                a1,
                a2,
                a3);
        }

    }


    /**
     *  finds head in src, starting at pos
     *
     * @param  src   base array
     * @param  head  searched array
     * @param  pos   pos offset
     * @return       int pos, -1: not found
     */

    static int indexOfChars(char[] src, char[] head, int pos)
    {
        int i, j;

        // The loop never runs when head is longer than the rest of src, so the result is -1. An
        // empty head matches at pos.
        for (i = pos; i <= src.length - head.length; i++)
        {
            for (j = 0; j < head.length; j++)
            {
                if (src[i + j] != head[j])
                {
                    break;
                }
            }
            if (j == head.length)
            {
                return i;
            }
        }
        return -1;
    }


    /**
     *  replaces every occurrence of old in org with tag
     *
     * @param  org  source text
     * @param  old  text to replace
     * @param  tag  replacement text
     * @return      replaced text
     */
    public static String replaceAll(String org, String old, String tag)
    {
        // 置換元文字列長が０だった場合
        if (old.length() == 0)
        {
            // 戻す
            return org;
        }

        // 置換対象文字列を取得
        char[] src = org.toCharArray();

        int i, j;
        int b;
        StringBuffer dst = new StringBuffer();

        // 置換パターン生成
        char[] rpl = old.toCharArray();

        // Matches do not overlap and the search restarts after each replacement, e.g. "aaa" with
        // "aa" becomes "Xa".
        for (i = 0; (j = indexOfChars(src, rpl, i)) >= 0; i = j + rpl.length)
        {
            // 置換処理
            dst.append(new String(src, i, j - i));
            dst.append(tag);
        }
        if (j < 0)
        {
            j = 0;
            b = 0;
        }

        dst.append(new String(src, i, src.length - i));
        return new String(dst.toString());
    }
}
