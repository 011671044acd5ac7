/*
 * Callback that receives each object built when a boundary element of the XML input ends.
 */
package in.gov.valberio.dm.proc;

public interface IXmlInputListener {
    void onDocumentReceived(Object input);
}
