/*
 * SearchServer: a stand-in for the search server that QueryAPI453's Search talks to; not the real server.
 * It speaks the packets that Query.encode / encodeUid / encodeAnalyzeQuery and RtQuery.encode write and that
 * QueryResult.decode_body_data / decodeAnalyzeQuery and RtQuery.decodeResult read, with the library's own
 * Encode and Decode, and computes every answer from the request and the documents of its data file.
 *
 *   java -cp target/classes stubs/SearchServer.java PORT [DATA]      (PORT 0 picks a free one; DATA: stubs/docs.txt)
 *
 * It prints "listening on PORT", then one line a request (command, collections, query, session).
 *
 * Its own forms:
 *   keywords    the common query and the collection query, split at white space; a document matches when each
 *               occurs in one of the search fields (case-insensitive unless isCase's low bit is set).
 *   conditions  (ex-query, filter, boost query) FIELD op VALUE [& FIELD op VALUE ...], all of which must hold;
 *               op is = (equal), ~ (contains), > (greater) or < (smaller); numbers compare as numbers.
 *   rank        how often the keywords occur in the search fields; weight starts at rank, +100 for a document
 *               that matches the boost query, +100 for one that the category boost (IDs split at ',') hits.
 *   highlight   each keyword as <b>keyword</b>; summary: 20 characters from 5 before the first keyword, "..." where cut.
 *   multi group value:count,value:count... in the order of the values.
 *   real-time   the logged common queries, most frequent first, joined by ','.
 */
import QueryAPI453.Decode;
import QueryAPI453.Encode;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.text.SimpleDateFormat;
import java.util.*;

public class SearchServer {
	static final int NO_ERROR = 1, INVALID_COLL_INFO = 2006, INVALID_RF = 2008, INVALID_SEF = 2009,
		INVALID_SORT_FIELD = 2010, INVALID_SORT_FIELD_INGROUP = 2011, INVALID_DFSOPERATOR = 2013,
		INVALID_API_PACKET = 2014, INVALID_CODEPAGE = 2020, INVALID_FIELD_NAME = 2021,
		INVALID_PROPERTY_FIELD = 2024, INVALID_GROUPBY_FIELD = 2025, INVALID_BOOST_FIELD = 2026,
		INVALID_SF_BOOST = 2039;
	static final int SUMMARY_LEN = 20, SUMMARY_LEAD = 5, BOOST = 100;

	static class Coll {
		List<String> fields = new ArrayList<>();
		List<String[]> docs = new ArrayList<>();
	}

	static class Fail extends Exception {
		final int code;
		Fail(int code) { this.code = code; }
	}

	// one collection's part of a request
	static class Req {
		String realName, aliasName, collQuery = "", boostField, boostID, boostKeyword;
		int isCase, start, count, rankMin, rankMax, startDate, endDate, groupDocs, boostMatch;
		boolean groupBy, categoryBoost;
		String groupField;
		int[] uids;
		List<String> sf = new ArrayList<>(), rf = new ArrayList<>(), multi = new ArrayList<>();
		List<String> ex = new ArrayList<>(), filters = new ArrayList<>(), boosts = new ArrayList<>();
		List<String> sorts = new ArrayList<>(), groupSorts = new ArrayList<>();
		List<Boolean> sortDesc = new ArrayList<>(), groupSortDesc = new ArrayList<>();
		List<String> props = new ArrayList<>();
		List<int[]> propRanges = new ArrayList<>();
	}

	static class Hit {
		String[] doc;
		int rank, weight, date, uid, meta;
		String[] values;
	}

	// one collection's part of a reply
	static class Result {
		Req req;
		int total, prev, groupTotal, groupCount;
		List<Hit> listed = new ArrayList<>();
		List<String> keywords = new ArrayList<>(), multiData = new ArrayList<>();
		List<int[][]> ranges = new ArrayList<>();
	}

	static final Map<String, Coll> colls = new HashMap<>();
	static final Map<String, Integer> rtCounts = new HashMap<>();
	static int timestamp;

