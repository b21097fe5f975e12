/*
 * Runs Search against one server process that StandIn starts for the whole class. The tests check
 * each job end to end: listed uids and fields, aliases, date and rank ranges, conditions, boosts,
 * highlighting, property groups and group-by, fetching by uid, repeated receives, server error
 * codes, query analysis and case handling. uids collects the listed uids in list order; hits first
 * receives the reply and, on failure, shows the error text in the assertion message.
 */
package QueryAPI453;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

// The jobs of Search against the stand-in server of stubs/ and its data, stubs/docs.txt.
public class SearchTest {
	static StandIn server;

	@BeforeClass
	public static void start() throws Exception {
		server = new StandIn();
	}

	@AfterClass
	public static void stop() {
		server.stop();
	}

	static long[] uids(Search s, String coll) {
		long[] uids = new long[s.w3GetResultCount(coll)];
		for (int i = 0; i < uids.length; i++) uids[i] = s.w3GetUid(coll, i);
		return uids;
	}

	static long[] hits(Search s, String coll, int closeFlag) {
		assertEquals(s.w3GetErrorInfo(), 0, s.w3RecvResult(closeFlag));
		return uids(s, coll);
	}

	@Test
	public void keywordSearchOverTwoCollections() {
		// Sending in EUC-KR checks that Korean queries and field values survive being written and
		// read in that code page.
		Search s = server.search("EUC-KR", "날씨", "news", "blog");
		s.w3AddDocumentField("news", "DATE");
		assertEquals(0, s.w3RecvResult(3));

		String[] names = new String[64];
		assertEquals(2, s.w3GetCollectionNames(names));
		assertEquals("news", names[0]);
		assertEquals("blog", names[1]);
		assertEquals(2, s.w3GetResultTotalCount("news"));
		assertEquals(2, s.w3GetResultCount("news"));
		// With no boost, the weight equals the rank, which is the number of keyword occurrences in
		// TITLE and BODY. meta stays 0 without group-by. RANK desc puts uid 2 (rank 2) ahead of
		// uid 6 (rank 1).
		assertEquals(2, s.w3GetUid("news", 0));
		assertEquals(2, s.w3GetRank("news", 0));
		assertEquals(2, s.w3GetWeight("news", 0));
		assertEquals(0, s.w3GetMeta("news", 0));
		assertEquals("서울 날씨 맑음", s.w3GetField("news", "TITLE", 0));
		assertEquals("2026/01/12 14:30:00", s.w3GetDate("news", 0));
		assertEquals("2026/01/12 14:30:00", s.w3GetField("news", "DATE", 0));
		assertEquals(6, s.w3GetUid("news", 1));
		assertEquals(1, s.w3GetRank("news", 1));
		assertEquals(1, s.w3SelectDocument("news", 6));
		assertArrayEquals(new long[] { 2, 4 }, uids(s, "blog"));
		assertEquals("김치찌개 만들기", s.w3GetField("blog", "TITLE", 1));
		assertEquals("날씨", s.w3GetHighlightKeyword());
		assertEquals(0, s.w3GetLastError());

		// Index 2 is past the two listed news documents, so the field is null and error 1049 is
		// recorded.
		assertEquals(null, s.w3GetField("news", "TITLE", 2));
		assertEquals(1049, s.w3GetLastError());
	}

	@Test
	public void aliasSearchesItsRealCollectionUnderItsOwnName() {
		Search s = server.search("UTF-8", "Seoul", "news");
		// latest is searched as news, but its settings are its own. Both added sort fields come
		// after the RANK desc that setUp added, so they only order documents of equal rank: UID
		// ascending for news and DATE descending for latest.
		s.w3AddAliasCollection("latest", "news");
		StandIn.setUp(s, "latest");
		s.w3AddSortField("news", "UID", 0);
		s.w3AddSortField("latest", "DATE", 1);
		assertEquals(0, s.w3RecvResult(3));

		String[] names = new String[64];
		assertEquals(2, s.w3GetCollectionNames(names));
		assertEquals("latest", names[1]);
		assertArrayEquals(new long[] { 1, 3, 5 }, uids(s, "news"));
		assertArrayEquals(new long[] { 1, 5, 3 }, uids(s, "latest"));
	}

