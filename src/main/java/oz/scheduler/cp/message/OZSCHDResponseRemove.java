package oz.scheduler.cp.message;

import oz.scheduler.cp.IMessageConst;

/**
 * Answer to an OZSCHDRequestRemove; it carries only the header, so reading it tells the client that
 * the server has finished.
 */
public class OZSCHDResponseRemove extends OZSCHDResponseAbstract implements IMessageConst
{
    public OZSCHDResponseRemove()
    {
        // No fields of its own: only the inherited header goes over the stream.
        setClassName("oz.scheduler.cp.message.OZSCHDResponseRemove");
    }
}
