/*
 * Runs the device manager end to end over loopback sockets: each test drives a SocketServer
 * through Client objects that write XML requests and wait until expected fragments appear in what
 * they have read. One shared server, started before all tests, serves most of them; tests that
 * need other settings (port range, heartbeat, pool size) start and stop a server of their own.
 * Helpers build the request XML and connect named VDMs and apps, with each VDM registering its
 * devices by Arrival events. Names, request ids and URIs carry the test's number, so a fragment
 * awaited in one test does not match the replies of another.
 */
package in.gov.valberio.dm;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import in.gov.valberio.dm.handler.DefaultRequestHandler;
import in.gov.valberio.dm.handler.VDMEntity;
import in.gov.valberio.dm.net.SocketServer;

import java.io.File;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Arrays;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.apache.commons.configuration.BaseConfiguration;
import org.apache.commons.configuration.CompositeConfiguration;
import org.apache.commons.configuration.Configuration;
import org.apache.commons.configuration.PropertiesConfiguration;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The device manager, spoken to over a real loopback socket as VDMs and client apps do.
 */
public class DeviceManagerTest
{
	/**
	 * Every server binds, and every client connects, on this address.
	 */
	private static final InetAddress LOOPBACK = InetAddress.getLoopbackAddress();
	/**
	 * Replies are checked by substring, so these must match the server's output exactly, attribute
	 * order included.
	 */
	private static final String SUCCESS = "<Return failureReason=\"Success\" value=\"Success\"/>";
	private static final String FAILURE = "<Return failureReason=\"InternalError_Unknown\" value=\"Failure\"/>";
	
	/**
	 * Port of the shared server, set before any test runs and used by the helpers that take no
	 * port.
	 */
	private static int port;
	private static SocketServer server;
	
	@BeforeAll
	static void startServer() throws Exception
	{
		// The handler is built before any server starts and the object is not kept.
		new DefaultRequestHandler(10);
		// freePort closes its probe socket before returning, so the port is free at that moment
		// but is not reserved.
		port = freePort();
		server = startServer(port);
	}
	
	@AfterAll
	static void stopServer()
	{
		server.stop();
	}
	
	@Test
	void startBindsFirstFreePortUpToMax() throws Exception
	{
		ServerSocket taken = new ServerSocket(0, 1, LOOPBACK);
		// Keeps an ephemeral port held while its successor is free; for example, if taken holds
		// 50000 and 50001 binds, the loop ends.
		while (!isFree(taken.getLocalPort() + 1))
		{
			taken.close();
			taken = new ServerSocket(0, 1, LOOPBACK);
		}
		int max = taken.getLocalPort() + 1;
		// The range is taken..taken+1, and taken is still held, so the server can only bind max.
		SocketServer other = startServer(taken.getLocalPort(), "bind.port.max", max);
		// Listing taken as a resource keeps the lower port occupied until the client has finished,
		// then closes it.
		try (ServerSocket held = taken; Client vdm = new Client(max))
		{
			vdm.send(event("s1", vdm("vdm-start")));
			// A ConnectResponse on max proves the server moved past the held port.
			vdm.await("requestId=\"s1\"><ConnectResponse");
		}
		finally
		{
			other.stop();
		}
	}
	
	@Test
	void vdmConnectAnswersWithSettingsAndReplacesSameName() throws Exception
	{
		// Expected values come from the same file startServer layers under its own settings, and
		// none of these keys is overridden there.
		Configuration file = new PropertiesConfiguration(new File("conf/dm.svc.properties"));
		try (Client first = vdmWith("vdm-2", "dev://2/a"); Client second = new Client(port))
		{
			// The entity registered by first is captured before second connects under the same
			// name.
			VDMEntity replaced = VDMEntity.get("vdm-2");
			second.send(event("r1", vdm("vdm-2")));
			second.await("requestId=\"r1\"><ConnectResponse", SUCCESS
					, "apiVersion=\"" + file.getString("dm.api.version") + "\""
					, "dmName=\"" + file.getString("dm.name") + "\""
					, "vendor=\"" + file.getString("dm.vendor") + "\""
					, "dmVersion=\"" + file.getString("dm.version") + "\""
					, "heartBeat=\"" + file.getString("heartbeat") + "\"");
			second.send("<ClientCommandRequest requestId=\"c2\"/>");
			// The running-devices list no longer holds first's device, so the new connection
			// replaced the old entity along with its devices.
			assertFalse(second.await("<ClientCommandResponse requestId=\"c2\">").contains("dev://2/a"));
			// a timeout of the replaced entity that had already begun leaves the new one registered
			replaced.remove();
			// A successful ping after the old entity's remove shows vdm-2 still maps to second.
			second.send(event("k2", "<Ping vdmName=\"vdm-2\"/>"));
			second.await("requestId=\"k2\">" + SUCCESS);
		}
	}
	
