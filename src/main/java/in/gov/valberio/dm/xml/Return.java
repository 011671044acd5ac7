/*
 * Outcome of a request as value and failureReason attributes, both free strings that nothing here
 * checks against the code interfaces; each is left out when null.
 */
package in.gov.valberio.dm.xml;

import javax.xml.bind.annotation.XmlAttribute;

public class Return {

    private String value;
    private String failureReason;

    @XmlAttribute(name = "value")
    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @XmlAttribute(name = "failureReason")
    public String getFailureReason() {
	return failureReason;
    }

    public void setFailureReason(String failureReason) {
	this.failureReason = failureReason;
    }
    
}
