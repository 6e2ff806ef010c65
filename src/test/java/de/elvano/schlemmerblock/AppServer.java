package de.elvano.schlemmerblock;

import de.elvano.schlemmerblock.data.SearchParameter;

import org.junit.rules.ExternalResource;

import stubserver.StubServer;

/** Runs the stand-in server for each test, points the app at it, and starts from a new process's sort order. */
public class AppServer extends ExternalResource {
	private StubServer server;

	@Override
	protected void before() {
		server = StubServer.start(0);
		server.useForApp();
		SearchParameter.setOrder(null);
	}

	@Override
	protected void after() {
		server.stop();
	}

	String getUrl() {
		return server.getUrl();
	}

	/** Points the setting at a port where no server answers. */
	static void unanswered(String property) {
		StubServer gone = StubServer.start(0);
		gone.stop();
		System.setProperty(property, gone.getUrl());
	}
}