	@Test
	void appConnectReceivesKnownDevices() throws Exception
	{
		try (Client vdm = vdmWith("vdm-3", "dev://3/a"); Client app = appNamed("app-3"))
		{
			// The device registered before the app connected is pushed to the app after its
			// connect reply.
			app.await(SUCCESS, "<Arrival deviceURI=\"dev://3/a\"");
		}
	}
	
	@Test
	void arrivalIsSentOnWholeAndUnknownVdmFails() throws Exception
	{
		// The app connects first so it is registered to receive forwarded arrivals.
		try (Client app = appNamed("app-4"); Client vdm = vdmWith("vdm-4"))
		{
			// An arrival naming a VDM that never connected is refused.
			vdm.send(event("u4", arrival("nobody-4", "dev://4/unknown")));
			vdm.await("requestId=\"u4\">" + FAILURE);
			vdm.send(event("a4", "<Arrival vdmName=\"vdm-4\" deviceURI=\"dev://4/a\" modality=\"Finger\" deviceMake=\"M\">"
					+ "<Capabilities detection=\"true\" video=\"true\"><VideoFormats><VideoFormat videoFormatId=\"1\">"
					+ "<FrameType biometricPosition=\"Left\" size=\"640x480\"/></VideoFormat></VideoFormats>"
					+ "<SampleFormats><SampleFormat formatId=\"2\" views=\"1\"/></SampleFormats></Capabilities></Arrival>"));
			vdm.await("requestId=\"a4\">" + SUCCESS);
			// The forwarded Arrival lists its attributes in this order, not in the order sent;
			// each nested element is checked as a separate fragment.
			String seen = app.await("deviceMake=\"M\" deviceURI=\"dev://4/a\" modality=\"Finger\" vdmName=\"vdm-4\""
					, "detection=\"true\"", "video=\"true\"", "<VideoFormat videoFormatId=\"1\">"
					, "<FrameType biometricPosition=\"Left\" size=\"640x480\"/>"
					, "<SampleFormat formatId=\"2\" views=\"1\"/>");
			// seen holds everything the app has read, so this checks that the refused arrival was
			// never forwarded.
			assertFalse(seen.contains("dev://4/unknown"));
		}
	}
	
	@Test
	void removalIsSentOnAndUnknownUriFails() throws Exception
	{
		try (Client app = appNamed("app-5"); Client vdm = vdmWith("vdm-5", "dev://5/a"))
		{
			vdm.send(event("x5", "<Removal deviceURI=\"dev://5/zz\"/>"));
			vdm.await("requestId=\"x5\">" + FAILURE);
			vdm.send(event("d5", "<Removal deviceURI=\"dev://5/a\"/>"));
			vdm.await("requestId=\"d5\">" + SUCCESS);
			// Only the removal of the known device reaches the app.
			assertFalse(app.await("<Removal deviceURI=\"dev://5/a\"/>").contains("dev://5/zz"));
		}
	}
	
	@Test
	void silentVdmIsDroppedWithOneRemovalPerDevice() throws Exception
	{
		int beatPort = freePort();
		// This server alone gets heartbeat 1, so a silent VDM expires within the test's waits.
		SocketServer beatServer = startServer(beatPort, "heartbeat", 1);
		try (Client app = appNamed("app-6"); Client vdm = vdmWith(beatPort, "vdm-6", "dev://6/b", "dev://6/c"))
		{
			// Two requests go in one write, so the server must split them; the ping under an
			// unknown name fails.
			vdm.send(event("k6", "<Ping vdmName=\"vdm-6\"/>") + event("n6", "<Ping vdmName=\"nobody-6\"/>"));
			vdm.await("requestId=\"k6\">" + SUCCESS, "requestId=\"n6\">" + FAILURE);
			// Once the pings stop, the app is sent a removal for each of the VDM's devices.
			app.await("<Removal deviceURI=\"dev://6/b\"/>", "<Removal deviceURI=\"dev://6/c\"/>");
			vdm.send(event("g6", "<Ping vdmName=\"vdm-6\"/>"));
			// A later ping fails because vdm-6 has been dropped.
			vdm.await("requestId=\"g6\">" + FAILURE);
		}
		finally
		{
			beatServer.stop();
		}
	}
	