	public static void main(String[] args) throws Exception {
		Path data = Paths.get(args.length > 1 ? args[1] : "stubs/docs.txt");
		load(data);
		try (ServerSocket server = new ServerSocket(Integer.parseInt(args[0]), 50, InetAddress.getLoopbackAddress())) {
			System.out.println("listening on " + server.getLocalPort());
			while (true) {
				Socket socket = server.accept();
				new Thread(() -> serve(socket)).start();
			}
		}
	}

	static void load(Path data) throws Exception {
		timestamp = (int) (Files.getLastModifiedTime(data).toMillis() / 1000);
		Coll coll = null;
		for (String line : Files.readAllLines(data, StandardCharsets.UTF_8)) {
			if (line.isEmpty() || line.startsWith("#")) continue;
			String[] cols = line.split("\t");
			if (line.startsWith("[")) {
				coll = new Coll();
				colls.put(cols[0].substring(1, cols[0].length() - 1), coll);
				coll.fields.addAll(Arrays.asList(cols).subList(1, cols.length));
			} else {
				coll.docs.add(cols);
			}
		}
	}

	static void serve(Socket socket) {
		try (socket) {
			DataInputStream in = new DataInputStream(socket.getInputStream());
			DataOutputStream out = new DataOutputStream(socket.getOutputStream());
			while (true) {
				int len;
				try { len = in.readInt(); } catch (EOFException e) { return; }
				short version = in.readShort(), command = in.readShort();
				in.readInt();
				byte[] body = new byte[len];
				in.readFully(body);
				byte[] reply = new byte[0];
				int code = NO_ERROR;
				try {
					if (version != 4503) throw new Fail(INVALID_API_PACKET);
					reply = handle(command, new Decode(body));
				} catch (Fail f) {
					code = f.code;
				} catch (UnsupportedEncodingException e) {
					code = INVALID_CODEPAGE;
				} catch (Exception e) {
					code = INVALID_API_PACKET;
				}
				out.writeInt(reply.length);
				out.writeInt(code);
				out.writeInt(0);
				out.write(reply);
				out.flush();
			}
		} catch (IOException e) {
			System.out.println("connection ended: " + e.getMessage());
		}
	}

	static byte[] handle(int command, Decode d) throws Exception {
		switch (command) {
			case 3: return search(d);
			case 5: return fetch(d);
			case 7: return realTime(d);
			case 8: return analyze(d);
			default: throw new Fail(INVALID_API_PACKET);
		}
	}

	static String text(byte[] raw, String cs) throws Exception {
		return raw == null ? "" : new String(raw, cs);
	}

	// the collection names, then the query: they come before the charset that they are written in
	static byte[][] head(Decode d) {
		byte[][] raw = new byte[d.Read1() + 1][];
		for (int i = 0; i < raw.length; i++) raw[i] = d.Read();
		return raw;
	}

	// the charset, written in itself; the strings after it are read in it
	static String charset(Decode d) throws Exception {
		d.setCharSet("ISO-8859-1");
		String cs = d.ReadString();
		d.setCharSet(cs);
		return cs;
	}

	static byte[] reply(Encode enc) {
		return Arrays.copyOf(bufferOf.get(), enc.GetSize());
	}

	static final ThreadLocal<byte[]> bufferOf = ThreadLocal.withInitial(() -> new byte[1 << 20]);

	static List<String> keywords(String query) {
		String q = query.trim();
		return q.isEmpty() ? new ArrayList<>() : new ArrayList<>(Arrays.asList(q.split("\\s+")));
	}

	static void log(int command, List<Req> reqs, String query, String ip, String user, String reserved) {
		List<String> names = new ArrayList<>();
		for (Req r : reqs) names.add(r.aliasName != null ? r.aliasName + "=" + r.realName : r.realName);
		System.out.println("command=" + command + " collections=" + String.join(",", names) + " query=" + query
			+ " ip=" + ip + " user=" + user + " reserved=" + reserved);
	}

