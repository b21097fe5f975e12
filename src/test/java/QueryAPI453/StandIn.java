package QueryAPI453;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

// Starts the stand-in server of stubs/ as the README does, on a port it picks, and keeps what it prints.
class StandIn {
	final Process process;
	final int port;
	final List<String> lines = new ArrayList<>();

	StandIn() throws Exception {
		// Uses the java that runs the tests, so the source file is launched with the same runtime.
		String java = Paths.get(System.getProperty("java.home"), "bin", "java").toString();
		// target/classes supplies the library's Encode and Decode; port 0 lets the server pick a
		// free port.
		process = new ProcessBuilder(java, "-cp", "target/classes", "stubs/SearchServer.java", "0", "stubs/docs.txt")
			.redirectErrorStream(true).start();
		BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
		// The first line must announce the port. Anything else, or end of output, means the server
		// did not start.
		String first = out.readLine();
		if (first == null || !first.startsWith("listening on ")) throw new IllegalStateException("stand-in: " + first);
		port = Integer.parseInt(first.substring("listening on ".length()));
		// Keeps reading the output so the child is not blocked by a full pipe; the tests read the
		// lines under the lock.
		Thread reader = new Thread(() -> {
			try {
				for (String line; (line = out.readLine()) != null; ) synchronized (lines) { lines.add(line); }
			} catch (Exception e) {
			}
		});
		// As a daemon, the reader does not keep the test JVM running.
		reader.setDaemon(true);
		reader.start();
	}

	// a Search with the code page, the common query and, for each collection, page 0..10, RANK desc,
	// search fields TITLE and BODY, result fields TITLE, BODY and SECTION, connected to the stand-in
	Search search(String codePage, String query, String... colls) {
		Search s = new Search();
		s.w3SetCodePage(codePage);
		s.w3SetCommonQuery(query);
		for (String coll : colls) {
			s.w3AddCollection(coll);
			setUp(s, coll);
		}
		s.w3ConnectServer("127.0.0.1", port, 5000);
		return s;
	}

	static void setUp(Search s, String coll) {
		s.w3SetPageInfo(coll, 0, 10);
		s.w3AddSortField(coll, "RANK", 1);
		s.w3AddSearchField(coll, "TITLE");
		s.w3AddSearchField(coll, "BODY");
		s.w3AddDocumentField(coll, "TITLE");
		s.w3AddDocumentField(coll, "BODY");
		s.w3AddDocumentField(coll, "SECTION");
	}

	void stop() {
		process.destroy();
	}
}