	@Test
	public void dateRangeInBothForms() throws Exception {
		Search s = server.search("UTF-8", "", "news", "blog");
		// An empty common query gives no keywords, so every document matches and only the date
		// ranges narrow the lists. news takes its range as text, and blog takes it as epoch
		// seconds parsed in the JVM's default time zone. The server parses document dates with the
		// same pattern and zone, so both forms agree on one machine.
		assertEquals(0, s.w3SetDateRange("news", "2026/01/10", "2026/03/03"));
		SimpleDateFormat f = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		int from = (int) (f.parse("2026/01/08 10:00:00").getTime() / 1000);
		int to = (int) (f.parse("2026/02/10 09:30:00").getTime() / 1000);
		assertEquals(0, s.w3SetDateRange("blog", from, to));
		s.w3AddSortField("news", "DATE", 0);
		s.w3AddSortField("blog", "DATE", 0);

		assertArrayEquals(new long[] { 2, 3, 4, 5 }, hits(s, "news", 3));
		assertArrayEquals(new long[] { 1, 2, 3 }, uids(s, "blog"));

		assertEquals(-3, s.w3SetDateRange("blog", from, to));
		assertEquals(1047, s.w3GetLastError());
	}

	@Test
	public void exQueryCollectionQueryFilterAndRankRange() {
		Search s = server.search("UTF-8", "", "news");
		s.w3AddSortField("news", "VIEWS", 1);
		// Conditions have the form FIELD op VALUE, and VIEWS compares as a number. The filter is
		// applied after the ex-query, so the total counts only documents passing both.
		assertEquals(0, s.w3AddExQuery("news", "VIEWS>100"));
		assertEquals(0, s.w3AddFilterOperation("news", "SECTION=SPO"));
		assertArrayEquals(new long[] { 5, 6 }, hits(s, "news", 3));
		assertEquals(2, s.w3GetResultTotalCount("news"));

		s = server.search("UTF-8", "Seoul", "news");
		// The collection query adds weather to the common Seoul. A document must contain both
		// words, and its rank adds up the occurrences of each: 4 for uid 1.
		assertEquals(0, s.w3SetCollectionQuery("news", "weather"));
		assertArrayEquals(new long[] { 1, 5 }, hits(s, "news", 3));
		assertEquals(4, s.w3GetRank("news", 0));

		s = server.search("UTF-8", "Seoul", "news");
		s.w3SetCollectionQuery("news", "weather");
		// Only documents whose rank lies in 3..10 are kept, so uid 5, whose rank is below 3, drops
		// out.
		assertEquals(0, s.w3SetRankRange("news", 3, 10));
		assertArrayEquals(new long[] { 1 }, hits(s, "news", 3));
	}

	@Test
	public void boostQueryAndCategoryBoostRaiseTheWeight() {
		Search s = server.search("UTF-8", "Seoul", "news");
		assertEquals(0, s.w3SetCategoryBoost("news", "SECTION", "SUB_MATCH", "O", "seoul"));
		// The category boost alone is refused at receive time, and the error text names WEIGHT.
		// The later searches in this test, which sort on WEIGHT, are accepted.
		assertEquals(-5, s.w3RecvResult(3));
		assertEquals(1053, s.w3GetLastError());
		assertTrue(s.w3GetErrorInfo().contains("WEIGHT"));

		s = server.search("UTF-8", "Seoul", "news");
		s.w3SetCategoryBoost("news", "SECTION", "SUB_MATCH", "O", "seoul");
		assertEquals(0, s.w3AddBoostQuery("news", "VIEWS>700", 0));
		s.w3AddSortField("news", "WEIGHT", 1);
		// RANK desc from setUp still sorts first, so uid 1 (rank 2, no boost) leads. WEIGHT only
		// orders the two rank-1 documents: uid 5 gets 1 + 100 + 100 = 201 from both boosts, and
		// uid 3 gets 1 + 100 = 101 from one.
		assertArrayEquals(new long[] { 1, 5, 3 }, hits(s, "news", 3));
		assertEquals(2, s.w3GetWeight("news", 0));
		assertEquals(201, s.w3GetWeight("news", 1));
		assertEquals(101, s.w3GetWeight("news", 2));

		s = server.search("UTF-8", "Seoul", "news");
		// The boost keyword stock is not in the query Seoul, so no document gets the category
		// boost. The second hit's weight stays equal to its rank of 1.
		s.w3SetCategoryBoost("news", "SECTION", "MATCH", "ECO", "stock");
		s.w3AddSortField("news", "WEIGHT", 1);
		hits(s, "news", 3);
		assertEquals(1, s.w3GetWeight("news", 1));
	}

