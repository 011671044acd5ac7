/*
 * Base class that gives every root message extending it a requestId attribute.
 */
package in.gov.valberio.dm.xml;

import javax.xml.bind.annotation.XmlAttribute;

public class Corelational {

    private String requestId;

    /**
     * Protected, so only subclasses and classes in this package can construct it.
     */
    protected Corelational() {
    }

    @XmlAttribute(name = "requestId")
    public final String getRequestId() {
	return requestId;
    }

    public final void setRequestId(String reqId) {
	requestId = reqId;
    }
}
