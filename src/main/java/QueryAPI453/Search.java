/*
 * Client for a search server reached over a TCP socket. Callers first set a code page and a common
 * query, then add collections and per-collection settings such as search fields, sort, page,
 * filters and boosts. These go into Query objects, and their completion is tracked as bit flags in
 * m_collReady and m_commonCollReady. The Recv methods check those flags, encode a request, and
 * send a 12-byte header plus body; they then read a 12-byte reply header and body and decode it
 * into QueryResult. Result getters go through SelectCollection, which caches one collection's
 * decoded result in m_queryResultColl. Errors are sticky: the first recorded error blocks later
 * requests and selections until SetNoError clears it.
 */
package QueryAPI453;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InterruptedIOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Holds one connection, one query under construction and one decoded result, so an instance serves
 * one request sequence at a time; every getter reads whatever the last successful Recv call
 * decoded.
 */
public class Search {


  /**
   * Each status constant is a distinct bit, so several can be OR-ed into one int per collection;
   * the setters below OR in the bit for the setting they record.
   */
  final short QUERY_COLL_STATUS_BASIC			= 0x0001 ;
  final short QUERY_COLL_STATUS_PAGE			= 0x0002 ;
  final short QUERY_COLL_STATUS_DATE			= 0x0004 ;
  final short QUERY_COLL_STATUS_SF			= 0x0008 ;
  final short QUERY_COLL_STATUS_RF			= 0x0010 ;
  final short QUERY_COLL_STATUS_SEF			= 0x0020 ;
  final short QUERY_COLL_STATUS_SORT			= 0x0040 ;
  final short QUERY_COMMON_STATUS_SETCODE		= 0x0080 ;


  final short QUERY_COLL_STATUS_READY = 
    (QUERY_COLL_STATUS_PAGE | QUERY_COLL_STATUS_SF
     | QUERY_COLL_STATUS_SORT) ;

  /**
   * Equals 0x0080 | 0x0001 = 0x0081; RecvCommonResult compares m_commonCollReady to this exactly,
   * so both w3SetCodePage and w3SetCommonQuery must have succeeded before a search or analysis
   * request.
   */
  final short QUERY_COMMON_COLL_READY = 
    (QUERY_COMMON_STATUS_SETCODE | QUERY_COLL_STATUS_BASIC) ;

  /**
   * Request builder that the setters fill; encode/encodeUid/encodeAnalyzeQuery later serialize it
   * into m_strBuffer.
   */
  private Query 	m_pQuery;
  /**
   * Decoder for reply bodies; SelectCollection and the getters read decoded per-collection results
   * from it.
   */
  private QueryResult m_pQueryResult;
  /**
   * Separate request and result holder used only by w3RecvRealTimeSearchKeywordList, with its own
   * buffer m_RtBuffer.
   */
  private RtQuery		m_pRtQuery;

  /**
   * Created by w3ConnectServer; Read and Write use the two streams, and w3CloseServer closes all
   * three.
   */
  private Socket mSocket;
  private DataOutputStream mos;
  private DataInputStream mis;

  // send/recv 버퍼 : 연결해있는 만큼 계속 사용되는 버퍼
  private byte	m_strBuffer[];

  // realtime send/recv 버퍼
  private byte	m_RtBuffer[];

  // Common QueryInfo
  private Query_Common m_queryCommon = new Query_Common();

  // contains status
  private int 	m_collReady[] = new int[JConst.MAX_COLL_NUM];
  /**
   * Per-collection flags live in m_collReady, indexed by collection position; these common flags
   * hold only SETCODE (from w3SetCodePage) and BASIC (from w3SetCommonQuery).
   */
  private int 	m_commonCollReady; 

  // result collection
  private Query_Result_Coll m_queryResultColl;
  /**
   * -1 means no result collection has been selected since construction; SelectCollection compares
   * against it to skip reloading m_queryResultColl when the same collection is asked for again.
   */
  private int 	m_nColl; // 현재 Select된 Collection 번호

  /**
   * Scratch row that w3GetData fills with one document's result fields; w3GetField and
   * w3GetFieldInGroup then index it by result-field position.
   */
  private String m_data[];
  /**
   * Set by w3SelectPropertyGroup and read by w3GetPropertyGroupRange; every SelectCollection call
   * resets it to null, so range reads must follow the selection without another getter in between.
   */
  private Field_RangeInfo m_curPropertyField;

  /**
   * Nonzero means an error is pending; together with m_errApi and m_errCollName it feeds
   * w3GetErrorInfo.
   */
  private int		m_err;
  private String	m_errApi;
  private String	m_errCollName;

  /**
   * Code page names accepted by w3SetCodePage, matched case-insensitively.
   */
  private String CODE_TYPE[];

  /**
   * Starts with no selected collection, no pending error and no buffers; the two byte buffers are
   * allocated lazily on the first request that needs them.
   */
  public Search() {
    int nIndex = 0;

    for(int i=0; i<JConst.MAX_COLL_NUM; i++) {
      m_collReady[i] = 0;
    }
    m_commonCollReady = 0;

    m_nColl = -1;

    m_curPropertyField = null;


    // 초기화
    m_data = new String[JConst.MAX_RF_NUM];
    for ( int i = 0; i < JConst.MAX_RF_NUM; i++ ) {
      m_data[i] = null;
    }

    m_RtBuffer = null;
    m_strBuffer = null;

    m_pQuery = new Query();
    m_pQueryResult = new QueryResult();
    m_pRtQuery = new RtQuery();

    m_err = 0;

    m_errApi = "";
    m_errCollName = "";

    // Nine names are stored in order; w3SetCodePage scans indices 0 to MAX_CODEPAGE_NUM-1 of this
    // array.
    CODE_TYPE = new String[JConst.MAX_CODEPAGE_NUM];
    CODE_TYPE[nIndex++] = new String("CP949");
    CODE_TYPE[nIndex++] = new String("EUC-KR");
    CODE_TYPE[nIndex++] = new String("UTF-8");
    CODE_TYPE[nIndex++] = new String("UTF8");
    CODE_TYPE[nIndex++] = new String("SHIFT-JIS");
    CODE_TYPE[nIndex++] = new String("EUC-JP");
    CODE_TYPE[nIndex++] = new String("GB2312");
    CODE_TYPE[nIndex++] = new String("BIG5");
    CODE_TYPE[nIndex++] = new String("ISO8859-15");
  }
  /**
   * First error wins: while m_err is nonzero a new code is ignored, so the reported error is the
   * earliest failure, not the latest. This overload also clears the function and collection names.
   */
  public void SetLastError(int errorCode) {
    if(m_err == 0) {
      m_err = errorCode;
      m_errApi = "";
      m_errCollName = "";
    }
  }

  /**
   * Same first-error-wins rule, also recording the API name and collection text that
   * w3GetErrorInfo passes to JErrorCode.getString.
   */
  public void SetLastError(int errorCode, String fuName, String collName) {
    if(m_err == 0) {
      m_err = errorCode;
      m_errApi = fuName;
      m_errCollName = collName;
    }
  }
  /**
   * The only general way to clear a pending error; w3ConnectServer clears only a prior connect
   * failure.
   */
  public void SetNoError() {
    m_err = 0;
    m_errApi = "";
    m_errCollName = "";
  }

  /**
   * Returns 0 if usable, -1 for null or blank, -2 if longer than MAX_NAME_LEN. Length is measured
   * after trim, but callers keep and store the untrimmed string.
   */
  private int CheckString(String fuName, String collName, String stString) {

    if(stString == null) {
      SetLastError(JErrorCode.E_NULL_INPUT_STRING, fuName, collName);
      return -1;
    }

    String stTemp = stString.trim();
    if(stTemp.length() == 0) {
      SetLastError(JErrorCode.E_NULL_INPUT_STRING, fuName, collName);
      return -1;
    }

    if(stTemp.length() > JConst.MAX_NAME_LEN) {
      SetLastError(JErrorCode.E_EXCEED_MAX_NAME_LEN, fuName, collName);
      return -2;
    }
    return 0;
  }

  /**
   * Same checks as CheckString, applied to a collection name; on overlength the trimmed name is
   * recorded with the error, while null or blank records an empty name.
   */
  private int CheckStringArgv1(String fuName, String collName) {
    if(collName == null) {
      SetLastError(JErrorCode.E_NULL_INPUT_STRING, fuName, "");
      return -1;
    }
    String stTemp = collName.trim();
    if(stTemp.length() == 0) {
      SetLastError(JErrorCode.E_NULL_INPUT_STRING, fuName, "");
      return -1;
    }

    if(stTemp.length() > JConst.MAX_NAME_LEN) {
      SetLastError(JErrorCode.E_EXCEED_MAX_NAME_LEN, fuName, stTemp);
      return -2;
    }
    return 0;
  }

  /**
   * Validates a collection name and then a second name-like argument; -1/-2 concern the collection
   * and -3/-4 the second string, with errors recorded against the trimmed collection name.
   */
  private int CheckStringArgv2(String fuName, String collName, String stString) {
    if(collName == null) {
      SetLastError(JErrorCode.E_NULL_INPUT_STRING, fuName, "");
      return -1;
    }
    String stTemp = collName.trim();
    if(stTemp.length() == 0) {
      SetLastError(JErrorCode.E_NULL_INPUT_STRING, fuName, "");
      return -1;
    }

    if(stTemp.length() > JConst.MAX_NAME_LEN) {
      SetLastError(JErrorCode.E_EXCEED_MAX_NAME_LEN, fuName, stTemp);
      return -2;
    }

    if(stString == null) {
      SetLastError(JErrorCode.E_NULL_INPUT_STRING, fuName, stTemp);
      return -3;
    }

    String stTemp2 = stString.trim();
    if(stTemp2.length() == 0) {
      SetLastError(JErrorCode.E_NULL_INPUT_STRING, fuName, stTemp);
      return -3;
    }

    if(stTemp2.length() > JConst.MAX_NAME_LEN) {
      SetLastError(JErrorCode.E_EXCEED_MAX_NAME_LEN, fuName, stTemp);
      return -4;
    }
    return 0;

  }


  /**
   * Looks up the request-side settings object for a collection that must have been added with
   * w3AddCollection or w3AddAliasCollection; unknown names record E_NO_COLLECTION_SELECTED and
   * return null.
   */
  private Query_Coll GetQueryCollInfo(String fuName, String collName) {
    Query_Coll queryColl = null;

    queryColl = m_pQuery.GetQueryCollInfo(collName);
    if(queryColl != null) {
      return queryColl;
    }

    SetLastError(JErrorCode.E_NO_COLLECTION_SELECTED, fuName, collName);
    return queryColl;
  }

  // nColl, data 셋팅 
  private int SelectCollection(String fuName, String collName, boolean checkData) {
    // While an error is pending no collection can be selected, so every result getter fails until
    // SetNoError is called.
    if(m_err != 0) {
      return -1;
    }
    // A negative index means the decoded reply has no collection by that name.
    int nColl = m_pQueryResult.SelectCollection(collName);

    // 존재하지 않는 컬렉션
    if(nColl < 0) {
      SetLastError(JErrorCode.E_COLLECTION_NOTFOUND, fuName, collName);
      return -2;
    }

    // The result object is fetched only when the collection changes; on a repeat selection
    // checkData is not re-evaluated because the cached object was already checked.
    if(m_nColl != nColl) {  // 현재 컬렉션과 다름
      m_queryResultColl = m_pQueryResult.GetQueryResult(nColl);

      if(m_queryResultColl == null) {
        return -3;
      }

      // checkData is true for document getters and false for analysis replies, which carry no
      // document rows; -3 and -4 return without recording an error.
      if(checkData) {
        // 결과가 없는 컬렉션
        if(m_queryResultColl.data == null) {
          return -4;
        }
      }

      m_nColl = nColl;

    }

    // Cleared even when the same collection is re-selected, so any getter call invalidates a
    // property-group selection.
    m_curPropertyField = null;
    return 0;
  }