	@Test
	public void highlightAndSummary() {
		Search s = server.search("UTF-8", "market", "news");
		assertEquals(0, s.w3SetHighlight("news", 3, 0));
		// TITLE is 18 characters, within the 20 a summary keeps, so it is only highlighted. BODY
		// is cut to the 20 characters starting 5 before market, with ... on each cut side, and
		// then highlighted.
		assertArrayEquals(new long[] { 3 }, hits(s, "news", 3));
		assertEquals("Stock <b>market</b> rally", s.w3GetField("news", "TITLE", 0));
		assertEquals("...tock <b>market</b> closes h...", s.w3GetField("news", "BODY", 0));
	}

	@Test
	public void propertyGroupsCountTheMatchesInEqualRanges() {
		Search s = server.search("UTF-8", "Seoul", "news");
		// The server splits 0..599 into at most six equal ranges. The width is (599 - 0 + 6) / 6 =
		// 100, giving 0~99 up to 500~599, and each range counts the Seoul matches whose VIEWS lie
		// in it. Index 6 is past the last range and gives null.
		assertEquals(0, s.w3SetPropertyGroup("news", "VIEWS", 0, 599));
		hits(s, "news", 3);
		assertEquals(6, s.w3SelectPropertyGroup("news", "VIEWS"));
		assertEquals("0~99:0", s.w3GetPropertyGroupRange(0));
		assertEquals("100~199:1", s.w3GetPropertyGroupRange(1));
		assertEquals("500~599:1", s.w3GetPropertyGroupRange(5));
		assertEquals(null, s.w3GetPropertyGroupRange(6));
	}

	@Test
	public void groupByWithItsInGroupCalls() {
		Search s = server.search("UTF-8", "", "news");
		s.w3AddExQuery("news", "VIEWS>0");
		s.w3AddSortField("news", "VIEWS", 1);
		// An empty query gives every document rank 0, so VIEWS desc alone orders the hits. Groups
		// follow the order of their first hit by SECTION value, and each group is re-sorted by
		// DATE ascending before its first document is kept.
		assertEquals(0, s.w3SetGroupBy("news", "SECTION", 1));
		assertEquals(0, s.w3AddSortFieldInGroup("news", "DATE", 0));
		s.w3SetPageInfo("news", 0, 2);
		assertEquals(0, s.w3RecvResult(3));

		// Three SECTION groups exist, but the page size of 2 lists two. Group 0 holds 2 matches,
		// of which 1 is shown. The weight is 0 because no keyword adds rank.
		assertEquals(3, s.w3GetGroupByCount("news"));
		assertEquals(2, s.w3GetGroupCount("news"));
		assertEquals(1, s.w3GetCountInGroup("news", 0));
		assertEquals(2, s.w3GetTotalCountInGroup("news", 0));
		assertEquals(5, s.w3GetUidInGroup("news", 0, 0));
		assertEquals("Stock market rally", s.w3GetFieldInGroup("news", "TITLE", 1, 0));
		assertEquals("2026/02/01 08:15:00", s.w3GetDateInGroup("news", 1, 0));
		assertEquals(0, s.w3GetWeightInGroup("news", 1, 0));

		// Group 0 shows one document, so index 1 is past it (1041). Group 2 lies beyond the two
		// listed groups (1040).
		assertEquals(null, s.w3GetFieldInGroup("news", "TITLE", 0, 1));
		assertEquals(1041, s.w3GetLastError());
		s.SetNoError();
		assertEquals(-3, s.w3GetUidInGroup("news", 2, 0));
		assertEquals(1040, s.w3GetLastError());
	}

	@Test
	public void multiGroupByCountsEachValue() {
		Search s = server.search("UTF-8", "", "news");
		s.w3AddExQuery("news", "VIEWS>100");
		assertEquals(0, s.w3AddMultiGroupBy("news", "SECTION"));
		hits(s, "news", 3);
		// SECTION values of the documents with VIEWS above 100 are counted and listed in ascending
		// value order.
		assertEquals("ECO:1,SPO:2,WEA:2", s.w3GetMultiGroupByResult("news", "SECTION"));
	}