	@Test
	void runningDevicesListsEveryDevice() throws Exception
	{
		// The app sends no Connect; the command request is answered on a bare connection.
		try (Client vdm = vdmWith("vdm-7", "dev://7/a", "dev://7/b"); Client app = new Client(port))
		{
			app.send("<ClientCommandRequest requestId=\"c1\"/>");
			app.await("<ClientCommandResponse requestId=\"c1\">" + SUCCESS + "<RunningDevicesInfo>"
					, "deviceURI=\"dev://7/a\"", "deviceURI=\"dev://7/b\"");
		}
	}
	
	@Test
	void closedSocketsDropVdmDevicesAndApp() throws Exception
	{
		try (Client app = appNamed("app-8"); Client probe = new Client(port))
		{
			// The VDM connects, registers two devices and closes its socket at once.
			vdmWith("vdm-8", "dev://8/b", "dev://8/c").close();
			app.await("<Removal deviceURI=\"dev://8/b\"/>", "<Removal deviceURI=\"dev://8/c\"/>");
			app.close();
			// the app is gone once its ping is refused
			long end = System.nanoTime() + 10_000_000_000L;
			// Each round pings with a fresh id (q0, q1, ...) and awaits that id's reply; because
			// seen keeps all replies, the check looks for the id followed by FAILURE, so a q0
			// success never satisfies a later round.
			for (int n = 0; ; n++)
			{
				probe.send(event("q" + n, "<Ping vdmName=\"app-8\"/>"));
				if (probe.await("requestId=\"q" + n + "\">").contains("requestId=\"q" + n + "\">" + FAILURE))
					break;
				// Fails the test once ten seconds pass without a refused ping.
				assertTrue(System.nanoTime() < end, "app-8 still registered");
			}
		}
	}
	
	@Test
	void poolFiguresAreReadOverJmx() throws Exception
	{
		int monitoredPort = freePort();
		// connections.max 3 is expected to show as both the maximum and the core pool size.
		SocketServer monitored = startServer(monitoredPort, "connections.max", 3);
		try (Client client = new Client(monitoredPort))
		{
			client.send(event("j1", "<Ping vdmName=\"nobody-10\"/>"));
			// Waiting for the reply ensures a worker has taken this connection before the pool is
			// read.
			client.await("requestId=\"j1\">");
			MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
			// ThreadPoolExecutorMonitor.manage registers under this name and unregisters any
			// earlier bean first, so the figures are those of the pool registered last.
			ObjectName name = new ObjectName("in.gov.valberio.dm:type=ThreadPoolExecutorMonitor");
			assertEquals(3, mbs.getAttribute(name, "MaximumPoolSize"));
			assertEquals(3, mbs.getAttribute(name, "CorePoolSize"));
			// The open client connection is expected to occupy exactly one worker, with nothing
			// queued.
			assertEquals(1, mbs.getAttribute(name, "ActiveCount"));
			assertEquals(0, mbs.getAttribute(name, "QueueSize"));
		}
		finally
		{
			monitored.stop();
		}
	}
	
	/**
	 * Settings are key-value pairs, e.g. ("heartbeat", 1); own is added first, so its values
	 * override conf/dm.svc.properties.
	 */
	private static SocketServer startServer(int bindPort, Object... settings) throws Exception
	{
		BaseConfiguration own = new BaseConfiguration();
		own.setProperty("bind.port.min", bindPort);
		// Min and max are both bindPort, so the server has a single port to bind unless a setting
		// overrides this.
		own.setProperty("bind.port.max", bindPort);
		own.setProperty("startup.delay", 1);
		for (int i = 0; i < settings.length; i += 2)
			own.setProperty((String) settings[i], settings[i + 1]);
		CompositeConfiguration config = new CompositeConfiguration();
		config.addConfiguration(own);
		config.addConfiguration(new PropertiesConfiguration(new File("conf/dm.svc.properties")));
		SocketServer srv = new SocketServer(config);
		srv.start();
		return srv;
	}
	
	private static int freePort() throws IOException
	{
		try (ServerSocket sock = new ServerSocket(0, 1, LOOPBACK))
		{
			return sock.getLocalPort();
		}
	}
	
