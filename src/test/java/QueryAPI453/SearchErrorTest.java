/*
 * Checks the return codes of Search and the error number and text it records in four cases: calls
 * made in the wrong order, blank field names, a port with nothing listening, and a document reply
 * shorter than its header announces. Each test builds its own Search, so no error state carries
 * over between them.
 */
package QueryAPI453;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import org.junit.Test;

// The calls that Search refuses or that fail, and how it reports them.
public class SearchErrorTest {
	@Test
	public void refusedCallsAreReported() {
		Search s = new Search();
		assertEquals(0, s.w3GetLastError());
		assertEquals(-505, s.w3SetCommonQuery("seoul"));
		assertEquals(1026, s.w3GetLastError());
		assertEquals("Must use w3SetCodePage() before w3SetCommonQuery(). ", s.w3GetErrorInfo());

		s = new Search();
		s.w3AddCollection("news");
		assertEquals(-1, s.w3AddSearchField("news", " "));
		assertEquals(1005, s.w3GetLastError());
		assertEquals("Don't use NULL string in API function. w3AddSearchField(news)", s.w3GetErrorInfo());
	}

	@Test
	public void connectWhereNothingListens() throws Exception {
		int port;
		// Binding port 0 and closing the socket at once yields a port that is most likely unused,
		// so the connect attempt finds nothing there.
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		Search s = new Search();
		assertEquals(-1, s.w3ConnectServer("127.0.0.1", port, 2000));
		assertEquals(1001, s.w3GetLastError());
		assertEquals("Can't connect to search server. Check the IP, PORT, and search server. w3ConnectServer",
			s.w3GetErrorInfo());
	}

	@Test
	public void analysisAndRecvRefusals() {
		Search s = new Search();
		s.w3SetCodePage("UTF-8");
		s.w3SetCommonQuery("");
		s.w3AddCollection("news");
		s.w3AddSearchField("news", "TITLE");
		assertEquals(-3, s.w3RecvAnalyzedQuery(3));
		assertEquals(1007, s.w3GetLastError());

		// SetNoError clears the recorded 1007, so the following assertion sees only the code of
		// the second refusal.
		s.SetNoError();
		s.w3SetCommonQuery("seoul");
		assertEquals(-2, s.w3RecvAnalyzedQuery(1));
		assertEquals(1036, s.w3GetLastError());
	}

	@Test
	public void queryWithoutQueryStringIsNotReady() {
		Query q = new Query();
		q.AddQueryColl("news");
		assertEquals(0, q.isReadyToRecv());
	}

	@Test
	public void documentReplyCutShortIsAFailure() throws Exception {
		try (ServerSocket cut = new ServerSocket(0)) {
			// The peer reads one request frame: the 4-byte length, then 8 more header bytes and
			// the body. It answers with a header announcing 100 body bytes, sends only 10 and
			// closes, so w3RecvDocument runs out of data and must fail with 1003.
			Thread peer = new Thread(() -> {
				try (Socket c = cut.accept()) {
					DataInputStream in = new DataInputStream(c.getInputStream());
					int len = in.readInt();
					in.readFully(new byte[8 + len]);
					DataOutputStream out = new DataOutputStream(c.getOutputStream());
					out.writeInt(100);
					out.writeInt(1);
					out.writeInt(0);
					out.write(new byte[10]);
				} catch (Exception e) {
				}
			});
			peer.start();
			Search s = new Search();
			s.w3SetCodePage("UTF-8");
			s.w3AddCollection("blog");
			s.w3AddDocumentField("blog", "TITLE");
			s.w3AddUid("blog", 1);
			s.w3ConnectServer("127.0.0.1", cut.getLocalPort(), 5000);
			assertTrue(s.w3RecvDocument(3) < 0);
			assertEquals(1003, s.w3GetLastError());
			// Waiting for the peer ensures it has finished before the server socket is closed.
			peer.join();
		}
	}
}