  // groupIndex, docIndexInGroup -> docIndex로 변환
  private int GetDocIndexInGroup(String fuName, String collName, 
      int groupIndex, int docIndexInGroup) {
    // Maps a (group, position in group) pair to a flat row index: groupFirstDocIdx gives where the
    // group starts. Example: groupFirstDocIdx[1] = 3, groupDocListCount[1] = 2, docIndexInGroup 1
    // gives 3 + 1 = 4; docIndexInGroup 2 fails with -4.
    int docIndex = 0;

    if (groupIndex < 0 || docIndexInGroup < 0) {
      SetLastError(JErrorCode.E_INVALID_MIN_INDEX, fuName, collName);
      return -1;
    }

    if(groupIndex >= m_queryResultColl.groupCount) {
      SetLastError(JErrorCode.E_INVALID_GROUP_INDEX, fuName, collName);
      return -2;
    }

    // The -3 and -5 paths return without recording an error.
    if(m_queryResultColl.groupDocListCount == null) {
      // assert(0)
      return -3; 
    }

    if(docIndexInGroup >= 
        m_queryResultColl.groupDocListCount[groupIndex]) { 
      SetLastError(JErrorCode.E_INVALID_DOC_INDEX_INGROUP, fuName, collName);
      return -4;
    }

    if(m_queryResultColl.groupFirstDocIdx == null) {
      // assert(0)
      return -5; 
    }

    docIndex = m_queryResultColl.groupFirstDocIdx[groupIndex] 
      + docIndexInGroup;
    // A computed index outside the flat row range means group data and row count disagree,
    // reported as a packet error.
    if(docIndex < 0 || docIndex >= m_queryResultColl.count) { 
      SetLastError(JErrorCode.E_INVALID_PACKET_RELATED_GROUPBY);
      return -6; 
    }
    return docIndex;
  }

  // groupIndex -> firstDocIndex로 변환
  private int GetFirstDocIndex(String fuName, String collName, int groupIndex) {
    // Returns the flat row index of a group's first document. The per-group getters read group
    // totals from that row's metaInfo and rank.
    int docIndex = 0;

    if (groupIndex < 0) {
      SetLastError(JErrorCode.E_INVALID_MIN_INDEX, fuName, collName);
      return -1;
    } 

    if(groupIndex >= m_queryResultColl.groupCount) {
      SetLastError(JErrorCode.E_INVALID_GROUP_INDEX, fuName, collName);
      return -2;
    }

    if(m_queryResultColl.groupFirstDocIdx == null) {
      return -3; // assert(0)
    }

    docIndex = m_queryResultColl.groupFirstDocIdx[groupIndex];

    if(docIndex < 0 || docIndex >= m_queryResultColl.count) { 
      SetLastError(JErrorCode.E_INVALID_PACKET_RELATED_GROUPBY);
      return -4; 
    }

    return docIndex;
  }

  private int GetSearchFieldIndex(String fuName, String collName, 
      String field) {
    // Requires a previous successful selection; it then re-selects colName without the data check,
    // because analysis replies also carry search fields.
    if(m_nColl < 0) { // 현재 컬렉션이 없는 경우
      return -1;
    }

    if(SelectCollection(fuName, collName, false) < 0) {
      return -2;
    }

    // Exact, case-sensitive match; the position found is the index into KmaKeywordsByField.
    for(int i=0; i < m_queryResultColl.kmaSearchFieldCount; i++) {
      if((m_queryResultColl.kmaSearchField[i]).compareTo(field) == 0) {
        return i;
      }
    }
    return -3; // 검색필드 리스트에 없음
  }

  /////////////////////////////////////////////////////////////////////////
  // public 함수 정의
  /////////////////////////////////////////////////////////////////////////
  public int w3GetLastError() {
    // Returns the pending code, or 0 if none.
    return m_err;
  }

  public String w3GetErrorInfo() {
    return w3GetErrorInfo(w3GetLastError());
  }

  public String w3GetErrorInfo(int errorCode) {
    // Always formats with the names recorded for the pending error, even when a different code is
    // passed in.
    return JErrorCode.getString(errorCode, m_errApi, m_errCollName);
  }

  ////////////////////////////////////////////////////////////////////////////
  ////////              서버에 직접 접속 관련 API 
  ////////////////////////////////////////////////////////////////////////////
  public int w3ConnectServer(String hostname, int port, int timeout) {
    // Opens the connection used by every later Recv call; the same timeout is used for connecting
    // and for each blocking read.
    String fuName = "w3ConnectServer";

    // Zero is accepted; for java.net.Socket a zero connect or read timeout means wait
    // indefinitely.
    if(timeout < 0) {
      SetLastError(JErrorCode.E_INVALID_TIMEOUT, fuName, "");
      return -2;
    }

    try{
      InetSocketAddress sockaddr = new InetSocketAddress(hostname, port);
      mSocket = new Socket();
      mSocket.connect(sockaddr, timeout);
      // With SO_TIMEOUT set, a stalled read throws SocketTimeoutException, an
      // InterruptedIOException, which Read maps to -2.
      mSocket.setSoTimeout(timeout);

      mis = new DataInputStream(mSocket.getInputStream());
      mos = new DataOutputStream(mSocket.getOutputStream());
      // 이전 접속 에러 해제
      if(m_err == JErrorCode.E_CONNECT_SERVER_FAILED) { this.SetNoError(); }

      return 0;
    }catch(Exception e) {
      SetLastError(JErrorCode.E_CONNECT_SERVER_FAILED, fuName, "");
      return -1;
    }
  }

  /**
   * Exceptions are ignored, including when called before any successful connect, so it can be
   * called on every exit path.
   */
  public void w3CloseServer() {

    try{
      mis.close();
      mos.close();
      mSocket.close();
    }catch(Exception e) {

    }
  }

  /**
   * Exceptions are swallowed, so a failed send only shows up later as a short or failed Read of
   * the reply header.
   */
  private void Write(byte buf[], int len) {

    try{
      mos.write(buf, 0, len);
    }catch(Exception e) {

    }                                                                                                          
  }

  // 반환값 -2 : 타임아웃, -1 : 수신 에러
  private int Read(byte buf[], int len) {

    // Loops because one read may return fewer bytes than asked. On end of stream it returns the
    // bytes read so far, which callers detect as a length mismatch.
    try{


      int leftBytes = len;
      int totalRead = 0;
      int curRead = 0;

      while(leftBytes > 0){
        curRead = 0;
        curRead = mis.read(buf, totalRead, leftBytes);
        if(curRead<=0) {
          return totalRead;
        }

        leftBytes -= curRead;
        totalRead += curRead;

      }

      return totalRead;

    }catch(InterruptedIOException e) {
      return -2;
    } catch(Exception e) {
      return -1;
    }

  }

  // Common result를 위한 recv 처리
  public int w3RecvResult(int closeFlag) {
    // Search request: full per-collection checks, REQ_EX_QUERY command and result decoding with
    // document rows.
    return RecvCommonResult(closeFlag, true, "w3RecvResult");
  }

  /**
   * Analysis request: requires only search fields per collection plus a nonempty common query, and
   * decodes with decodeAnalyzeQuery.
   */
  public int w3RecvAnalyzedQuery(int closeFlag) {
    return RecvCommonResult(closeFlag, false, "w3RecvAnalyzedQuery");
  }

