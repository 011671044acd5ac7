/*
 * Supplies the shared state and reply path for request delegates that run on a pool. Each delegate
 * holds the handler context it was built with and sends its reply through writeResponse, which
 * turns a JAXB-bound object into bytes and hands them to that context. A failed send closes the
 * connection instead of throwing, so subclasses can call it as their last step.
 */
package in.gov.valberio.dm.handler;

import in.gov.valberio.dm.proc.IHandlerContext;

import java.io.ByteArrayOutputStream;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Marshaller;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base class for the delegates.
 */
public abstract class AbstractDelegate implements Runnable {
	/** logger instance */
	private static final Logger LOGGER = LoggerFactory.getLogger(AbstractDelegate.class);
	
	//-------------------------------------------------------------------------
	// PROPERTIES
	//-------------------------------------------------------------------------
	/** handler context */
	private final IHandlerContext hCtxt;
	
	//-------------------------------------------------------------------------
	// METHODS
	//-------------------------------------------------------------------------
	/**
	 * @see java.lang.Object#Object()
	 */
	protected AbstractDelegate(IHandlerContext ctxt) {
		hCtxt = ctxt;
	}

	/**
	 * @return IHandlerContext
	 */
	protected final IHandlerContext getHandlerContext() {
		return hCtxt;
	}
	
	/**
	 * Write xml response to pipe.
	 * 
	 * @param response the response
	 */
	protected final void writeResponse(Object response) {
		// do nothing if no context
		if (hCtxt == null) {
			// A delegate built without a context has no connection to answer, so the reply is
			// dropped silently.
			return;
		}
		try {
			ByteArrayOutputStream output = new ByteArrayOutputStream();
			Marshaller marshal = JAXBContext.newInstance(response.getClass()).createMarshaller();
			// Fragment mode leaves out the XML declaration, so only the root element is written.
			marshal.setProperty(Marshaller.JAXB_FRAGMENT, true);
			if (LOGGER.isDebugEnabled()) {
				ByteArrayOutputStream logBuf = new ByteArrayOutputStream();
				marshal.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
				marshal.marshal(response, logBuf);
				LOGGER.debug("=== Outgoing Response Start ===");
				LOGGER.debug("\n" + logBuf.toString());
				LOGGER.debug("=== Outgoing Response End ===");
			}
			// Formatting is switched back off because the debug branch may have turned it on, so
			// the bytes actually sent are unindented.
			marshal.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, false);
			marshal.marshal(response, output);
			output.flush();
			output.close();
			hCtxt.writeResponse(output.toByteArray());
			LOGGER.debug("response sent");
		} catch (Exception exep) {
			// something's gone wrong
			LOGGER.warn("write to socket failed", exep);
			// close the socket
			try {
				// Any failure in marshalling or writing ends here, including a null response. A
				// failure to close is only logged, so nothing escapes to the pool thread.
				hCtxt.closeConnection();
			} catch (Exception exep1) {
				LOGGER.warn("closing of socket failed", exep1);
			}
		}
	}
}
