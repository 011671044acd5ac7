/*
 * Abstract request handler; each constructed subclass instance replaces the shared one that
 * getInst returns, which stays null until one is built.
 */
package in.gov.valberio.dm.proc;

public abstract class RequestHandler {

    private static RequestHandler theInst;

    public final static RequestHandler getInst() {
        return theInst;
    }

    protected RequestHandler() {
        theInst = this;
    }

    public abstract void execute(IHandlerContext hctx);

    public abstract void connectionClosed(String connId);
}