	// request 3: Query.encode
	static byte[] search(Decode d) throws Exception {
		byte[][] names = head(d);
		int n = names.length - 1;
		byte queryLog = d.Read1();
		d.Read2();
		String cs = charset(d);
		d.Read();
		String ip = d.ReadString(), user = d.ReadString(), reserved = d.ReadString();
		d.Read(); d.Read(); d.Read();
		List<Req> reqs = new ArrayList<>();
		for (int i = 0; i < n; i++) {
			Req r = new Req();
			r.realName = text(names[i], cs);
			if (d.Read1() == 1) r.aliasName = d.ReadString();
			d.Read1();
			r.isCase = d.Read1();
			d.Read1();
			r.start = d.Read4();
			r.count = d.Read2();
			for (int j = d.Read1(); j > 0; j--) { r.sorts.add(d.ReadString()); r.sortDesc.add(d.Read1() != 0); }
			r.rankMin = d.Read4();
			r.rankMax = d.Read4();
			r.startDate = d.Read4();
			r.endDate = d.Read4();
			for (int j = d.Read1(); j > 0; j--) r.sf.add(d.ReadString());
			for (int j = d.Read1() & 0xff; j > 0; j--) r.rf.add(d.ReadString());
			for (int j = d.Read1(); j > 0; j--) r.ex.add(d.ReadString());
			for (int j = d.Read1(); j > 0; j--) { r.boosts.add(d.ReadString()); d.Read1(); }
			for (int j = d.Read1(); j > 0; j--) r.collQuery += " " + d.ReadString();
			for (int j = d.Read1(); j > 0; j--) r.filters.add(d.ReadString());
			for (int j = d.Read1(); j > 0; j--) { r.props.add(d.ReadString()); r.propRanges.add(new int[] { d.Read4(), d.Read4() }); }
			d.Read1();
			r.groupBy = d.Read1() != 0;
			if (r.groupBy) {
				r.groupField = d.ReadString();
				r.groupDocs = d.Read2();
				for (int j = d.Read1(); j > 0; j--) { r.groupSorts.add(d.ReadString()); r.groupSortDesc.add(d.Read1() != 0); }
			}
			for (int j = d.Read1(); j > 0; j--) r.multi.add(d.ReadString());
			r.categoryBoost = d.Read1() == 1;
			if (r.categoryBoost) {
				r.boostField = d.ReadString();
				r.boostMatch = d.Read1();
				r.boostID = d.ReadString();
				r.boostKeyword = d.ReadString();
			}
			reqs.add(r);
		}
		String q = text(names[n], cs);
		log(3, reqs, q, ip, user, reserved);
		byte[] reply = answer(reqs, keywords(q), cs);
		if (queryLog != 0 && !q.trim().isEmpty()) {
			synchronized (rtCounts) { rtCounts.merge(q.trim(), 1, Integer::sum); }
		}
		return reply;
	}

	// request 5: Query.encodeUid
	static byte[] fetch(Decode d) throws Exception {
		String cs = charset(d);
		String q = d.ReadString();
		int n = d.Read1();
		List<Req> reqs = new ArrayList<>();
		for (int i = 0; i < n; i++) {
			Req r = new Req();
			if (d.Read1() == 1) r.aliasName = d.ReadString();
			d.Read1();
			r.isCase = d.Read1();
			d.Read1();
			r.realName = d.ReadString();
			for (int j = d.Read1(); j > 0; j--) r.collQuery += " " + d.ReadString();
			r.uids = new int[d.Read2()];
			for (int j = 0; j < r.uids.length; j++) r.uids[j] = d.Read4();
			for (int j = d.Read1(); j > 0; j--) r.sf.add(d.ReadString());
			for (int j = d.Read1() & 0xff; j > 0; j--) r.rf.add(d.ReadString());
			reqs.add(r);
		}
		log(5, reqs, q, "-", "-", "-");
		return answer(reqs, keywords(q), cs);
	}

