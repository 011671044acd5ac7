package in.gov.valberio.dm;

import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.joran.JoranConfigurator;

import in.gov.valberio.dm.handler.DefaultRequestHandler;
import in.gov.valberio.dm.manage.DesktopNotification;
import in.gov.valberio.dm.net.SocketServer;

import java.io.File;

import org.apache.commons.configuration.CompositeConfiguration;
import org.apache.commons.configuration.PropertiesConfiguration;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Boot strapping class for Device Manager.
 */
public final class Main {
	/** logger instance */
	private static final Logger LOGGER = LoggerFactory.getLogger(Main.class);
	
	/**
	 * The main method.
	 * 
	 * @param args command line arguments
	 */
	public static void main(String[] args) {
		// visual VM display name
		System.setProperty("visualvm.display.name", "Device Manager");
		// Configure logback
		JoranConfigurator jconf = new JoranConfigurator();
		ClassLoader cldr = Main.class.getClassLoader();
		// The class loader resolves the logback file from the classpath, not from the working
		// directory.
		try {
			LoggerContext logCtxt = (LoggerContext)LoggerFactory.getILoggerFactory();
			jconf.setContext(logCtxt);
			// Reset drops any default appenders so only the loaded file configures logging.
			logCtxt.reset();
			jconf.doConfigure(cldr.getResource("res/dm/config/logback.dm.xml"));
		} catch (Exception exep) {
			// A logging setup failure is reported on stderr and startup continues.
			exep.printStackTrace();
		}
		
		LOGGER.info("starting UID device manager");
		// initialize the desktop notifications
		DesktopNotification.getInst();
		// read configuration and startup
		CompositeConfiguration svcConfig = new CompositeConfiguration();
		// .svc.properties
		File propConfFile = new File("conf/dm.svc.properties");
		try {
			PropertiesConfiguration pconf = new PropertiesConfiguration(propConfFile);
			svcConfig.addConfiguration(pconf);
		} catch (Exception exep) {
			// A missing or unreadable properties file leaves the composite empty, so every lookup
			// falls back to its coded default.
			exep.printStackTrace();
		}
				
		// initialize the handler, start the server
		new DefaultRequestHandler(10);
		final SocketServer sockSrv = new SocketServer(svcConfig);
		sockSrv.start();
		// shutdown hook
		Runnable shutdown = new Runnable() {
			@Override public void run() {
				// Runs on JVM exit, including Ctrl-C, so the server is stopped before the process
				// ends.
				sockSrv.stop();
			}
		};
		// register the hook
		Runtime.getRuntime().addShutdownHook(new Thread(shutdown));
	}
	
	/**
	 * Instantiates a new main.
	 */
	private Main() {}
}
