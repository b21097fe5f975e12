/*
 * search() sends one query with its log flag and session values, and keywords() opens a separate
 * connection to read a ranking of the given length. The server is started once for the class, so
 * the counts build up across calls in the order they are made.
 */
package QueryAPI453;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

// Real-time keywords and the session log, on a stand-in of its own, which counts every logged search.
public class RealTimeKeywordTest {
	static StandIn server;

	@BeforeClass
	public static void start() throws Exception {
		server = new StandIn();
	}

	@AfterClass
	public static void stop() {
		server.stop();
	}

	void search(String query, int queryLog) {
		Search s = server.search("UTF-8", query, "news");
		s.w3SetQueryLog(queryLog);
		s.w3SetSessionMgr("127.0.0.1", "tester", "r" + queryLog);
		assertEquals(0, s.w3RecvResult(3));
	}

	String keywords(int count) {
		Search s = new Search();
		s.w3SetCodePage("UTF-8");
		s.w3ConnectServer("127.0.0.1", server.port, 5000);
		return s.w3RecvRealTimeSearchKeywordList(3, count);
	}

	@Test
	public void loggedQueriesMostFrequentFirst() throws Exception {
		assertEquals("", keywords(5));
		search("weather", 1);
		search("Seoul", 1);
		search("Seoul", 1);
		search("market", 0);
		search("market", 0);
		search("market", 0);
		// market was sent three times with log flag 0, so it is not counted. Seoul (2) leads
		// weather (1), and a length of 1 keeps only Seoul.
		assertEquals("Seoul,weather", keywords(5));
		assertEquals("Seoul", keywords(1));

		// Log lines reach the lines list through StandIn's reader thread, so the test waits before
		// checking. reserved=r0 comes from search() passing "r" plus the log flag.
		Thread.sleep(200);
		synchronized (server.lines) {
			assertTrue(server.lines.toString(), server.lines.contains(
				"command=3 collections=news query=market ip=127.0.0.1 user=tester reserved=r0"));
		}
	}
}
