/*
 * Stand-in for the ERP host server (not part of the client). The real host runs the ERP's own
 * programs and cannot be had here; this small program answers the client in its place, from the
 * plain text files of its data folder.
 */
package standin.host;

import com.intuit.dms.application.solarsessionmanagement.api.ClientSessionService;
import com.intuit.dms.application.uvcache.api.UniverseCacheService;
import com.intuit.dms.business.orderentry.api.OrderInformationService;
import com.intuit.dms.business.users.api.UserHistoryService;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.cxf.Bus;
import org.apache.cxf.BusFactory;
import org.apache.cxf.endpoint.Server;
import org.apache.cxf.jaxws.JaxWsServerFactoryBean;
import org.apache.cxf.transport.http_jetty.JettyHTTPServerEngine;
import org.apache.cxf.transport.http_jetty.JettyHTTPServerEngineFactory;
import org.eclipse.jetty.server.Handler;
import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.handler.AbstractHandler;

/**
 * Listens on localhost at the given port. Publishes with CXF the SOAP services the client looks
 * up at http://localhost:port/&lt;service&gt; (ClientSessionService, UniverseCacheService,
 * UserHistoryService, OrderInformationService) and answers the client's
 * inbox poll, GET /messages/inbox, on the same port.
 * <p>
 * Usage: StandInHost &lt;port&gt; [&lt;data folder&gt;], the data folder defaulting to
 * stubs/host/data.
 */
public class StandInHost {

	private static final Logger LOGGER = Logger.getLogger(StandInHost.class.getName());

	static final String DEFAULT_DATA_FOLDER = "stubs/host/data";

	private final int port;
	private final Bus bus;
	private final Subroutines subroutines;
	private final List<Server> servers = new ArrayList<Server>();
	private final JettyHTTPServerEngineFactory engineFactory;

	private StandInHost(int port, Path dataFolder) throws IOException {
		this.port = port;
		HostData data = new HostData(dataFolder);
		subroutines = new Subroutines(data);
		SessionServiceImpl sessionService = new SessionServiceImpl(data, subroutines);

		bus = BusFactory.newInstance().createBus();
		engineFactory = new JettyHTTPServerEngineFactory(bus);
		try {
			JettyHTTPServerEngine engine = engineFactory.createJettyHTTPServerEngine("localhost", port, "http");
			List<Handler> handlers = new ArrayList<Handler>();
			handlers.add(new InboxHandler(sessionService, data));
			engine.setHandlers(handlers);
		} catch (Exception e) {
			throw new IOException("Unable to open port " + port + ": " + e.getMessage(), e);
		}

		publish(ClientSessionService.class, sessionService);
		publish(UniverseCacheService.class, new HostServices.UniverseCache());
		publish(UserHistoryService.class, new HostServices.UserHistory());
		publish(OrderInformationService.class, new HostServices.OrderInformation(data));
	}

	/**
	 * Starts the stand-in host on localhost at the port, with the data of the folder.
	 */
	public static StandInHost start(int port, Path dataFolder) throws IOException {
		StandInHost host = new StandInHost(port, dataFolder);
		LOGGER.info("Stand-in host listening on http://localhost:" + port + "/ with the data of " + dataFolder.toAbsolutePath());
		return host;
	}

	public static void main(String[] args) throws Exception {
		if (args.length < 1) {
			System.err.println("Usage: StandInHost <port> [<data folder>]   (data folder default: " + DEFAULT_DATA_FOLDER + ")");
			System.exit(2);
		}
		int port = Integer.parseInt(args[0].trim());
		Path dataFolder = Paths.get(args.length > 1 ? args[1] : DEFAULT_DATA_FOLDER);
		start(port, dataFolder);
		// The Jetty threads keep the program running until it is stopped.
		Thread.currentThread().join();
	}

	public int getPort() {
		return port;
	}

	/**
	 * Turns on an add-on product (Common option 63) for the logons that follow. For tests only:
	 * the stand-in's data enables no add-on.
	 */
	public void enableAddOn(int product) {
		subroutines.enableAddOn(product);
	}

	public void stop() {
		for (Server server : servers) {
			server.stop();
			server.destroy();
		}
		servers.clear();
		bus.shutdown(true);
		JettyHTTPServerEngineFactory.destroyForPort(port);
	}

	private <E> void publish(Class<E> serviceClass, E implementation) {
		JaxWsServerFactoryBean factory = new JaxWsServerFactoryBean();
		factory.setBus(bus);
		factory.setServiceClass(serviceClass);
		factory.setServiceBean(implementation);
		factory.setAddress("http://localhost:" + port + "/" + serviceClass.getSimpleName());
		servers.add(factory.create());
	}

	/**
	 * GET /messages/inbox?u=&lt;user&gt;&amp;s=&lt;session uuid&gt;: 200 for an open session, with
	 * the messages queued for the session's user in inbox.txt (each delivered once, as a data
	 * stream of type and message items), 403 for any other.
	 */
	private static final class InboxHandler extends AbstractHandler {

		private final SessionServiceImpl sessionService;
		private final HostData data;

		InboxHandler(SessionServiceImpl sessionService, HostData data) {
			this.sessionService = sessionService;
			this.data = data;
		}

		@Override
		public void handle(String target, Request baseRequest, HttpServletRequest request, HttpServletResponse response)
				throws IOException {
			if (!"/messages/inbox".equals(baseRequest.getRequestURI()))
				return;
			baseRequest.setHandled(true);
			String user = sessionService.getUserId(request.getParameter("s"));
			if (user != null) {
				StringBuilder body = new StringBuilder();
				List<String> items = data.takeInbox(user);
				for (String item : items)
					body.append(item.length()).append(':').append(item);
				if (!items.isEmpty())
					LOGGER.info("Delivered " + items.size() / 2 + " queued messages to " + user);
				byte[] bytes = body.toString().getBytes(StandardCharsets.ISO_8859_1);
				response.setStatus(HttpServletResponse.SC_OK);
				response.setContentLength(bytes.length);
				response.getOutputStream().write(bytes);
			} else {
				response.setStatus(HttpServletResponse.SC_FORBIDDEN);
			}
		}
	}
}