	private static boolean isFree(int candidate)
	{
		// Binding succeeds only if the port is free; the socket is closed again at once.
		try (ServerSocket sock = new ServerSocket(candidate, 1, LOOPBACK))
		{
			return true;
		}
		catch (IOException exep)
		{
			return false;
		}
	}
	
	private static String event(String id, String body)
	{
		// The id lets each reply be matched to its request.
		return "<DeviceManagerEventRequest requestId=\"" + id + "\">" + body + "</DeviceManagerEventRequest>";
	}
	
	private static String vdm(String name)
	{
		return "<Connect><VDM vendor=\"V\" vdmName=\"" + name + "\" vdmVersion=\"1\"/></Connect>";
	}
	
	private static String app(String name)
	{
		return "<Connect><APP vendor=\"\" appName=\"" + name + "\" appVersion=\"\"/></Connect>";
	}
	
	private static String arrival(String vdmName, String uri)
	{
		return "<Arrival vdmName=\"" + vdmName + "\" deviceURI=\"" + uri + "\"/>";
	}
	
	private static Client appNamed(String name) throws IOException
	{
		Client app = new Client(port);
		// The app's name doubles as the request id, and the connect reply is awaited so the app is
		// registered before the caller continues.
		app.send(event(name, app(name)));
		app.await("requestId=\"" + name + "\"><ConnectResponse");
		return app;
	}
	
	private static Client vdmWith(String name, String... uris) throws IOException
	{
		return vdmWith(port, name, uris);
	}
	
	private static Client vdmWith(int vdmPort, String name, String... uris) throws IOException
	{
		Client vdm = new Client(vdmPort);
		vdm.send(event(name, vdm(name)));
		vdm.await("requestId=\"" + name + "\"><ConnectResponse");
		for (String uri : uris)
		{
			// Each URI serves as its arrival's request id, and its Success is awaited before the
			// next is sent.
			vdm.send(event(uri, arrival(name, uri)));
			vdm.await("requestId=\"" + uri + "\">" + SUCCESS);
		}
		return vdm;
	}
	
	/** A VDM or client app on a loopback socket, keeping all it has read. */
	private static final class Client implements AutoCloseable
	{
		private final Socket sock;
		/**
		 * Everything ever read accumulates here, so fragments seen by an earlier await still count
		 * toward later ones.
		 */
		private final StringBuilder seen = new StringBuilder();
		
		Client(int serverPort) throws IOException
		{
			// the server binds after its startup delay, so connecting is retried for a while
			long end = System.nanoTime() + 10_000_000_000L;
			Socket connected = null;
			// Retries every 100 ms for up to ten seconds, then rethrows the last connect failure.
			while (connected == null)
			{
				try { connected = new Socket(LOOPBACK, serverPort); }
				catch (IOException exep)
				{
					if (System.nanoTime() > end)
						throw exep;
					try { Thread.sleep(100); }
					catch (InterruptedException ie) { throw new IOException(ie); }
				}
			}
			sock = connected;
			// The short read timeout lets await wake regularly to check its deadline.
			sock.setSoTimeout(200);
		}
		
		void send(String xml) throws IOException
		{
			// The XML is written raw, with no delimiter between messages.
			sock.getOutputStream().write(xml.getBytes(UTF_8));
			sock.getOutputStream().flush();
		}
		
		/** Reads until all parts have been seen, failing after 10 seconds; returns all read. */
		String await(String... parts) throws IOException
		{
			long end = System.nanoTime() + 10_000_000_000L;
			byte[] buf = new byte[8192];
			// All fragments are checked against the whole history; an empty parts array returns at
			// once.
			while (!Arrays.stream(parts).allMatch(seen.toString()::contains))
			{
				if (System.nanoTime() > end)
					fail("missing " + Arrays.toString(parts) + " in " + seen);
				try
				{
					int count = sock.getInputStream().read(buf);
					// A negative count means the server closed the socket, so waiting further is
					// pointless.
					if (count < 0)
						fail("closed before " + Arrays.toString(parts) + " in " + seen);
					seen.append(new String(buf, 0, count, UTF_8));
				}
				catch (SocketTimeoutException exep)
				{
					// nothing yet
				}
			}
			return seen.toString();
		}
		
		@Override
		public void close() throws IOException
		{
			sock.close();
		}
	}
}