  // closeFlag : 0 연결유지, 2 쿼리 초기화, 3 연결종료
  // nRet   = -1 : 이전 에러가 남아있는 경우
  // nRet   = -2 : Parameter Error
  // nRet   = -3 : Common Query 설정 안된경우
  // nRet   = -4 : 컬렉션별 필수 설정이 안된 경우
  // nRet   = -5 : boost 사용시 WEIGHT 정렬필드 설정안한 경우
  // nRet   = -6 : SetQuery()
  // nRet   = -7 : isReadyToRecv()
  // nRet   = -8 : strbuffer::new ERROR
  // nRet   = -9 : encode()
  // nRet   = -10: encode()
  // nRet   = -11: read header에러
  // nRet   = -12: 서버 에러코드 수신
  // nRet   = -13: 에러코드와 바디를 함께 수신
  // nRet   = -14: 수신바디의 크기가 0
  // nRet   = -15: 수신바디의 크기가 10M초과
  // nRet   = -16: strbuffer::new
  // nRet   = -17: read body에러
  // nRet   = -18: decode()
  // nRet   = -19: GetCollectionNames()
  // nRet   = -20: 기본 컬렉션 결과 select 에러
  // nRet   = -30: 예외처리
  private int RecvCommonResult(int closeFlag, 
      boolean recvResultFlag, String fuName) {
    // The steps are validate state, encode, send header and body, read reply header, validate it,
    // read body, optionally close, decode and select the first collection. Close mode 3 closes the
    // connection on every early return once the mode is known valid.
    try{

      // A pending error from any earlier call stops the request before anything is sent.
      if(m_err != 0) {
        if(closeFlag == 3) w3CloseServer();
        return -1;
      }

      // Unlike the other checks, an invalid mode closes the connection regardless of mode.
      if(closeFlag != 0 
          && closeFlag != 2
          && closeFlag != 3) {
        SetLastError(JErrorCode.E_INVALID_RECV_MODE, fuName, "");
        w3CloseServer();
        return -2;
      }

      // 기본정보 확인
      if(m_commonCollReady != QUERY_COMMON_COLL_READY) {
        SetLastError(JErrorCode.E_INVALID_COMMON_QUERY);
        if(closeFlag == 3) {
          w3CloseServer();
        }
        return -3;
      }

      // 통계검색 query
      if(!recvResultFlag) {
        // 통계검색시 Query 필수
        if (m_queryCommon.queryString.length() == 0) {
          SetLastError(JErrorCode.E_INVALID_COMMON_QUERY);
          if(closeFlag == 3) {
            w3CloseServer();
          }
          return -3;
        }
      }

      // Checks each added collection by position, using the same index space the setters used for
      // m_collReady.
      for(int i=0; i<m_pQuery.GetCollectionCount(); i++) {

        if(recvResultFlag) {
          // A search collection needs page, sort, and either search fields or a date/ex/boost
          // filter. Example: 0x0002|0x0040|0x0020 = 0x0062 passes; 0x0002|0x0040 = 0x0042 fails.
          if((m_collReady[i] & QUERY_COLL_STATUS_PAGE) == 0 
              || (m_collReady[i] & QUERY_COLL_STATUS_SORT) == 0
              || (m_collReady[i] & (QUERY_COLL_STATUS_SF | QUERY_COLL_STATUS_SEF)) == 0) {
            SetLastError(JErrorCode.E_INSUFFICIENT_QUERY_CONDITION);
            if(closeFlag == 3) 
              w3CloseServer();
            return -4;
          }

          Query_Coll queryColl = null;
          queryColl = m_pQuery.GetQueryCollInfo(i);                
          if( queryColl != null){

            // A category boost, and below a search boost, is only accepted once a "WEIGHT" sort
            // has been added; the error text hints at the needed w3AddSortField call.
            if((queryColl.boostType == JConst.CATEGORY_BOOST) && 
                !queryColl.isWeightSortOn) {
              String boostfieldName = m_pQuery.GetCollectionName(i);
              String fieldName = "";
              if(boostfieldName != null){
                fieldName = boostfieldName+", \"WEIGHT\", 0/1";
              }
              SetLastError(JErrorCode.E_WEIGHT_NOT_FOUND_IN_SORT_CONDITION,"Call w3AddSortField", fieldName);
              if(closeFlag == 3) {
                w3CloseServer();
              }
              return -5;
            }
            //searchBoost적용시 가중치 정렬 필요
            else if(queryColl.searchBoostFieldCount > 0 && !queryColl.isWeightSortOn){
              String boostfieldName = m_pQuery.GetCollectionName(i);
              String fieldName = "";
              if(boostfieldName != null){
                fieldName = boostfieldName+", \"WEIGHT\", 0/1";
              }
              SetLastError(JErrorCode.E_WEIGHT_NOT_FOUND_IN_SORT_CONDITION,"Call w3AddSortField", fieldName);
              if(closeFlag == 3) {
                w3CloseServer();
              }
              return -5;                            }
          }
        }
        else {
          // Analysis needs only search fields; date, ex-query and boost filters do not satisfy it.
          if((m_collReady[i] & QUERY_COLL_STATUS_SF) 
              == 0
            ) {
            SetLastError(JErrorCode.E_INSUFFICIENT_QUERY_CONDITION);
            if(closeFlag == 3) 
              w3CloseServer();
            return -4;
          }
        }
      }

      // Copies the common settings into m_pQuery just before encoding, so common setters may be
      // called in any order before the request.
      if ( SetQuery() < 0 ) {
        if(closeFlag == 3) w3CloseServer();
        return -6;
      }

      if(m_pQuery.isReadyToRecv() == 0) {
        SetLastError(JErrorCode.E_INSUFFICIENT_QUERY_CONDITION);
        if(closeFlag == 3) w3CloseServer();
        return -7;
      }

      // The send/receive buffer is created once and reused across requests; it is replaced only
      // when a reply is larger than MAX_RECV_BUF_SIZE.
      if(m_strBuffer == null) {
        m_strBuffer = new byte[JConst.MAX_RECV_BUF_SIZE];
        if(m_strBuffer == null) {
          SetLastError(JErrorCode.E_INSUFFICIENT_MEMORY, fuName, "");
          if(closeFlag == 3) w3CloseServer();
          return -8;
        }
      }

      int sendlen = 0;
      if(recvResultFlag) {
        sendlen = m_pQuery.encode(m_strBuffer);
      }
      else {
        sendlen = m_pQuery.encodeAnalyzeQuery(m_strBuffer);
      }

      // Encode failures are reported as no collection selected; -1 from the encoder maps to -9 and
      // any other negative to -10.
      if(sendlen < 0) {
        SetLastError(JErrorCode.E_NO_COLLECTION_SELECTED, fuName, "");
        if(closeFlag == 3) w3CloseServer();
        if(sendlen == -1)
          return -9;
        else
          return -10;
      }

      // Mode 2 resets the query after it is encoded into the buffer, so the request being sent is
      // unaffected and the next one starts from empty collections.
      if(closeFlag == 2) {
        m_pQuery.init();
      }
      // Request header layout: 4-byte body length, 2-byte protocol version, 2-byte command, 4
      // reserved bytes, 12 bytes in all, followed by the encoded body.
      byte header[] = new byte[12];
      Encode enc = new Encode(header);
      enc.Append4(sendlen);
      enc.Append2(JConst.VERSION_NUM); // version
      if(recvResultFlag) {
        enc.Append2(JConst.REQ_EX_QUERY); // command
      }
      else {
        enc.Append2(JConst.REQ_ANALYZE_QUERY); // command
      }
      enc.Append4(0);

      // write
      Write(header, 12);
      Write(m_strBuffer, sendlen);

      // read header
      int read_len = Read(header, 12);
      // The reply header is read into the same 12-byte array, overwriting the request header.
      if(read_len != 12) {
        if(read_len == -2) {
          SetLastError(JErrorCode.E_RECV_RESULT_TIMEOUT, fuName, "");
        }
        else {
          SetLastError(JErrorCode.E_RECV_RESULT_FAILED, fuName, "");
        }

        if(closeFlag == 3) w3CloseServer();
        return -11;
      }

      // Reply header layout: 4-byte body length, 4-byte server error code, 4 reserved bytes.
      Decode dec = new Decode(header);
      int errcode = 0, packetlen = 0;
      packetlen = dec.Read4();
      errcode = dec.Read4();
      dec.Read4(); // reserve
      // A server error with no body records the server's own code; an error with a body, or no
      // error with an empty body, is treated as a malformed packet.
      if(errcode != JErrorCode.QP_NO_ERROR && packetlen == 0) {
        SetLastError(errcode);
        if(closeFlag == 3) w3CloseServer();
        return -12;
      }
      if(errcode != JErrorCode.QP_NO_ERROR && packetlen != 0) {
        SetLastError(JErrorCode.E_INVALID_RESULT_PACKET, fuName, "");
        if(closeFlag == 3) w3CloseServer();
        return -13;
      }
      if(packetlen == 0) {
        SetLastError(JErrorCode.E_INVALID_RESULT_PACKET, fuName, "");
        if(closeFlag == 3) w3CloseServer();
        return -14;
      }
      // Replies above MAX_API_RESULT_BUF_SIZE are refused before reading, leaving the body unread
      // on the stream.
      if(packetlen > JConst.MAX_API_RESULT_BUF_SIZE) {
        SetLastError(JErrorCode.E_EXCEED_MAX_RESULT_SIZE);
        if(closeFlag == 3) w3CloseServer();
        return -15;
      }

      // 수신버퍼가 기본버퍼보다 크면
      if(packetlen > JConst.MAX_RECV_BUF_SIZE) {
        // The larger buffer replaces m_strBuffer and stays for later requests; the extra byte is
        // not written by Read.
        m_strBuffer = new byte[packetlen+1];
        if(m_strBuffer == null) {
          SetLastError(JErrorCode.E_INSUFFICIENT_MEMORY, fuName, "");
          if(closeFlag == 3) w3CloseServer();
          return -16;
        }
      }

      // read body
      read_len = Read(m_strBuffer, packetlen);
      // A short body count, a timeout or an I/O error all abort before decoding.
      if(read_len != packetlen) {
        if(read_len == -2) {
          SetLastError(JErrorCode.E_RECV_RESULT_TIMEOUT, fuName, "");
        }
        else {
          SetLastError(JErrorCode.E_RECV_RESULT_FAILED, fuName, "");
        }

        if(closeFlag == 3) w3CloseServer();

        return -17;
      }

      // recv연결 끊기
      if(closeFlag == 3) w3CloseServer();

      // decode
      int ret = 0;
      // Search replies are decoded with a row cap of MAX_RESULT_LIMIT and converted to strings
      // using the code page from w3SetCodePage.
      if(recvResultFlag) {
        ret = m_pQueryResult.decode_body_data(m_strBuffer, 
            m_queryCommon.localEncoding, JConst.MAX_RESULT_LIMIT);
      }
      else {
        ret = m_pQueryResult.decodeAnalyzeQuery(m_strBuffer, 
            m_queryCommon.localEncoding);
      }
      if(ret < 0) {
        SetLastError(JErrorCode.E_INVALID_RESULT_PACKET, fuName, "");
        return -18; // decode 에러
      }

      // nColl, data 셋팅 // 현재 Select Collection
      String[] arrColl = new String[JConst.MAX_COLL_NUM];

      // After decoding, the first returned collection is selected so getters work straight away.
      // m_err is known to be zero here, so SelectCollection can succeed; analysis passes checkData
      // false because it has no rows.
      if(w3GetCollectionNames(arrColl) < 0) {
        SetLastError(JErrorCode.E_COLLECTION_NOTFOUND, fuName, "");
        return -19;
      }

      // 첫번째 Collection Select
      if(SelectCollection(fuName, arrColl[0], recvResultFlag) < 0) {
        return -20;
      }
      return 0;
    } catch (Exception e) {
      // Any runtime exception closes the connection regardless of the requested mode.
      e.printStackTrace();
      w3CloseServer();
    return -30;
  }
}

// Common 설정 API 셋팅 함수
private int SetQuery()
{
  // Always returns 0; callers still check it for a negative result.
  m_pQuery.SetQueryCommon(m_queryCommon);
  return 0;
}

/**
 * Fetches stored documents by uid instead of running a search. It needs only the code page, not a
 * common query, and each collection needs result fields and at least one uid added with w3AddUid.
 */
public int w3RecvDocument(int closeFlag) {
  String fuName = "w3RecvDocument";
  try{
    if(m_err != 0) {
      if(closeFlag == 3) w3CloseServer();
      return -1;
    }

    if(closeFlag != 0 
        && closeFlag != 2
        && closeFlag != 3) {
      SetLastError(JErrorCode.E_INVALID_RECV_MODE, fuName, "");
      w3CloseServer();
      return -2;
    }

    // 기본정보 확인
    if( (m_commonCollReady & QUERY_COMMON_STATUS_SETCODE) == 0) {
      SetLastError(JErrorCode.E_INVALID_COMMON_QUERY);
      if(closeFlag == 3) {
        w3CloseServer();
      }
      return -3;
    }

    Query_Coll queryColl = null;
    for(int i=0; i<m_pQuery.GetCollectionCount(); i++) {
      if( (m_collReady[i] & QUERY_COLL_STATUS_RF) == 0){
        SetLastError(JErrorCode.E_NO_RESULT_FIELD);
        if(closeFlag == 3) w3CloseServer();
        return -4;
      }

      queryColl = null;
      queryColl = m_pQuery.GetQueryCollInfo(i);														
      if(queryColl == null) {
        SetLastError(JErrorCode.E_NO_COLLECTION_SELECTED, fuName, "");
        if(closeFlag == 3) w3CloseServer();
        return -5;
      }
      if(queryColl.uidCount <= 0) {
        SetLastError(JErrorCode.E_INVALID_UID_INPUT);
        if(closeFlag == 3) w3CloseServer();
        return -6;
      }
    }

    if(SetQuery() < 0) {
      if(closeFlag == 3) w3CloseServer();
      return -7;
    }

    if(m_strBuffer == null) {
      m_strBuffer = new byte[JConst.MAX_RECV_BUF_SIZE];
    }

    if(m_strBuffer == null) {
      SetLastError(JErrorCode.E_INSUFFICIENT_MEMORY, fuName, "");
      if(closeFlag == 3) w3CloseServer();
      return -8;
    }

    int sendlen = 0;
    if((sendlen = m_pQuery.encodeUid(m_strBuffer)) < 0) {
      SetLastError(JErrorCode.E_NO_COLLECTION_SELECTED, fuName, "");
      if(closeFlag == 3) w3CloseServer();
      // Returns the encoder's own negative value instead of a fixed code.
      return sendlen;
    }
    if(closeFlag == 2) {
      m_pQuery.init();
    }

    byte header[] = new byte[12];
    Encode enc = new Encode(header);
    enc.Append4(sendlen);
    enc.Append2(JConst.VERSION_NUM); // version
    enc.Append2(JConst.REQ_UID_QUERY); // command
    enc.Append4(0);

    // write
    Write(header, 12);
    Write(m_strBuffer, sendlen);

    // read header
    int read_len = Read(header, 12);
    if(read_len != 12) {
      if(read_len == -2) {
        SetLastError(JErrorCode.E_RECV_RESULT_TIMEOUT, fuName, "");
      }
      else {
        SetLastError(JErrorCode.E_RECV_RESULT_FAILED, fuName, "");
      }

      if(closeFlag == 3) w3CloseServer();
      return -9;
    }

    Decode dec = new Decode(header);
    int errcode = 0, packetlen = 0;
    packetlen = dec.Read4();
    errcode = dec.Read4();
    dec.Read4(); // reserve
    if(errcode != JErrorCode.QP_NO_ERROR && packetlen == 0) {
      SetLastError(errcode);
      if(closeFlag == 3) w3CloseServer();
      // Returns the server's error code itself rather than a fixed negative number.
      return errcode;
    }
    if(errcode != JErrorCode.QP_NO_ERROR && packetlen != 0) {
      SetLastError(JErrorCode.E_INVALID_RESULT_PACKET, fuName, "");
      if(closeFlag == 3) w3CloseServer();
      return -10;
    }
    if(packetlen == 0) {
      SetLastError(JErrorCode.E_INVALID_RESULT_PACKET, fuName, "");
      if(closeFlag == 3) w3CloseServer();
      return -11;
    }
    if(packetlen > JConst.MAX_API_RESULT_BUF_SIZE) {
      SetLastError(JErrorCode.E_EXCEED_MAX_RESULT_SIZE);
      if(closeFlag == 3) w3CloseServer();
      return -12;
    }

    // 수신버퍼가 기본버퍼보다 크면
    if(packetlen > JConst.MAX_RECV_BUF_SIZE) {
      // As in RecvCommonResult, the enlarged buffer replaces the shared m_strBuffer for later
      // requests.
      m_strBuffer = new byte[packetlen+1];
      if(m_strBuffer == null) {
        SetLastError(JErrorCode.E_INSUFFICIENT_MEMORY, fuName, "");
        if(closeFlag == 3) w3CloseServer();
        return -13;
      }
    }
    // read body
    read_len = Read(m_strBuffer, packetlen);
    if(read_len != packetlen) {
      if(read_len == -2) {
        SetLastError(JErrorCode.E_RECV_RESULT_TIMEOUT, fuName, "");
      }
      else {
        SetLastError(JErrorCode.E_RECV_RESULT_FAILED, fuName, "");
      }

      if(closeFlag == 3) w3CloseServer();
      return -15;
    }

    // recv연결 끊기
    if(closeFlag == 3) w3CloseServer();

    // decode
    int ret = m_pQueryResult.decode_body_data(m_strBuffer, 
        m_queryCommon.localEncoding, JConst.MAX_RESULT_LIMIT);
    if(ret < 0) {
      SetLastError(JErrorCode.E_INVALID_RESULT_PACKET, fuName, "");
      // Returns the decoder's own negative value.
      return ret; // decode 에러
    }

    // nColl, data 셋팅 // 현재 Select Collection
    String[] arrColl = new String[JConst.MAX_COLL_NUM];

    if(w3GetCollectionNames(arrColl) < 0) {
      SetLastError(JErrorCode.E_COLLECTION_NOTFOUND, fuName, "");
      return -14;
    }

    // 첫번째 Collection Select
    if(SelectCollection(fuName, arrColl[0], true) < 0) {
      return -1;
    }

  }catch(Exception e) {
    e.printStackTrace();
    w3CloseServer();
    return -1;
  }
  return 0;
}

private void initAll()
{
  m_pQuery.init();
}

/////////////////////////////////////////////////////////////////////////////
////////              검색어 set API 
/////////////////////////////////////////////////////////////////////////////

public int w3AddCollection(String chColName)
{
  // On success returns the number of collections now added, e.g. 1 after the first call; later
  // setters refer to the collection by this name.
  String fuName = "w3AddCollection";
  if((CheckStringArgv1(fuName, chColName)) < 0) {
    return -1;
  }

  int ret = 0;
  // Only -2 from AddQueryColl (limit reached) records an error; other negatives return -2 with no
  // error recorded.
  if((ret = m_pQuery.AddQueryColl(chColName)) < 0) {
    if(ret == -2) {
      SetLastError(JErrorCode.E_EXCEED_COLLECTION_NUM_LIMIT, fuName, chColName);
    }
    return -2;
  }    

  ret = m_pQuery.GetCollectionCount();
  return ret;

}

// realCollName : 실제 컬렉션 명, chColName : 별칭 컬렉션 명
public int w3AddAliasCollection(String chColName, String realCollName)
{
  // Adds a collection under an alias name, keeping the real name alongside, so one real collection
  // can appear several times with different settings. Setters and getters use the alias name.
  String fuName = "w3AddAliasCollection";
  if(( CheckStringArgv2(fuName, chColName, realCollName)) < 0) {
    return -1; 
  }

  // 별칭의 컬렉션 명은 실제 컬렉션 명과 달라야 합니다.
  if (chColName.equals(realCollName)) {
    SetLastError(JErrorCode.E_ALIAS_COLL_NAME_IS_EQUAL_TO_REAL_COLL_NAME, fuName, (chColName+","+realCollName));
    return -2;
  }

  int ret = 0;
  if((ret = m_pQuery.AddQueryColl(chColName)) < 0) {
    if(ret == -2) {
      SetLastError(JErrorCode.E_EXCEED_COLLECTION_NUM_LIMIT, fuName, (chColName+","+realCollName));
    }
    return -3; 
  }    

  // 별칭 컬렉션 설정
  Query_Coll queryColl;
  // The alias was just added, so this lookup is expected to find it; the alias fields below are
  // what mark the entry as an alias.
  queryColl = GetQueryCollInfo(fuName, chColName);	    
  if (queryColl == null) {
    return -4;
  }

  queryColl.isAlias = 1;
  queryColl.aliasCollName = chColName;
  queryColl.realCollName = realCollName;


  ret = m_pQuery.GetCollectionCount();

  return ret;
}

/**
 * The code page must be set first, and that failure returns -505. The query is stored trimmed, so
 * a blank string is accepted and still marks BASIC; an over-long query returns -2 without
 * recording an error.
 */
public int w3SetCommonQuery(String queryString)
{
  String fuName = "w3SetCommonQuery";
  if((m_commonCollReady & QUERY_COMMON_STATUS_SETCODE) == 0 ) {
    SetLastError(JErrorCode.FIRST_SET_CODE_PAGE);
    return -505;
  }  

  if(queryString == null) {
    SetLastError(JErrorCode.E_NULL_INPUT_STRING, fuName, "");
    return -1; 
  }
  String str = queryString.trim();
  if (str.length() > JConst.MAX_QUERY_LEN)
    return -2;

  m_queryCommon.queryString = str;

  m_commonCollReady |= QUERY_COLL_STATUS_BASIC;

  return 0;
}

public int w3SetQueryAnalyzer(String collName, int bUseKma, int bIsCase)
{
  String fuName = "w3SetQueryAnalyzer";

  // The collection is looked up before the value ranges are checked, so an unknown collection is
  // reported even when the values are also invalid.
  if((CheckStringArgv1(fuName, collName)) < 0) {
    return -1; 
  }

  Query_Coll queryColl = null;
  queryColl = GetQueryCollInfo(fuName, collName);	    
  if (queryColl == null) { 
    return -2;
  }	

  // bUseKma may be 0 to 4 and is stored as given; bIsCase must be 0 or 1. Both range errors return
  // -3.
  if (bUseKma < 0 || bUseKma > 4) {
    SetLastError(JErrorCode.E_INVALID_KMA_VALUE, fuName, collName);
    return -3;
  }

  if (bIsCase < 0 || bIsCase > 1) {
    SetLastError(JErrorCode.E_INVALID_CASE_SENSITIVE_VALUE, fuName, collName);
    return -3;
  }

  if( bUseKma == 0 )
    queryColl.useKMA = 0;
  else
    queryColl.useKMA = (byte)bUseKma;

  if( bIsCase == 0 )
    queryColl.isCase = 0;
  else
    queryColl.isCase = 1;

  return 0;
}

public int w3SetQueryLog( int nValue )
{
  // Only the low 8 bits are kept, e.g. 0x1FF becomes byte 0xFF (-1 as a Java byte).
  m_queryCommon.queryLog = (byte)(nValue & 0xff);

  return 0;
}

public int w3SetCodePage(String localCode)
{
  String fuName = "w3SetCodePage";
  if(localCode == null) {
    SetLastError(JErrorCode.E_NULL_INPUT_STRING, fuName, "");
    return -1;
  }

  String strLocalCode = localCode.trim();
  if(strLocalCode.length() == 0) {
    SetLastError(JErrorCode.E_NULL_INPUT_STRING, fuName, "");
    return -1; 
  }

  int i = 0;
  // Case-insensitive match against the supported list; the loop index reaching MAX_CODEPAGE_NUM
  // means no match.
  for(i=0; i<JConst.MAX_CODEPAGE_NUM; i++) {

    if(strLocalCode.equalsIgnoreCase(CODE_TYPE[i])) {
      break;
    }
  }

  if(i>=JConst.MAX_CODEPAGE_NUM) {
    SetLastError(JErrorCode.E_INVALID_CODEPAGE);
    return -2; 
  }

  // Stores the caller's trimmed spelling, not the list entry, e.g. "utf-8" stays "utf-8"; this
  // string is later passed to the decoders and the realtime query.
  m_queryCommon.localEncoding = new String(strLocalCode);
  // SETCODE is the precondition for w3SetCommonQuery and for all three receive paths.
  m_commonCollReady |= QUERY_COMMON_STATUS_SETCODE;

  return 0;
}

// sessionIP : 100, sessionUserID : 100, sessionReserved : 100
public int w3SetSessionMgr( String ip, String id, String reserve )
{
  // All three values are required and are trimmed; each may be at most MAX_SESSION_VALUE_LEN
  // characters after trimming, and an empty value is allowed.
  String fuName = "w3SetSessionMgr";
  if( ip == null || id == null || reserve == null ) {
    SetLastError(JErrorCode.E_NULL_INPUT_STRING, fuName, "");
    return -1;
  } 

  String stIP = ip.trim();
  String stID = id.trim();
  String stRE = reserve.trim();

  if( stIP.length() > JConst.MAX_SESSION_VALUE_LEN 
      || stID.length() > JConst.MAX_SESSION_VALUE_LEN 
      || stRE.length() > JConst.MAX_SESSION_VALUE_LEN ) {
    SetLastError(JErrorCode.E_EXCEED_MAX_SESSION_VALUE_LEN);
    return -2;
  }

  m_queryCommon.sessionIP = stIP;
  m_queryCommon.sessionUserID = stID;
  m_queryCommon.sessionReserved = stRE;

  return 0; 
}

public int w3AddSortField(String collName, String fieldName, int desc)
{
  String fuName = "w3AddSortField";
  if((CheckStringArgv2(fuName, collName, fieldName)) < 0 ) {
    return -1; 
  }

  Query_Coll queryColl = null;
  queryColl = GetQueryCollInfo(fuName, collName);	    
  if(queryColl == null) { 
    return -2;
  }		

  // At most MAX_SORT_FIELD_NUM sort keys per collection, stored in call order as sort priority.
  if(queryColl.sortCount >= JConst.MAX_SORT_FIELD_NUM) {
    SetLastError(JErrorCode.E_EXCEED_SORT_NUM_LIMIT, fuName, collName);
    return -3;
  }

  // Only the exact, case-sensitive name "WEIGHT" turns on weight sorting, which the boost checks
  // in RecvCommonResult require; it is always forced to descending.
  if(fieldName.equals("WEIGHT")){
    queryColl.isWeightSortOn = true;
    desc = 1;
  }

  queryColl.sortField[queryColl.sortCount] = fieldName;
  // Any nonzero desc is stored as 1 (descending), zero as 0.
  queryColl.sortOrderList[(queryColl.sortCount)++] = 
    (desc == 0 ? (byte)0 : (byte)1);

  // m_collReady is indexed by the position m_pQuery.GetLastSelectedCol() reports after the lookup
  // above; RecvCommonResult reads the same array by position 0 to GetCollectionCount()-1.
  m_collReady[m_pQuery.GetLastSelectedCol()] |= QUERY_COLL_STATUS_SORT;

  return 0;
}

public int w3SetPageInfo(String collName, int start, int count)
{
  String fuName = "w3SetPageInfo";
  if((CheckStringArgv1(fuName, collName)) < 0 ) {
    return -1; 
  }

  // count may be 0 to MAX_RESULT_LIMIT and is stored as a short; start has no upper bound here.
  if(start < 0 || count < 0 || count > JConst.MAX_RESULT_LIMIT) {
    SetLastError(JErrorCode.E_INVALID_PAGE_RANGE, fuName, collName);
    return -2;
  }

  Query_Coll queryColl = null;
  queryColl = GetQueryCollInfo(fuName, collName);	    
  if(queryColl == null) { 
    return -3;
  }		

  queryColl.start = start;
  queryColl.count = (short)count;

  m_collReady[m_pQuery.GetLastSelectedCol()] |= QUERY_COLL_STATUS_PAGE;

  return 0;
}

// 날짜 형식 : yyyy/MM/dd 또는 yyyy/MM/dd HH:mm:ss
public int w3SetDateRange(String collName, String startDate, String endDate)
{
  // Accepts "yyyy/MM/dd" or "yyyy/MM/dd HH:mm:ss" and converts both ends to epoch seconds. A parse
  // failure throws and returns -20 without recording an error.
  try{
    String fuName = "w3SetDateRange";
    if((CheckStringArgv1(fuName, collName)) < 0) {
      return -1; 
    }
    if((CheckString(fuName, collName, startDate)) < 0) {
      return -1; 
    }
    if((CheckString(fuName, collName, endDate)) < 0) {
      return -1; 
    }

    Query_Coll queryColl = null;
    queryColl = GetQueryCollInfo(fuName, collName);	    
    if(queryColl == null) { 
      return -2;
    }		
    // A date range can be set once per collection; this flag is shared with the int overload.
    if(queryColl.isDate) {
      SetLastError(JErrorCode.E_DATE_ALREADY_SET, fuName, collName);
      return -2;
    }

    StringBuffer strBuffer =  null;
    java.util.Date startTime = null;
    java.util.Date endTime = null;
	String jstStartDate = startDate;
	String jstEndDate = endDate;

    if(jstStartDate.length() == 10) {
      // Only separator positions are checked here; the digits are validated by the parse below,
      // and SimpleDateFormat parses leniently by default, rolling out-of-range fields over.
      if(jstStartDate.charAt(4) !='/' || jstStartDate.charAt(7) !='/') {
        SetLastError(JErrorCode.E_INVALID_DATE_TYPE, fuName, collName);
        return -2;
      }

      strBuffer = new StringBuffer(jstStartDate);
      // Date-only starts get the start of the day, except the epoch day itself, which gets a fixed
      // later time instead.
      if(jstStartDate.equals("1970/01/01")) {
        strBuffer.append( " 09:00:01" );
      } else {
        strBuffer.append( " 00:00:00" );
      }
      jstStartDate = new String(strBuffer);
    }
    else if(jstStartDate.length() == 19) {
      if(jstStartDate.charAt(4) !='/' || jstStartDate.charAt(7) !='/'
          || jstStartDate.charAt(10) !=' ' || jstStartDate.charAt(13) !=':'
          || jstStartDate.charAt(16) !=':' ) {
        SetLastError(JErrorCode.E_INVALID_DATE_TYPE, fuName, collName);
        return -2;
      }
    } else {
      SetLastError(JErrorCode.E_INVALID_DATE_TYPE, fuName, collName);
      return -2;
    }

    if(jstEndDate.length() == 10) {
      if(jstEndDate.charAt(4) !='/' || jstEndDate.charAt(7) !='/') {
        SetLastError(JErrorCode.E_INVALID_DATE_TYPE, fuName, collName);
        return -2;
      }
      strBuffer = new StringBuffer(jstEndDate);

      // A date-only end is widened to the last second of that day so the whole day is included.
      strBuffer.append( " 23:59:59" ); 
      jstEndDate = new String(strBuffer);
    }
    else if(jstEndDate.length() == 19) {
      if(jstEndDate.charAt(4) !='/' || jstEndDate.charAt(7) !='/'
          || jstEndDate.charAt(10) !=' ' || jstEndDate.charAt(13) !=':'
          || jstEndDate.charAt(16) !=':' ) {
        SetLastError(JErrorCode.E_INVALID_DATE_TYPE, fuName, collName);
        return -2;
      }
    } else {
      SetLastError(JErrorCode.E_INVALID_DATE_TYPE, fuName, collName);
      return -2;
    }

    // Parsing uses the JVM default time zone, and w3GetDate formats with the same pattern and
    // zone.
    SimpleDateFormat simpleDateFormat 
      = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
    startTime = simpleDateFormat.parse(jstStartDate);
    endTime = simpleDateFormat.parse(jstEndDate);

    // Milliseconds are divided to seconds and narrowed to int; a start or end at or before the
    // epoch is rejected.
    queryColl.startDate = (int)(startTime.getTime()/1000);
    if(queryColl.startDate <= 0) {
      SetLastError(JErrorCode.E_INVALID_DATE_RANGE, fuName, collName);
      return -2; 
    }

    queryColl.endDate = (int)(endTime.getTime()/1000);
    if(queryColl.endDate <= 0) {
      SetLastError(JErrorCode.E_INVALID_DATE_RANGE, fuName, collName);
      return -2; 
    }

    if( queryColl.startDate > queryColl.endDate ) {
      SetLastError(JErrorCode.E_INVALID_DATE_RANGE, fuName, collName);
      return -2; 
    }

    // The flag is set only after every check passes, so a rejected range can be retried.
    queryColl.isDate = true;
    // SEF satisfies the "search field or filter" part of the search readiness check.
    m_collReady[m_pQuery.GetLastSelectedCol()] |= QUERY_COLL_STATUS_SEF;

  } catch (Exception e) {
    return -20;
  }
  return 0;
}

/**
 * Takes epoch seconds directly with no range or ordering check, then sets the same once-only flag
 * as the string overload.
 */
public int w3SetDateRange(String collName, int startDate, int endDate)
{
  String fuName = "w3SetDateRange";
  if((CheckStringArgv1(fuName, collName)) < 0 ) {
    return -1; 
  }

  Query_Coll queryColl = null;
  queryColl = GetQueryCollInfo(fuName, collName);	    
  if(queryColl == null) { 
    return -2;
  }		

  if(queryColl.isDate) {
    SetLastError(JErrorCode.E_DATE_ALREADY_SET, fuName, collName);
    return -3;
  }

  queryColl.startDate = startDate ;
  queryColl.endDate = endDate;
  queryColl.isDate = true;

  m_collReady[m_pQuery.GetLastSelectedCol()] |=  QUERY_COLL_STATUS_SEF;

  return 0;
}

public int w3AddSearchField(String collName, String fieldName)
{
  String fuName = "w3AddSearchField";
  if((CheckStringArgv2(fuName, collName, fieldName)) < 0 ) {
    return -1; 
  }

  Query_Coll queryColl = null;   
  queryColl = GetQueryCollInfo(fuName, collName);	    
  if(queryColl == null) { 
    return -2;
  }		

  // At most MAX_SF_NUM search fields per collection; duplicates are not filtered.
  if(queryColl.searchFieldCount >= JConst.MAX_SF_NUM) {
    SetLastError(JErrorCode.E_EXCEED_SF_NUM_LIMIT, fuName, collName);
    return -3;
  }

  queryColl.searchFields[queryColl.searchFieldCount++] = fieldName;

  // SF is required by analysis and is one way to meet the search requirement.
  m_collReady[m_pQuery.GetLastSelectedCol()] |= QUERY_COLL_STATUS_SF;

  return 0;
}

public int w3AddDocumentField(String collName, String fieldName)
{
  String fuName = "w3AddDocumentField";
  if((CheckStringArgv2(fuName, collName, fieldName)) < 0 ) {
    return -1; 
  }

  Query_Coll queryColl = null;
  queryColl = GetQueryCollInfo(fuName, collName);	   
  if(queryColl == null) { 
    return -2;
  }		

  // Result fields define the columns of each decoded row; their order is the index
  // GetResultFieldIndex returns.
  if(queryColl.resultFieldCount >= JConst.MAX_RF_NUM) {
    SetLastError(JErrorCode.E_EXCEED_RF_NUM_LIMIT, fuName, collName);
    return -3;
  }

  queryColl.resultFields[queryColl.resultFieldCount++] = fieldName; 

  // RF is the per-collection requirement checked by w3RecvDocument.
  m_collReady[m_pQuery.GetLastSelectedCol()] |= QUERY_COLL_STATUS_RF;

  return 0;
}

public int w3AddExQuery(String collName, String exquery)
{
  String fuName = "w3AddExQuery";
  if((CheckStringArgv1(fuName, collName)) < 0 ) {
    return -1; 
  }

  if(exquery == null) {
    SetLastError(JErrorCode.E_NULL_INPUT_STRING, fuName, "");
    return -2; 
  }

  String strFilter = exquery.trim();
  if(strFilter.length() == 0) {
    SetLastError(JErrorCode.E_NULL_INPUT_STRING, fuName, "");
    return -2; 
  }

  // The trimmed filter must be between MIN_ADDEXQUERY_LEN and MAX_ADDEXQUERY_LEN characters.
  if(strFilter.length() > JConst.MAX_ADDEXQUERY_LEN) {
    SetLastError(JErrorCode.E_EXCEED_MAX_QUERY_STRING, fuName, collName);
    return -3;
  }

  // 최소한의 쿼리 체크
  if(strFilter.length() < JConst.MIN_ADDEXQUERY_LEN) {
    SetLastError(JErrorCode.E_ERROR_MIN_EXQUERY_STRING, fuName, collName);
    return -4; 
  }

  Query_Coll queryColl = null;
  queryColl = GetQueryCollInfo(fuName, collName);	    
  if(queryColl == null) { 
    return -5;
  }		

  if(queryColl.searchExFieldCount >= JConst.MAX_ADDEXQUERY_NUM) {
    SetLastError(JErrorCode.E_EXCEED_EF_NUM_LIMIT, fuName, collName);
    return -6;
  }

  // Only one ex-query string is kept per collection; each call replaces it while still counting
  // toward MAX_ADDEXQUERY_NUM.
  queryColl.exQueryString = strFilter;
  queryColl.searchExFieldCount++;

  m_collReady[m_pQuery.GetLastSelectedCol()] |= QUERY_COLL_STATUS_SEF;

  return 0;
}

public int w3AddFilterOperation(String collName, String dfsfilter)
{
  String fuName = "w3AddFilterOperation";
  if((CheckStringArgv1(fuName, collName)) < 0 ) {
    return -1; 
  }

  if(dfsfilter == null) {
    SetLastError(JErrorCode.E_NULL_INPUT_STRING, fuName, "");
    return -2; 
  }

  String strFilter = dfsfilter.trim();
  if(strFilter.length() == 0) {
    SetLastError(JErrorCode.E_NULL_INPUT_STRING, fuName, "");
    return -2; 
  }

  // Same length and count pattern as w3AddExQuery, but no readiness flag is set, so a filter alone
  // does not satisfy the search check.
  if(strFilter.length() > JConst.MAX_DFSFILTER_LEN) {
    SetLastError(JErrorCode.E_EXCEED_MAX_DFSFILTER_LEN, fuName, collName);
    return -3;
  }

  Query_Coll queryColl = null;
  queryColl = GetQueryCollInfo(fuName, collName);	    
  if(queryColl == null) { 
    return -4;
  }		

  if(queryColl.dfsFilterFieldCount >= JConst.MAX_DFSFILTERCOUNT_NUM) {
    SetLastError(JErrorCode.E_EXCEED_DFSF_NUM_LIMIT, fuName, collName);
    return -5;
  }

  queryColl.dfsFilterString = strFilter;
  queryColl.dfsFilterFieldCount++;

  return 0;
}

// Type : 0 없음, 1 요약, 2 하이라이트, 3 요약+하이라이트
public int w3SetHighlight(String collName, int Type, int synonym_count)
{
  String fuName = "w3SetHighlight";
  if((CheckStringArgv1(fuName, collName)) < 0 ) {
    return -1; 
  }

  // The synonym count is validated even for Type 0, where it is then ignored and stored as 0.
  if(synonym_count < 0 || synonym_count > JConst.MAX_HIGHLIGHT_SYNONYM) {
    SetLastError(JErrorCode.E_INVALID_MAX_HIGHLIGHT_SYNONYM, fuName, collName);
    return -2;
  }

  Query_Coll queryColl = null;
  queryColl = GetQueryCollInfo(fuName, collName);	    
  if(queryColl == null) { 
    return -3;
  }		

  // Type maps to two switches: 1 sets summary only, 2 highlight only, 3 both, and 0 turns both
  // off; any other value is rejected.
  if(Type == 0) {
    queryColl.isSummary   = 0;
    queryColl.isHighlight = 0;
    queryColl.highlightSynonymNum = 0;
  }
  else if(Type == 1){
    queryColl.isSummary = 1;
    queryColl.isHighlight = 0;
    queryColl.highlightSynonymNum = (byte)synonym_count;
  }
  else if(Type == 2){
    queryColl.isSummary = 0;
    queryColl.isHighlight = 1;
    queryColl.highlightSynonymNum = (byte)synonym_count;
  }
  else if(Type == 3){
    queryColl.isSummary = 1;
    queryColl.isHighlight = 1;
    queryColl.highlightSynonymNum = (byte)synonym_count;
  }
  else {
    SetLastError(JErrorCode.E_INVALID_MODE_NUM, fuName, collName);
    return -4;
  }

  return 0;
}

public int w3AddUid(String colName, int uid)
{
  String fuName = "w3AddUid";
  if((CheckStringArgv1(fuName, colName)) < 0 ) {
    return -1;  
  }
  // Uids must be positive.
  if(uid <= 0) {
    SetLastError(JErrorCode.E_INVALID_UID_INPUT, fuName, colName);
    return -2;
  }

  Query_Coll queryColl = null;
  queryColl = GetQueryCollInfo(fuName, colName);	    	
  if(queryColl == null) { 
    return -3;
  }		    	

  // The limit is checked before the duplicate scan, so re-adding a known uid to a full list still
  // returns -4.
  if(queryColl.uidCount >= JConst.MAX_UIDLIST_LIMIT) {
    SetLastError(JErrorCode.E_EXCEED_UID_NUM_LIMIT, fuName, colName);
    return -4;
  }

  // A uid already present is silently accepted without adding it again.
  for(int i=0; i<queryColl.uidCount; i++) {
    if(queryColl.uid[i] == uid) {
      return 0;
    }
  }

  queryColl.uid[queryColl.uidCount++] = uid;
  return 0;

}

public int w3SetPropertyGroup(String collName, String field, int min, int max)
{
  String fuName = "w3SetPropertyGroup";
  if((CheckStringArgv2(fuName, collName, field)) < 0 ) {
    return -1;
  }

  Query_Coll queryColl = null;
  queryColl = GetQueryCollInfo(fuName, collName);	    
  if(queryColl == null) { 
    return -2;
  }		

  if(queryColl.propertyGroupCount >= JConst.MAX_PROPERTYGROUP_NUM) {
    SetLastError(JErrorCode.E_EXCEED_MAX_PROPERTY_FIELD_NUM, fuName, collName);
    return -3;
  }

  // Re-registering a field returns -5 without recording an error; min and max are stored without
  // comparing them.
  for(int k=0; k<queryColl.propertyGroupCount; k++) {
    if((queryColl.propertyGroupField[k]).compareTo(field) == 0) {
      return -5; // 이미 등록된 필드
    }
  }
  queryColl.propertyGroupField[queryColl.propertyGroupCount] = field;         
  queryColl.rangeFrom[queryColl.propertyGroupCount] = min;
  queryColl.rangeTo[queryColl.propertyGroupCount++] = max;

  return 0;
}

/**
 * Makes one field's decoded property-group ranges current for w3GetPropertyGroupRange and returns
 * how many ranges it has; -4 means the field is not in the reply.
 */
public int w3SelectPropertyGroup(String colName, String field)
{       
  String fuName = "w3SelectPropertyGroup";
  int i;
  if((CheckStringArgv2(fuName, colName, field)) < 0 ) {
    return -1;  
  }

  if(SelectCollection(fuName, colName, true) < 0) {
    return -2;
  }

  for(i=0; i<m_queryResultColl.propertyGroupCount; i++) {  // compare field
    if((m_queryResultColl.propertyGroupFields[i]).compareTo(field) == 0) {
      break;
    }
  }

  if(i < m_queryResultColl.propertyGroupCount) {
    m_curPropertyField = m_queryResultColl.rangeByField[i];
    return m_curPropertyField.rangeCount;
  }

  return -4;
}

public String w3GetPropertyGroupRange(int index)
{
  if(m_err != 0) {
    return null;
  }

  if(m_curPropertyField == null) {
    return null;
  }

  // Any index from 0 up to rangeCount-1 selects a range; zero ranges always yield null.
  if (m_curPropertyField.rangeCount == 0 
      || index >= m_curPropertyField.rangeCount) {
    return null;
  }

  // Formats as "start~end:count", e.g. start 10, end 20, count 3 gives "10~20:3".
  return String.valueOf(m_curPropertyField.range[index].start)
    +new String("~")+String.valueOf(m_curPropertyField.range[index].end)+new String(":")
    +String.valueOf(m_curPropertyField.range[index].count); 
}

public String w3GetHighlightKeyword() 
{
  // Reads the decoder's last searched query string directly, with no collection or error checks.
  return m_pQueryResult.m_searchedQuery;
}

public String w3GetHighlightKeywordByField(String colName, String fieldName) 
{
  String fuName = "w3GetHighlightKeywordByField";

  // Every failure returns an empty string rather than null.
  if((CheckStringArgv2(fuName, colName, fieldName)) < 0 ) {
    return new String("");
  }

  if(m_err != 0) {
    return new String("");
  }    

  if(SelectCollection(fuName, colName, false) < 0) {
    return new String("");
  }

  // The field's position in the collection's search-field list is used as the index into
  // KmaKeywordsByField.
  int idx = GetSearchFieldIndex(fuName, colName, fieldName);
  if(idx < 0) {
    return new String("");
  }

  if(m_queryResultColl.KmaKeywordsByField == null) {
    return new String("");
  }

  return m_queryResultColl.KmaKeywordsByField[idx];
}


// collection 이름 넣어주기
public int w3GetCollectionNames(String[] arrColNames)
{       
  // Fills the caller's array with the names in the decoded reply, in reply order; RecvCommonResult
  // relies on slot 0 being the first collection.
  return m_pQueryResult.GetCollectionNames(arrColNames);
}

private int GetResultFieldIndex(String fuName, String colName, String field)
{
  // Like GetSearchFieldIndex, it needs a prior selection, then re-selects with the data check; a
  // result field is matched by exact, case-sensitive name.
  if(m_nColl < 0) { // 현재 컬렉션이 없는 경우
    return -1;
  }

  if(SelectCollection(fuName, colName, true) < 0) {
    return -2;
  }

  for(int i=0; i<m_queryResultColl.resultFieldCount; i++) {
    if((m_queryResultColl.resultFields[i]).compareTo(field) == 0) {
      return i;
    }
  }

  return -3; // 결과필드 리스트에 없음
}

public int w3GetResultCount( String chColName )
{
  String fuName = "w3GetResultCount";
  if((CheckStringArgv1(fuName, chColName)) < 0 ) {
    return -1;  
  }

  // With an error pending this returns 0, which looks like an empty result, so check
  // w3GetLastError.
  if(m_err != 0) {
    return 0;
  }

  if(SelectCollection(fuName, chColName, true) < 0) {
    return -2; 
  }

  // count is the number of rows returned in this reply; w3GetResultTotalCount gives the server's
  // totalcount instead.
  return m_queryResultColl.count;
}

public int w3GetResultTotalCount( String chColName )
{
  String fuName = "w3GetResultTotalCount";
  if((CheckStringArgv1(fuName, chColName)) < 0 ) {
    return -1;  
  }

  if(m_err != 0) {
    return 0;
  }

  if(SelectCollection(fuName, chColName, true) < 0) {
    return -2; 
  }      

  return m_queryResultColl.totalcount;
}

// index 순서로 정렬된 데이터로 uid 검색
public int w3SelectDocument(String chColName, int uid)
{
  // Finds the row index of a uid by linear scan over the returned rows, returning the first match.
  String fuName = "w3SelectDocument";

  if((CheckStringArgv1(fuName, chColName)) < 0 ) {
    return -1;  
  }
  // Fails with no error recorded unless a reply has already been decoded.
  if(m_nColl < 0) {
    return -2;
  }

  if(uid <= 0) {
    return -3;
  }

  if(SelectCollection(fuName, chColName, true) < 0) {
    return -4; 
  }

  for(int index = 0; index < m_queryResultColl.count; index++) {
    if(m_queryResultColl.data[index].uid == uid){
      return index;
    }
  } 

  SetLastError(JErrorCode.E_NO_SUCH_UID_IN_RESULT, fuName, chColName);
  return -5;  
}


/**
 * Copies one row's result-field strings into the caller's array; -1/-2/-3 mean no selection,
 * negative index, or index past the row count.
 */
private int w3GetData( int index, String data[] )
{
  if(m_nColl < 0) {
    return -1;
  }

  if(index < 0) {
    return -2;
  }

  if(index >= m_queryResultColl.count) {
    return -3;
  }

  if(m_queryResultColl.data != null) {
    for(int i=0; i<m_queryResultColl.resultFieldCount; i++) {
      data[i] = m_queryResultColl.data[index].data[i]; 
    }
  }  

  return 0;
}

// index 순서대로 데이터 읽기
public String w3GetField(String chColName, String field, int index)
{
  String value = null;

  String fuName = "w3GetField";
  if((CheckStringArgv2(fuName, chColName, field)) < 0 ) {
    return value;
  }

  if(index < 0) {
    SetLastError(JErrorCode.E_INVALID_MIN_INDEX, fuName, chColName);
    return value;
  }

  if(SelectCollection(fuName, chColName, true) < 0 ) {
    return value; 
  }

  int ret = 0;
  // Only the row-range failure (-3) records an error here; the other failures were either recorded
  // earlier or have no error code.
  if((ret = w3GetData(index, m_data)) < 0 ) {
    if(ret == -3) {
      SetLastError(JErrorCode.E_OUT_OF_RESULT_INDEX, fuName, chColName+","+field+","+index);
    }
    return value; 
  }

  // The field is resolved after the row is loaded; a name not in the result-field list records
  // E_INVALID_RESULT_FIELD.
  int idx = GetResultFieldIndex(fuName, chColName, field);
  if(idx < 0) {
    if(idx == -3) {
      SetLastError(JErrorCode.E_INVALID_RESULT_FIELD, fuName, chColName+","+field+","+index);
    }
    return value;
  }

  value = m_data[idx];
  return value;

}

public long w3GetUid(String chColName, int index)
{
  String fuName = "w3GetUid"; 
  if((CheckStringArgv1(fuName, chColName)) < 0 ) {
    return -1;
  }

  if(index < 0) {
    SetLastError(JErrorCode.E_INVALID_MIN_INDEX, fuName, chColName);
    return -2;
  }

  if(SelectCollection(fuName, chColName, true) < 0) {
    return -3; 
  }

  if(index >= m_queryResultColl.count) {
    SetLastError(JErrorCode.E_OUT_OF_RESULT_INDEX, fuName, chColName+","+index);
    return -4;
  } 

  // Widened as unsigned 32 bits, e.g. a stored -1 becomes 4294967295; the -1 to -4 error returns
  // can't collide with such values.
  return m_queryResultColl.data[index].uid & 0xffffffffL;
}

public long w3GetRank(String chColName, int index)
{
  String fuName = "w3GetRank";
  if((CheckStringArgv1(fuName, chColName)) < 0 ) {
    return -1;
  }

  if(index < 0) {
    SetLastError(JErrorCode.E_INVALID_MIN_INDEX, fuName, chColName);
    return -2;
  }

  if(SelectCollection(fuName, chColName, true) < 0) {
    return -3; 
  }

  if(index >= m_queryResultColl.count) {
    SetLastError(JErrorCode.E_OUT_OF_RESULT_INDEX, fuName, chColName+","+index);
    return -4;
  } 

  // Same unsigned widening as w3GetUid.
  return m_queryResultColl.data[index].rank & 0xffffffffL;
}

public String w3GetDate(String chColName, int index)
{
  String value = null;
  String fuName = "w3GetDate";

  if((CheckStringArgv1(fuName, chColName)) < 0 ) {
    return value;
  }

  if(index < 0) {
    SetLastError(JErrorCode.E_INVALID_MIN_INDEX, fuName, chColName);
    return value;
  }

  if(SelectCollection(fuName, chColName, true) < 0) {
    return value; 
  }

  if(index >= m_queryResultColl.count) {
    SetLastError(JErrorCode.E_OUT_OF_RESULT_INDEX, fuName, chColName+","+index);
    return value;
  } 

  long llDate = 0;
  // The stored date is epoch seconds, multiplied by 1000 for java.util.Date and formatted in the
  // default time zone.
  llDate = m_queryResultColl.data[index].date;
  Date date = new Date(llDate*1000);

  SimpleDateFormat jstFormat = new SimpleDateFormat();
  jstFormat.applyPattern("yyyy/MM/dd HH:mm:ss");
  value = jstFormat.format(date);

  return value;
}

public long w3GetWeight(String chColName, int index)
{
  String fuName = "w3GetWeight";

  if((CheckStringArgv1(fuName, chColName)) < 0 ) {
    return -1;
  }

  if(index < 0) {
    SetLastError(JErrorCode.E_INVALID_MIN_INDEX, fuName, chColName);
    return -2;
  }

  if(SelectCollection(fuName, chColName, true) < 0) {
    return -3; 
  }

  if(index >= m_queryResultColl.count) {
    SetLastError(JErrorCode.E_OUT_OF_RESULT_INDEX, fuName, chColName+","+index);
    return -4;
  } 

  // Same unsigned widening as w3GetUid.
  return m_queryResultColl.data[index].weight & 0xffffffffL;
}

public String w3GetVersionInfo() { 
  // Prefixes "V " to the protocol version number sent in every request header.
  return (new String("V ")) + String.valueOf(JConst.VERSION_NUM);
}

// 실시간 검색어 랭킹 조회
public String w3RecvRealTimeSearchKeywordList(int closeFlag, int numRtKeyword)
{
  // Uses the same header and length checks as the search path, but with m_pRtQuery and its own
  // buffer. Failures return null, exceptions return an empty string, and a reply with no keywords
  // also returns an empty string.
  String value = null;
  int ret = 0;

  String fuName = "w3RecvRealTimeSearchKeywordList";

  try
  {
    // Unlike the other receive paths, a pending error does not stop this request.
    if(closeFlag != 3 &&
        closeFlag != 0 &&
        closeFlag != 2)
    {
      SetLastError(JErrorCode.E_INVALID_RECV_MODE, fuName, "");
      w3CloseServer();
      return value;
    }

    // 기본정보 확인
    if((m_commonCollReady & QUERY_COMMON_STATUS_SETCODE) == 0 ) 
    {
      SetLastError(JErrorCode.E_INSUFFICIENT_QUERY_CONDITION);
      if(closeFlag == 3) w3CloseServer();
      return value;
    }

    // The realtime query uses the code page from w3SetCodePage and asks for numRtKeyword entries.
    m_pRtQuery.setCharSet(m_queryCommon.localEncoding);
    m_pRtQuery.getRtQuery().numRtKeyword = numRtKeyword;

    if(m_RtBuffer == null) 
      m_RtBuffer = new byte[JConst.MAX_RECV_BUF_SIZE];

    if(m_RtBuffer == null) 
    {
      SetLastError(JErrorCode.E_INSUFFICIENT_MEMORY, fuName, "");
      if(closeFlag == 3) w3CloseServer();
      return value;
    }

    // A local alias is used so the enlarged buffer below is also the one read into and decoded.
    byte[] rtBuffer = m_RtBuffer;
    int sendlen = 0;
    sendlen = m_pRtQuery.encode(rtBuffer);

    byte[] header = new byte[12];
    Encode enc = new Encode(header);
    enc.Append4(sendlen);
    enc.Append2(JConst.VERSION_NUM); // version

    enc.Append2(JConst.REQ_RT_KWD_QUERY); // command

    enc.Append4(0);

    // write
    Write(header, 12);
    Write(rtBuffer, sendlen);

    // read header
    int read_len = Read(header, 12);
    if(read_len != 12) {
      if(read_len == -2)
      {
        SetLastError(JErrorCode.E_RECV_RESULT_TIMEOUT, fuName, "");
      } 
      else 
      {
        SetLastError(JErrorCode.E_RECV_RESULT_FAILED, fuName, "");
      }

      if(closeFlag == 3) w3CloseServer();
      return value;
    }

    Decode dec = new Decode(header);
    int errcode = 0, packetlen = 0;
    packetlen = dec.Read4();
    errcode = dec.Read4();
    dec.Read4(); // reserve
    if(errcode != JErrorCode.QP_NO_ERROR && packetlen == 0) 
    {
      SetLastError(errcode);
      if(closeFlag == 3) w3CloseServer();
      return value;
    }
    if(errcode != JErrorCode.QP_NO_ERROR && packetlen != 0) 
    {
      SetLastError(JErrorCode.E_INVALID_RESULT_PACKET, fuName, "");
      if(closeFlag == 3) w3CloseServer();
      return value;
    }
    if(packetlen == 0) 
    {
      SetLastError(JErrorCode.E_INVALID_RESULT_PACKET, fuName, "");
      if(closeFlag == 3) w3CloseServer();
      return value;
    }
    if(packetlen > JConst.MAX_API_RESULT_BUF_SIZE) 
    {
      SetLastError(JErrorCode.E_EXCEED_MAX_RESULT_SIZE);
      if(closeFlag == 3) w3CloseServer();
      return value;
    }

    // 수신버퍼가 기본버퍼보다 크면
    if(packetlen > JConst.MAX_RECV_BUF_SIZE) 
    {
      m_RtBuffer = new byte[packetlen+1];
      if(m_RtBuffer == null) 
      {
        SetLastError(JErrorCode.E_INSUFFICIENT_MEMORY, fuName, "");
        if(closeFlag == 3) w3CloseServer();
        return value;
      }
      rtBuffer = m_RtBuffer;
    }

    // read body
    read_len = Read(rtBuffer, packetlen);
    if(read_len != packetlen) 
    {
      if(read_len == -2)
      {
        SetLastError(JErrorCode.E_RECV_RESULT_TIMEOUT, fuName, "");
      } 
      else 
      {
        SetLastError(JErrorCode.E_RECV_RESULT_FAILED, fuName, "");
      }

      if(closeFlag == 3) w3CloseServer();
      return value;
    }

    // recv연결 끊기
    if(closeFlag == 3) w3CloseServer();

    // decode
    if( (ret = m_pRtQuery.decodeResult(rtBuffer) ) < 0 ) 
    {
      SetLastError(JErrorCode.E_INVALID_RESULT_PACKET, fuName, "");
      return value;
    }

    // A zero or negative keyword count returns an empty string instead of the list.
    if (m_pRtQuery.getRtQueryResult().numRtKeyword <= 0) 
    {        
      return new String(""); 
    }

    return m_pRtQuery.getRtQueryResult().keywordList; 
  }
  catch(Exception ex)
  {
    w3CloseServer();
    return new String("");
  }
}

/**
 * All four boost arguments must pass the name checks. Setting the boost makes RecvCommonResult
 * require a "WEIGHT" sort on this collection.
 */
public int w3SetCategoryBoost(String collName, String boostField, 
    String matchType, 
    String IDs, String boostKeyword)
{
  String fuName = "w3SetCategoryBoost";
  if((CheckStringArgv1(fuName, collName)) < 0 ) {
    return -1;
  }

  //카테고리부스트필드
  if((CheckString(fuName, collName, boostField)) < 0 ) {
    return -1;
  }

  //카테고리 매치타입
  if((CheckString(fuName, collName, matchType)) < 0 ) {
    return -1;
  }

  //카테고리 ID
  if((CheckString(fuName, collName, IDs)) < 0 ) {
    return -1;
  }

  //부스트 키워드
  if((CheckString(fuName, collName, boostKeyword)) < 0 ) {
    return -1;
  }

  Query_Coll queryColl = null;
  queryColl = GetQueryCollInfo(fuName, collName);
  if(queryColl == null) {
    return -2;
  }   

  queryColl.boostType = JConst.CATEGORY_BOOST;

  queryColl.boostField = boostField;

  // matchType must be exactly "MATCH" or "SUB_MATCH"; boostType and boostField are assigned before
  // this check.
  if (matchType.equals("MATCH")) {
    queryColl.boostMatchType = JConst.BOOST_MATCH;
  } else if (matchType.equals("SUB_MATCH")) {
    queryColl.boostMatchType = JConst.BOOST_SUB_MATCH;
  } else {
    SetLastError(JErrorCode.E_INVALID_MATCH_TYPE, fuName, collName);
    return -3;
  }

  queryColl.boostID = IDs;
  queryColl.boostKeyword = boostKeyword;  

  return 0;
}

public int w3GetMeta(String colName, int index)
{
  String fuName = "w3GetMeta";

  if((CheckStringArgv1(fuName, colName)) < 0 ) {
    return -1;
  }
  if(index < 0) {
    SetLastError(JErrorCode.E_INVALID_MIN_INDEX, fuName, colName);
    return -2;
  }
  if(SelectCollection(fuName, colName, true) < 0) {
    return -3;
  }

  if(index >= m_queryResultColl.count) {
    SetLastError(JErrorCode.E_OUT_OF_RESULT_INDEX, fuName, colName+","+index);
    return -4;
  }

  // Returns the row's metaInfo; for group-by replies the first row of a group carries the group's
  // count here, which w3GetCountInGroup reads.
  return m_queryResultColl.data[index].metaInfo;
}

public int w3SetCollectionQuery(String collName, String query)
{
  String fuName = "w3SetCollectionQuery";

  if((CheckStringArgv1(fuName, collName)) < 0 ) {
    return -1; 
  }

  if(query == null) {
    SetLastError(JErrorCode.E_NULL_INPUT_STRING, fuName, "");
    return -2;
  }
  String strFilter = query.trim();

  if(strFilter.length() == 0) {
    SetLastError(JErrorCode.E_NULL_INPUT_STRING, fuName, "");
    return -3;
  }
  // The trimmed query must be between MIN_ADDCOLLQUERY_LEN and MAX_ADDCOLLQUERY_LEN characters;
  // like the ex-query, only one string is kept while each call counts toward the limit.
  if(strFilter.length() > JConst.MAX_ADDCOLLQUERY_LEN) {
    SetLastError(JErrorCode.E_EXCEED_MAX_QUERY_STRING, fuName, collName);
    return -4;
  }
  // 최소한의 쿼리 체크
  if(strFilter.length() < JConst.MIN_ADDCOLLQUERY_LEN) {
    SetLastError(JErrorCode.E_ERROR_MIN_COLLQUERY_STRING, fuName, collName);
    return -5;
  }

  Query_Coll queryColl = null;
  queryColl = GetQueryCollInfo(fuName, collName);        
  if(queryColl == null) {
    return -6;
  }           

  if(queryColl.searchCollQueryCount >= JConst.MAX_ADDCOLLQUERY_NUM) {
    SetLastError(JErrorCode.E_EXCEED_COLL_NUM_LIMIT, fuName, collName);
    return -7;
  }

  queryColl.collQueryString = strFilter;
  queryColl.searchCollQueryCount++;

  return 0;
}

public int w3SetGroupBy(String colName, String field, int docListCount)
{
  String fuName = "w3SetGroupBy";

  if((CheckStringArgv2(fuName, colName, field)) < 0 ) {
    return -1;
  }
  // docListCount is the maximum number of documents per group, 1 to MAX_GROUP_DOC_LIST_COUNT,
  // stored as a short.
  if (docListCount <= 0
      || docListCount > JConst.MAX_GROUP_DOC_LIST_COUNT) {
    SetLastError(JErrorCode.E_INVALID_GROUP_DOC_LIST_COUNT, fuName, colName);
    return -2;
  }

  Query_Coll queryColl = null;
  queryColl = GetQueryCollInfo(fuName, colName);
  if(queryColl == null) {
    return -3;
  }

  queryColl.isGroupBy = 1;
  queryColl.groupByField = field;
  queryColl.groupDocListCount = (short)docListCount;

  return 0;
}

public int w3AddSortFieldInGroup(String colName, String field, int desc)
{
  String fuName = "w3AddSortFieldInGroup";

  if((CheckStringArgv2(fuName, colName, field)) < 0 ) {
    return -1;
  }

  Query_Coll queryColl = null;
  queryColl = GetQueryCollInfo(fuName, colName);
  if(queryColl == null) {
    return -2;
  }

  // Same limit and order rules as w3AddSortField, but for ordering documents inside each group; no
  // "WEIGHT" special case and no readiness flag.
  if(queryColl.sortCountInGroup >= JConst.MAX_SORT_FIELD_NUM) {
    SetLastError(JErrorCode.E_EXCEED_SORT_NUM_LIMIT, fuName, colName);
    return -3;
  }

  queryColl.sortFieldInGroup[queryColl.sortCountInGroup] = field;
  queryColl.sortOrderListInGroup[(queryColl.sortCountInGroup)++] =
    (desc == 0 ? (byte)0 : (byte)1);

  return 0;
}

public int w3GetGroupByCount( String colName )
{
  String fuName = "w3GetGroupByCount";
  if((CheckStringArgv1(fuName, colName)) < 0 ) {
    return -1;
  }

  if(m_err != 0) {
    return 0;
  }

  if(SelectCollection(fuName, colName, true) < 0) {
    return -3;
  }

  // groupTotalCount from the reply; w3GetGroupCount returns groupCount, the number of groups
  // actually returned, which bounds groupIndex.
  return m_queryResultColl.groupTotalCount;
}

public int w3GetGroupCount( String colName )
{
  String fuName = "w3GetGroupCount";
  if((CheckStringArgv1(fuName, colName)) < 0 ) {
    return -1;
  }

  if(m_err != 0) {
    return 0;
  }

  if(SelectCollection(fuName, colName, true) < 0) {
    return -3;
  }

  return m_queryResultColl.groupCount;
}

public int w3GetCountInGroup( String colName, int groupIndex)
{
  String fuName = "w3GetCountInGroup";
  int docIndex = 0;

  if((CheckStringArgv1(fuName, colName)) < 0 ) {
    return -1;
  }

  if(m_err != 0) {
    return 0;
  }

  if(SelectCollection(fuName, colName, true) < 0) {
    return -2;
  }

  if((docIndex = GetFirstDocIndex(fuName, colName, groupIndex)) < 0) {
    return -3;
  }

  // The group's returned document count is read from its first row's metaInfo.
  return m_queryResultColl.data[docIndex].metaInfo;
}

public int w3GetTotalCountInGroup( String colName, int groupIndex)
{
  String fuName = "w3GetTotalCountInGroup";
  int docIndex = 0;

  if((CheckStringArgv1(fuName, colName)) < 0 ) {
    return -1;
  }

  if(m_err != 0) {
    return 0;
  }

  if(SelectCollection(fuName, colName, true) < 0) {
    return -2;
  }

  if((docIndex = GetFirstDocIndex(fuName, colName, groupIndex)) < 0) {
    return -3;
  }

  // The group's total count is read from its first row's rank field.
  return m_queryResultColl.data[docIndex].rank;
}

public String w3GetFieldInGroup(String colName, String field, int groupIndex, 
    int docIndexInGroup)
{
  String fuName = "w3GetFieldInGroup"; 
  String value = null;
  int docIndex = 0;

  if((CheckStringArgv2(fuName, colName, field)) < 0 ) {
    return value;
  }

  if(SelectCollection(fuName, colName, true) < 0 ) {
    return value;
  }

  // Group coordinates are turned into a flat row index, then the row is read like w3GetField does.
  if((docIndex = GetDocIndexInGroup(fuName, colName, groupIndex, 
          docIndexInGroup)) < 0 ) {
    return value;
  }

  if(w3GetData(docIndex, m_data) < 0 ) {
    return value;
  }

  int ret = GetResultFieldIndex(fuName, colName, field);
  if(ret < 0) {
    if(ret == -3) {
      SetLastError(JErrorCode.E_INVALID_RESULT_FIELD, fuName, colName+","+field+","+groupIndex
          +","+docIndexInGroup);
    }
    return value;
  }

  value = m_data[ret];
  return value;
}

public long w3GetUidInGroup(String colName, int groupIndex, int docIndexInGroup)
{
  String fuName = "w3GetUidInGroup"; 
  int docIndex = 0;

  if((CheckStringArgv1(fuName, colName)) < 0 ) {
    return -1;
  }

  if(SelectCollection(fuName, colName, true) < 0) {
    return -2;
  }

  if((docIndex = GetDocIndexInGroup(fuName, colName, groupIndex, 
          docIndexInGroup)) < 0 ) {
    return -3;
  }

  // Same unsigned widening as w3GetUid, applied to the row found through the group coordinates.
  return m_queryResultColl.data[docIndex].uid & 0xffffffffL;
}

public long w3GetWeightInGroup(String colName, int groupIndex, 
    int docIndexInGroup)
{
  String fuName = "w3GetWeightInGroup"; 
  int docIndex = 0;

  if((CheckStringArgv1(fuName, colName)) < 0 ) {
    return -1;
  }

  if(SelectCollection(fuName, colName, true) < 0) {
    return -2;
  }

  if((docIndex = GetDocIndexInGroup(fuName, colName, groupIndex, 
          docIndexInGroup)) < 0 ) {
    return -3;
  }

  return m_queryResultColl.data[docIndex].weight & 0xffffffffL;
}

public String w3GetDateInGroup(String colName, int groupIndex, 
    int docIndexInGroup)
{
  String fuName = "w3GetDateInGroup"; 
  String value = null;
  int docIndex = 0;

  if((CheckStringArgv1(fuName, colName)) < 0 ) {
    return value;
  }

  if(SelectCollection(fuName, colName, true) < 0) {
    return value;
  }

  if((docIndex = GetDocIndexInGroup(fuName, colName, groupIndex, 
          docIndexInGroup)) < 0 ) {
    return value;
  }

  long llDate = 0;
  llDate = m_queryResultColl.data[docIndex].date;
  // Same seconds-to-text conversion as w3GetDate.
  Date date = new Date(llDate*1000);

  SimpleDateFormat jstFormat = new SimpleDateFormat();
  jstFormat.applyPattern("yyyy/MM/dd HH:mm:ss");
  value = jstFormat.format(date);

  return value;
}

public int w3AddBoostQuery(String colName, String exquery, int option)
{
  String fuName = "w3AddBoostQuery";
  if((CheckStringArgv1(fuName, colName)) < 0 ) {
    return -1;
  }

  if(exquery == null) {
    SetLastError(JErrorCode.E_NULL_INPUT_STRING, fuName, "");
    return -2;
  }

  String strFilter = exquery.trim();
  if(strFilter.length() == 0) {
    SetLastError(JErrorCode.E_NULL_INPUT_STRING, fuName, "");
    return -2;
  }

  // The trimmed query must be between MIN_ADDBOOSTQUERY_LEN and MAX_ADDBOOSTQUERY_LEN characters;
  // option keeps only its low 8 bits.
  if(strFilter.length() > JConst.MAX_ADDBOOSTQUERY_LEN) {
    SetLastError(JErrorCode.E_EXCEED_MAX_QUERY_STRING, fuName, colName);
    return -3;
  }

  // searchBoost 쿼리 최소 문자수 제한
  if(strFilter.length() < JConst.MIN_ADDBOOSTQUERY_LEN) {
    SetLastError(JErrorCode.E_ERROR_MIN_BOOSTQUERY_STRING, fuName, colName);
    return -4; 
  }

  Query_Coll queryColl = null;
  queryColl = GetQueryCollInfo(fuName, colName);
  if(queryColl == null) {
    return -5;
  }

  if(queryColl.searchBoostFieldCount >= JConst.MAX_ADDBOOSTQUERY_NUM) {
    SetLastError(JErrorCode.E_EXCEED_BF_NUM_LIMIT, fuName, colName);
    return -6;
  }

  queryColl.boostQueryString = strFilter;
  queryColl.boostQueryOption = (byte)option;
  // A nonzero boost count makes RecvCommonResult demand a "WEIGHT" sort, and SEF also counts
  // toward readiness.
  queryColl.searchBoostFieldCount++;

  m_collReady[m_pQuery.GetLastSelectedCol()] |= QUERY_COLL_STATUS_SEF;

  return 0;
}

public int w3SetRankRange(String collName, int rankRangeMin, int rankRangeMax)
{
  String fuName = "w3SetRankRange";
  if((CheckStringArgv1(fuName, collName)) < 0 ) {
    return -1;
  }

  // && binds tighter than ||: rejects a negative bound, or any non-(0,0) pair with min >= max.
  // Example: (0,0) and (0,10) pass, (5,5) fails.
  if (rankRangeMin < 0 || rankRangeMax < 0
      || (rankRangeMin != 0 || rankRangeMax != 0)
      && rankRangeMin >= rankRangeMax) {
    SetLastError(JErrorCode.E_INVALID_RANK_RANGE, fuName, collName);
    return -4;
  }

  Query_Coll queryColl = null;
  queryColl = GetQueryCollInfo(fuName, collName);
  if(queryColl == null) {
    return -5;
  }

  queryColl.rankRangeMin = rankRangeMin;
  queryColl.rankRangeMax = rankRangeMax;

  return 0;
}

public int w3AddMultiGroupBy(String collName, String field)
{
  String fuName = "w3AddMultiGroupBy";
  if((CheckStringArgv2(fuName, collName, field)) < 0 ) {
    return -1;
  }

  Query_Coll queryColl = null;
  queryColl = GetQueryCollInfo(fuName, collName);
  if(queryColl == null) {
    return -2;
  }

  // Fields are kept in call order; their positions index multiGroupByData in the reply.
  if(queryColl.multiGroupByFieldCount >= JConst.MAX_MULTIGROUPBY_FIELD_NUM) {
    SetLastError(JErrorCode.E_EXCEED_RF_NUM_LIMIT, fuName, collName);
    return -3;
  }

  queryColl.multiGroupByField[queryColl.multiGroupByFieldCount]  = field;

  queryColl.multiGroupByFieldCount++;

  return 0;
}

// w3AddMultiGroupBy()의 결과를 읽어오는 API
public String w3GetMultiGroupByResult(String chColName, String field)
{
  // Returns null for bad arguments or a failed selection, and an empty string when the field was
  // not requested.
  String fuName = "w3GetMultiGroupByResult";
  if((CheckStringArgv2(fuName, chColName, field)) < 0 ) {
    return null;
  }

  if(SelectCollection(fuName, chColName, true) < 0) {
    return null;
  }

  int index = GetMultiGroupByFieldIndex( fuName, chColName, field );
  if(index < 0) {
    return new String("");
  }

  return m_queryResultColl.multiGroupByData[index];
}

/**
 * Same pattern as GetResultFieldIndex, matching against the reply's multi-group-by field list by
 * exact name.
 */
private int GetMultiGroupByFieldIndex(String fuName, String colName, 
    String field) {
  if(m_nColl < 0) { // 현재 컬렉션이 없는 경우
    return -1;
  }

  if(SelectCollection(fuName, colName, true) < 0) {
    return -2;
  }

  for(int i=0; i < m_queryResultColl.multiGroupByFieldCount; i++) {
    if((m_queryResultColl.multiGroupByField[i]).compareTo(field) == 0) {
      return i;
    }
  }

  return -3; // 멀티그룹 필드 리스트에 없음
}
}