	@Test
	public void recvDocumentFetchesTheUidsInTheirOrder() {
		Search s = new Search();
		s.w3SetCodePage("UTF-8");
		s.w3AddCollection("blog");
		s.w3AddDocumentField("blog", "TITLE");
		// uid 9 is not in blog and is skipped. The others come back in the order they were added,
		// not sorted, so index 1 holds uid 1.
		s.w3AddUid("blog", 3);
		s.w3AddUid("blog", 9);
		s.w3AddUid("blog", 1);
		s.w3ConnectServer("127.0.0.1", server.port, 5000);
		assertEquals(0, s.w3RecvDocument(3));
		assertArrayEquals(new long[] { 3, 1 }, uids(s, "blog"));
		assertEquals("My trip to Busan", s.w3GetField("blog", "TITLE", 1));
	}

	@Test
	public void keptConnectionAndResetQuery() {
		Search s = server.search("UTF-8", "Seoul", "news");
		// Two receives on the same object with closeFlag 0 and then 2, without reconnecting, give
		// the same list.
		assertArrayEquals(new long[] { 1, 3, 5 }, hits(s, "news", 0));
		assertArrayEquals(new long[] { 1, 3, 5 }, hits(s, "news", 2));

		s.w3SetCommonQuery("stew");
		s.w3AddCollection("blog");
		StandIn.setUp(s, "blog");
		// After the earlier receives, this search lists only blog, so news is no longer part of
		// the query. stew occurs twice in uid 3, giving rank 2.
		assertArrayEquals(new long[] { 3 }, hits(s, "blog", 3));
		String[] names = new String[64];
		assertEquals(1, s.w3GetCollectionNames(names));
		assertEquals(2, s.w3GetRank("blog", 0));
	}

	@Test
	public void serverErrorsReadThroughGetErrorInfo() {
		Search s = server.search("UTF-8", "Seoul", "nope");
		assertEquals(-12, s.w3RecvResult(3));
		assertEquals(2006, s.w3GetLastError());
		assertTrue(s.w3GetErrorInfo().startsWith("Collection name mismatches"));

		// The server catches each unknown name while it resolves the request: search fields give
		// 2021, result fields 2008 and sort fields 2010. Each time, Search returns -12 and records
		// the server's code.
		String[][] cases = { { "w3AddSearchField", "2021" }, { "w3AddDocumentField", "2008" }, { "w3AddSortField", "2010" } };
		for (String[] c : cases) {
			s = server.search("UTF-8", "Seoul", "news");
			if (c[0].equals("w3AddSearchField")) s.w3AddSearchField("news", "NOPE");
			if (c[0].equals("w3AddDocumentField")) s.w3AddDocumentField("news", "NOPE");
			if (c[0].equals("w3AddSortField")) s.w3AddSortField("news", "NOPE", 0);
			assertEquals(c[0], -12, s.w3RecvResult(3));
			assertEquals(c[0], Integer.parseInt(c[1]), s.w3GetLastError());
		}
	}

	@Test
	public void analyzedQueryByField() {
		Search s = server.search("UTF-8", "Seoul rally", "news");
		assertEquals(0, s.w3RecvAnalyzedQuery(3));
		// Keywords by field list only those found in that field of some news document. rally
		// appears in a TITLE but in no BODY, so BODY gives only Seoul.
		assertEquals("Seoul rally", s.w3GetHighlightKeyword());
		assertEquals("Seoul rally", s.w3GetHighlightKeywordByField("news", "TITLE"));
		assertEquals("Seoul", s.w3GetHighlightKeywordByField("news", "BODY"));
	}

	@Test
	public void keywordsIgnoreCaseUnlessTheAnalyzerAsks() {
		Search s = server.search("UTF-8", "seoul", "news");
		// By default, keywords match regardless of case, so seoul finds the Seoul documents. With
		// the analyzer set as below, matching respects case and nothing is found.
		assertArrayEquals(new long[] { 1, 3, 5 }, hits(s, "news", 3));

		s = server.search("UTF-8", "seoul", "news");
		assertEquals(0, s.w3SetQueryAnalyzer("news", 1, 1));
		assertArrayEquals(new long[] {}, hits(s, "news", 3));
		assertEquals(0, s.w3GetResultTotalCount("news"));
	}
}