	// request 8: Query.encodeAnalyzeQuery
	static byte[] analyze(Decode d) throws Exception {
		byte[][] names = head(d);
		int n = names.length - 1;
		String cs = charset(d);
		List<Req> reqs = new ArrayList<>();
		for (int i = 0; i < n; i++) {
			Req r = new Req();
			r.realName = text(names[i], cs);
			if (d.Read1() == 1) r.aliasName = d.ReadString();
			d.Read1();
			for (int j = d.Read1(); j > 0; j--) r.sf.add(d.ReadString());
			reqs.add(r);
		}
		String q = text(names[n], cs);
		log(8, reqs, q, "-", "-", "-");
		List<String> kw = keywords(q);
		Encode enc = new Encode(bufferOf.get());
		enc.Append1((byte) n);
		for (Req r : reqs) enc.AppendString(r.realName, cs);
		enc.AppendString(String.join(" ", kw), cs);
		for (Req r : reqs) {
			Coll c = collection(r);
			appendAlias(enc, r, cs);
			appendKeywordsByField(enc, r, c, kw, cs);
		}
		return reply(enc);
	}

	// request 7: RtQuery.encode
	static byte[] realTime(Decode d) throws Exception {
		String cs = charset(d);
		int num = d.Read4();
		System.out.println("command=7 keywords=" + num);
		List<Map.Entry<String, Integer>> top;
		synchronized (rtCounts) { top = new ArrayList<>(rtCounts.entrySet()); }
		top.sort(Map.Entry.<String, Integer>comparingByValue().reversed().thenComparing(Map.Entry.comparingByKey()));
		top = top.subList(0, Math.max(0, Math.min(num, top.size())));
		List<String> list = new ArrayList<>();
		for (Map.Entry<String, Integer> e : top) list.add(e.getKey());
		Encode enc = new Encode(bufferOf.get());
		enc.Append4(top.size());
		enc.AppendString(String.join(",", list), cs);
		return reply(enc);
	}

	static Coll collection(Req r) throws Fail {
		Coll c = colls.get(r.realName);
		if (c == null) throw new Fail(INVALID_COLL_INFO);
		for (String f : r.sf) field(c, f, INVALID_FIELD_NAME);
		return c;
	}

	static int field(Coll c, String name, int code) throws Fail {
		int i = c.fields.indexOf(name);
		if (i < 0) throw new Fail(code);
		return i;
	}

	static void appendAlias(Encode enc, Req r, String cs) throws Exception {
		enc.Append1((byte) (r.aliasName != null ? 1 : 0));
		if (r.aliasName != null) enc.AppendString(r.aliasName, cs);
	}

	// each search field with the keywords that occur in that field of some document of the collection
	static void appendKeywordsByField(Encode enc, Req r, Coll c, List<String> kw, String cs) throws Exception {
		enc.Append1((byte) r.sf.size());
		for (String f : r.sf) {
			int i = c.fields.indexOf(f);
			List<String> found = new ArrayList<>();
			for (String k : kw)
				for (String[] doc : c.docs)
					if (occurs(doc[i], k, (r.isCase & 1) != 0) > 0) { found.add(k); break; }
			enc.AppendString(f, cs);
			enc.AppendString(String.join(" ", found), cs);
		}
	}

	static int occurs(String v, String k, boolean exact) {
		int n = 0;
		for (int i = 0; i + k.length() <= v.length(); i++)
			if (v.regionMatches(!exact, i, k, 0, k.length())) { n++; i += k.length() - 1; }
		return n;
	}

	// the keyword that starts at i, or null
	static String keywordAt(String v, int i, List<String> kw, boolean exact) {
		for (String k : kw)
			if (!k.isEmpty() && v.regionMatches(!exact, i, k, 0, k.length())) return k;
		return null;
	}

