/*
 * Parses a stream of XML messages with Digester and hands each message to listeners as soon as its
 * element closes, not only when the stream ends. Callers register rules through the overridden add
 * methods, name the boundary tags and add listeners, then call parse. Parse puts an opening root
 * element in front of the input, so messages sent back to back become children of one root. The
 * captured input is logged at each boundary and again when parsing ends, but only when debug
 * logging is on.
 */
package in.gov.valberio.dm.proc;

import in.gov.valberio.dm.manage.DebugInputStream;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.digester.Digester;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.SAXException;

public class XmlInputReader extends Digester {

    private static final Logger LOGGER = LoggerFactory.getLogger(XmlInputReader.class);

    /**
     * Qualified names of the elements whose end marks one complete message.
     */
    private final List<String> boundaryList = new ArrayList<>();
    private DebugInputStream debugIn;
    private final List<IXmlInputListener> listeners = new ArrayList<>();

    public void addBoundaryTag(String tag) {
	boundaryList.add(tag);
    }

    /**
     * Skips a listener that is already present by equals, so each one is notified once per
     * boundary.
     */
    public void addListener(IXmlInputListener xil) {
	if (listeners.contains(xil)) {
	    return;
	}
	listeners.add(xil);
    }

    public void removeListener(IXmlInputListener xil) {
	listeners.remove(xil);
    }

    /**
     * The root/ prefix keeps caller patterns relative: a pattern Foo registered here matches a Foo
     * element directly under the synthetic root.
     */
    @Override
    public void addObjectCreate(String pattern, Class cls) {
	super.addObjectCreate("root/" + pattern, cls);
    }

    @Override
    public void addSetProperties(String pattern) {
	super.addSetProperties("root/" + pattern);
    }

    @Override
    public void addSetNext(String pattern, String methodName) {
	super.addSetNext("root/" + pattern, methodName);
    }

    @Override
    public Object parse(InputStream input) throws IOException, SAXException {
	// The opening root tag is read first, then the caller's stream, so the root/ patterns line up
	// with the real elements.
	ByteArrayInputStream ris = new ByteArrayInputStream("<root>".getBytes());
	SequenceInputStream sis = new SequenceInputStream(ris, input);
	debugIn = new DebugInputStream(sis);
	// The finally logs whatever input is still captured, even when parsing throws.
	try {
	    return super.parse(debugIn);
	} finally {
	    logRequest();
	}
    }

    @Override
    public void endElement(String namespaceURI, String localName, String name) throws SAXException {
	// Matches on the qualified name, so a prefixed tag must be registered with its prefix.
	if (!boundaryList.contains(name)) {
	    super.endElement(namespaceURI, localName, name);
	    return;
	}
	logRequest();
	// Listeners run before the superclass end handling, so if a create rule matched the boundary
	// element, its object is still on top of the stack here.
	Object top = peek();
	for (int cntr = 0; cntr < listeners.size(); cntr++) {
	    // A failing listener is logged and skipped, so the remaining listeners still receive the
	    // object and parsing goes on.
	    try {
		listeners.get(cntr).onDocumentReceived(top);
	    } catch (Exception exep) {
		LOGGER.error("while firing document received event", exep);
	    }
	}
	// Normal end-rule processing for the boundary element runs only after every listener has been
	// called.
	super.endElement(namespaceURI, localName, name);
    }

    private void logRequest() {
	if (LOGGER.isDebugEnabled() && (debugIn != null)) {
	    LOGGER.debug("");
	    LOGGER.debug("=== Incoming Request Start ===");
	    LOGGER.debug(debugIn.debugAndClear());
	    LOGGER.debug("=== Incoming Request End ===");
	    LOGGER.debug("");
	}
    }
}