	static String summary(String v, List<String> kw, boolean exact) {
		if (v.length() <= SUMMARY_LEN) return v;
		int at = 0;
		while (at < v.length() && keywordAt(v, at, kw, exact) == null) at++;
		if (at == v.length()) at = 0;
		int from = Math.max(0, Math.min(at - SUMMARY_LEAD, v.length() - SUMMARY_LEN));
		return (from > 0 ? "..." : "") + v.substring(from, from + SUMMARY_LEN) + (from + SUMMARY_LEN < v.length() ? "..." : "");
	}

	static String highlight(String v, List<String> kw, boolean exact) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < v.length(); ) {
			String k = keywordAt(v, i, kw, exact);
			if (k == null) { b.append(v.charAt(i++)); continue; }
			b.append("<b>").append(v, i, i + k.length()).append("</b>");
			i += k.length();
		}
		return b.toString();
	}

	static int compareValues(String a, String b) {
		try {
			return Long.compare(Long.parseLong(a), Long.parseLong(b));
		} catch (NumberFormatException e) {
			return a.compareTo(b);
		}
	}

	// FIELD op VALUE [& ...]: a check that all conditions hold for a document
	static List<Object[]> conditions(Coll c, String text, int code) throws Fail {
		List<Object[]> conds = new ArrayList<>();
		for (String part : text.split("&")) {
			int at = -1;
			for (char op : "=~<>".toCharArray()) {
				int i = part.indexOf(op);
				if (i > 0 && (at < 0 || i < at)) at = i;
			}
			if (at < 0) throw new Fail(code);
			conds.add(new Object[] { field(c, part.substring(0, at).trim(), code), part.charAt(at), part.substring(at + 1).trim() });
		}
		return conds;
	}

	static boolean holds(List<Object[]> conds, String[] doc) {
		for (Object[] cond : conds) {
			String v = doc[(Integer) cond[0]], want = (String) cond[2];
			char op = (Character) cond[1];
			int cmp = compareValues(v, want);
			if (op == '=' ? cmp != 0 : op == '~' ? !v.contains(want) : op == '>' ? cmp <= 0 : cmp >= 0) return false;
		}
		return true;
	}

	static Comparator<Hit> order(Coll c, List<String> keys, List<Boolean> desc, int code) throws Fail {
		Comparator<Hit> cmp = (a, b) -> 0;
		for (int k = 0; k < keys.size(); k++) {
			String key = keys.get(k);
			Comparator<Hit> one;
			if (key.equals("RANK")) one = Comparator.comparingInt(h -> h.rank);
			else if (key.equals("DATE")) one = Comparator.comparingInt(h -> h.date);
			else if (key.equals("WEIGHT")) one = Comparator.comparingInt(h -> h.weight);
			else {
				int i = field(c, key, code);
				one = (a, b) -> compareValues(a.doc[i], b.doc[i]);
			}
			cmp = cmp.thenComparing(desc.get(k) ? one.reversed() : one);
		}
		return cmp;
	}

	static int epoch(String date) throws Exception {
		return (int) (new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").parse(date).getTime() / 1000);
	}

	static Result run(Req r, List<String> common) throws Exception {
		Coll c = collection(r);
		Result res = new Result();
		res.req = r;
		int[] rf = new int[r.rf.size()];
		for (int i = 0; i < rf.length; i++) rf[i] = field(c, r.rf.get(i), INVALID_RF);
		Comparator<Hit> order = order(c, r.sorts, r.sortDesc, INVALID_SORT_FIELD);
		Comparator<Hit> groupOrder = r.groupSorts.isEmpty() ? order : order(c, r.groupSorts, r.groupSortDesc, INVALID_SORT_FIELD_INGROUP);
		int groupField = r.groupBy ? field(c, r.groupField, INVALID_GROUPBY_FIELD) : -1;
		int boostField = r.categoryBoost ? field(c, r.boostField, INVALID_BOOST_FIELD) : -1;
		int[] props = new int[r.props.size()], multi = new int[r.multi.size()];
		for (int i = 0; i < props.length; i++) props[i] = field(c, r.props.get(i), INVALID_PROPERTY_FIELD);
		for (int i = 0; i < multi.length; i++) multi[i] = field(c, r.multi.get(i), INVALID_GROUPBY_FIELD);
		List<Object[]> ex = new ArrayList<>(), filter = new ArrayList<>(), boost = new ArrayList<>();
		for (String s : r.ex) ex.addAll(conditions(c, s, INVALID_SEF));
		for (String s : r.filters) filter.addAll(conditions(c, s, INVALID_DFSOPERATOR));
		for (String s : r.boosts) boost.addAll(conditions(c, s, INVALID_SF_BOOST));
		boolean exact = (r.isCase & 1) != 0;
		List<String> kw = res.keywords;
		kw.addAll(common);
		kw.addAll(keywords(r.collQuery));
		int[] sf = new int[r.sf.size()];
		for (int i = 0; i < sf.length; i++) sf[i] = c.fields.indexOf(r.sf.get(i));
		int uidField = c.fields.indexOf("UID"), dateField = c.fields.indexOf("DATE");

		List<Hit> hits = new ArrayList<>();
		List<String[]> docs = new ArrayList<>();
		if (r.uids == null) docs.addAll(c.docs);
		else for (int uid : r.uids) for (String[] doc : c.docs) if (Integer.parseInt(doc[uidField]) == uid) docs.add(doc);
		for (String[] doc : docs) {
			Hit h = new Hit();
			h.doc = doc;
			h.uid = Integer.parseInt(doc[uidField]);
			h.date = epoch(doc[dateField]);
			boolean match = true;
			for (String k : kw) {
				int n = 0;
				for (int i : sf) n += occurs(doc[i], k, exact);
				h.rank += n;
				match &= n > 0;
			}
			if (r.uids == null) {
				if (!match || !holds(ex, doc)) continue;
				if ((r.startDate != 0 || r.endDate != 0) && (h.date < r.startDate || h.date > r.endDate)) continue;
				if ((r.rankMin != 0 || r.rankMax != 0) && (h.rank < r.rankMin || h.rank > r.rankMax)) continue;
				res.prev++;
				if (!holds(filter, doc)) continue;
			}
			h.weight = h.rank;
			if (!boost.isEmpty() && holds(boost, doc)) h.weight += BOOST;
			if (boostField >= 0 && common.stream().anyMatch(k -> exact ? k.equals(r.boostKeyword) : k.equalsIgnoreCase(r.boostKeyword)))
				for (String id : r.boostID.split(","))
					if (r.boostMatch == 0 ? doc[boostField].equals(id.trim()) : doc[boostField].contains(id.trim())) { h.weight += BOOST; break; }
			hits.add(h);
		}
		if (r.uids != null) res.prev = hits.size();
		res.total = hits.size();
		hits.sort(order);

		if (groupField >= 0) {
			Map<String, List<Hit>> groups = new LinkedHashMap<>();
			for (Hit h : hits) groups.computeIfAbsent(h.doc[groupField], v -> new ArrayList<>()).add(h);
			List<List<Hit>> all = new ArrayList<>(groups.values());
			res.groupTotal = all.size();
			for (List<Hit> g : all.subList(Math.min(r.start, all.size()), Math.min(r.start + r.count, all.size()))) {
				g.sort(groupOrder);
				List<Hit> shown = g.subList(0, Math.min(r.groupDocs, g.size()));
				shown.get(0).meta = shown.size();
				shown.get(0).rank = g.size();
				res.listed.addAll(shown);
				res.groupCount++;
			}
		} else if (r.uids == null) {
			res.listed.addAll(hits.subList(Math.min(r.start, hits.size()), Math.min(r.start + r.count, hits.size())));
		} else {
			res.listed.addAll(hits);
		}

		for (Hit h : res.listed) {
			h.values = new String[rf.length];
			for (int i = 0; i < rf.length; i++) {
				String v = h.doc[rf[i]];
				if ((r.isCase & 4) != 0) v = summary(v, kw, exact);
				if ((r.isCase & 2) != 0) v = highlight(v, kw, exact);
				h.values[i] = v;
			}
		}

		for (int p = 0; p < props.length; p++) {
			int from = r.propRanges.get(p)[0], to = r.propRanges.get(p)[1];
			int n = Math.max(0, Math.min(6, to - from + 1)), width = n == 0 ? 1 : (to - from + n) / n;
			int[][] ranges = new int[n][3];
			for (int k = 0; k < n; k++) {
				ranges[k][0] = from + k * width;
				ranges[k][1] = Math.min(to, ranges[k][0] + width - 1);
				for (Hit h : hits) {
					try {
						long v = Long.parseLong(h.doc[props[p]]);
						if (v >= ranges[k][0] && v <= ranges[k][1]) ranges[k][2]++;
					} catch (NumberFormatException e) {
					}
				}
			}
			res.ranges.add(ranges);
		}
		for (int m : multi) {
			Map<String, Integer> counts = new TreeMap<>();
			for (Hit h : hits) counts.merge(h.doc[m], 1, Integer::sum);
			List<String> values = new ArrayList<>();
			for (Map.Entry<String, Integer> e : counts.entrySet()) values.add(e.getKey() + ":" + e.getValue());
			res.multiData.add(String.join(",", values));
		}
		return res;
	}

	static int rawLength(String v, String cs) throws Exception {
		return v.getBytes(cs).length + 1;
	}

	// the reply that QueryResult.decode_body_data reads
	static byte[] answer(List<Req> reqs, List<String> common, String cs) throws Exception {
		List<Result> results = new ArrayList<>();
		for (Req r : reqs) results.add(run(r, common));
		Encode enc = new Encode(bufferOf.get());
		enc.Append1((byte) results.size());
		for (Result res : results) enc.Append4(timestamp);
		for (Result res : results) enc.AppendString(res.req.realName, cs);
		enc.AppendString(String.join(" ", common), cs);
		enc.AppendString(String.join(" ", common), cs);
		for (Result res : results) {
			Req r = res.req;
			appendAlias(enc, r, cs);
			enc.Append4(res.total);
			enc.Append4(res.prev);
			enc.Append2((short) res.listed.size());
			enc.Append4(res.groupTotal);
			enc.Append2((short) res.groupCount);
			appendKeywordsByField(enc, r, colls.get(r.realName), res.keywords, cs);
			enc.Append1((byte) r.rf.size());
			for (String f : r.rf) enc.AppendString(f, cs);
			enc.Append1((byte) r.multi.size());
			for (String f : r.multi) enc.AppendString(f, cs);
			int raw = 0;
			for (Hit h : res.listed) {
				enc.Append4(h.weight);
				enc.Append4(h.meta);
				enc.Append4(h.rank);
				enc.Append4(h.date);
				enc.Append4(h.uid);
				raw += 4;
				for (String v : h.values) raw += rawLength(v, cs);
			}
			for (String v : res.multiData) raw += 4 + rawLength(v, cs);
			enc.Append4(raw);
			enc.Append1((byte) r.props.size());
			for (int p = 0; p < r.props.size(); p++) {
				enc.AppendString(r.props.get(p), cs);
				enc.Append1((byte) res.ranges.get(p).length);
				for (int[] range : res.ranges.get(p)) {
					enc.Append4(range[0]);
					enc.Append4(range[1]);
					enc.Append4(range[2]);
				}
			}
		}
		for (Result res : results) {
			for (Hit h : res.listed) {
				int len = 0;
				for (String v : h.values) len += rawLength(v, cs);
				enc.Append4(len);
				for (String v : h.values) enc.AppendString(v, cs);
			}
			for (String v : res.multiData) {
				enc.Append4(rawLength(v, cs));
				enc.AppendString(v, cs);
			}
		}
		return reply(enc);
	}
}
