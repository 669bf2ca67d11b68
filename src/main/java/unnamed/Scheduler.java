/*
 * Builds HTTP requests for a server and starts each one on its own ServerRequestThread; nothing is
 * returned to the caller, and any result reaches the caller through the thread. Most public fetch
 * methods follow one order: build a query string, stamp AppContext.lastUpdateTime, create the
 * thread with a number code, query and URL, set its fields, pass it to the StreamLoader's handle,
 * mark it running, then start it. The reply and load methods skip the handler and reuse the
 * existing lastUpdateTime, and most of them also set AppContext.isPaused. Every URL is baseUrl
 * plus a fixed path, and state is shared through AppContext, LiveMatchesScreen.matchId and the
 * static replyCode. dispatchKeyAction sends a key choice to the private load methods.
 */
package unnamed;

import com.rennevan.autumn.main.MainMidlet;

final public class Scheduler
{

    // request code of the last poll / quiz reply sent
    private static byte replyCode=0;
    /**
     * Each method reads this when it is called, so assigning a new value changes the host and
     * prefix of every later request but not of threads already started.
     */
    public static String baseUrl="http://server.example/autumn";


    /**
     * Asks for the types within one series and sends tid=seriesId with code 46 and no start delay.
     * For seriesId 7 the query is "jc=46&tid=7".
     */
    public static void fetchSeriesTypes(StreamLoader responseHandler, int seriesId) {
        StringBuffer middleUrl = new StringBuffer();
        middleUrl.append("jc=").append(46);
        middleUrl.append("&tid=").append(seriesId);
        // The same timestamp goes into AppContext and into the thread's constructor, so both hold
        // the moment this request was created.
        AppContext.getInstance().lastUpdateTime = System.currentTimeMillis();
        String url = baseUrl+"/recentmatches/recent-series-types.action";
        ServerRequestThread t = new ServerRequestThread(46, middleUrl.toString(), url, AppContext.getInstance().lastUpdateTime);
        t.useBetaServer = false;
        t.startDelay = 0;
        t.responseHandler=responseHandler;
        // The handler gets the thread before start() runs, so it already holds it when the thread
        // begins its work.
        responseHandler.handle(t);
        // Set before start(), so the new thread sees running as true from its first step.
        t.running=true;
        t.start();
    }

    /**
     * Same as fetchSeriesTypes but with mi=matchId on the commentary path; startDelay is copied to
     * the thread unchanged, and the meaning of its units is left to ServerRequestThread.
     */
    public static void fetchCommentary(StreamLoader handler, int matchId,int startDelay) {
        StringBuffer middleUrl = new StringBuffer();
        middleUrl.append("jc=").append(46);
        middleUrl.append("&mi=").append(matchId);
        AppContext.getInstance().lastUpdateTime = System.currentTimeMillis();
        String url = baseUrl+"/live/commentry.action";
        ServerRequestThread t = new ServerRequestThread(46, middleUrl.toString(), url, AppContext.getInstance().lastUpdateTime);
        t.useBetaServer=false;
        t.startDelay=startDelay;
        t.responseHandler=handler;
        handler.handle(t);
        t.running=true;
        t.start();
    }

    /**
     * Sends no query at all (null is passed as the query string), and unlike most fetch methods it
     * leaves startDelay at whatever ServerRequestThread defaults to.
     */
    public static void fetchSeasonsList(StreamLoader handler) {

        AppContext.getInstance().lastUpdateTime = System.currentTimeMillis();
        String url =baseUrl+"/seasons-list.action";
        ServerRequestThread t = new ServerRequestThread(49, null, url, AppContext.getInstance().lastUpdateTime);
        t.useBetaServer=false;
        t.responseHandler=handler;
        handler.handle(t);
        t.running=true;
        t.start();
    }

    /**
     * The caller's jc goes into the query and into the static ChannelSettings.requestCode. The
     * channel id "12" and the resolution "170_150" are fixed here, so for itemId 5 and jc 37 the
     * query is "jc=37&channelId=12&newsItemId=5&res=170_150".
     */
    public static void fetchNewsDetail(StreamLoader handler, int itemId, int jc) {

        StringBuffer middleUrl = new StringBuffer();
        middleUrl.append("jc=").append(jc);
        ChannelSettings.requestCode = jc;
        middleUrl.append("&channelId=").append("12");
        middleUrl.append("&newsItemId=").append(itemId);
        middleUrl.append("&res=").append("170_150");
        AppContext.getInstance().lastUpdateTime = System.currentTimeMillis();
        String url = baseUrl+"/news/detail-news.action";
        // The thread code is always 37, whatever jc the caller passed.
        ServerRequestThread t = new ServerRequestThread(37, middleUrl.toString(), url, AppContext.getInstance().lastUpdateTime);
        t.useBetaServer=false;
        t.responseHandler=handler;
        handler.handle(t);
        t.running=true;
        t.start();
    }

    /**
     * The query carries only uid=userId, with no jc parameter, and the thread code is 0.
     */
    public static void fetchUserProfile(StreamLoader handler, int userId) {

        StringBuffer middleUrl = new StringBuffer();
        middleUrl.append("uid=").append(userId);
        AppContext.getInstance().lastUpdateTime = System.currentTimeMillis();
        String url = baseUrl + "/user/load-user-profile.action";
        ServerRequestThread t = new ServerRequestThread(0, middleUrl.toString(), url, AppContext.getInstance().lastUpdateTime);
        t.useBetaServer=false;
        t.responseHandler=handler;
        handler.handle(t);
        t.running=true;
        t.start();
    }

    /**
     * The query is built from the mi, si and ei parameters only. For match 3 with indexes 0 and 9
     * it reads "&mi=3&si=0&ei=9", and the thread code is 0.
     */
    public static void fetchMatchHighlights(StreamLoader handler, int matchId, int startIdx, int endIdx) {

        StringBuffer middleUrl = new StringBuffer();
        middleUrl.append("&mi=").append(matchId);
        middleUrl.append("&si=").append(startIdx);
        middleUrl.append("&ei=").append(endIdx);
        AppContext.getInstance().lastUpdateTime = System.currentTimeMillis();
        String url = baseUrl + "/live/match-high-light.action";
        ServerRequestThread t = new ServerRequestThread(0, middleUrl.toString(), url, AppContext.getInstance().lastUpdateTime);
        t.useBetaServer=false;
        t.responseHandler=handler;
        handler.handle(t);
        t.running=true;
        t.start();
    }

    /**
     * The inning number is sent under the pid key and the team short name is appended as given,
     * with no escaping.
     */
    public static void fetchWagonGraph(StreamLoader handler, int matchId, int inning, String teamShortName) {
        StringBuffer middleUrl = new StringBuffer();
        middleUrl.append("jc=").append(4);
        middleUrl.append("&mi=").append(matchId);
        middleUrl.append("&pid=").append(inning);
        middleUrl.append("&tn=").append(teamShortName);
        // The screen size goes out as width_height, so a 240 by 320 canvas gives "res=240_320".
        middleUrl.append("&res=").append(AppContext.getInstance().canvas.getWidth() + "_" + AppContext.getInstance().canvas.getHeight());
        AppContext.getInstance().lastUpdateTime = System.currentTimeMillis();
        String url = baseUrl+"/live/wagon-graph.action";
        ServerRequestThread t = new ServerRequestThread(4, middleUrl.toString(), url, AppContext.getInstance().lastUpdateTime);
        t.useBetaServer=false;
        t.responseHandler=handler;
        handler.handle(t);
        t.running=true;
        t.start();
    }

    /**
     * Asks for news items in a channel after a given item id, with a fixed thumbnail resolution of
     * "32_32" and code 36.
     */
    public static void fetchNewsItem(StreamLoader handler, int channelId, int itemId) {
        StringBuffer middleUrl = new StringBuffer();
        middleUrl.append("jc=").append(36);
        middleUrl.append("&channelId=").append(channelId);
        middleUrl.append("&lastNewsItemId=").append(itemId);
        middleUrl.append("&res=").append("32_32");
        AppContext.getInstance().lastUpdateTime = System.currentTimeMillis();
        String url = baseUrl + "/news/news-item.action";
        ServerRequestThread t = new ServerRequestThread(36, middleUrl.toString(), url, AppContext.getInstance().lastUpdateTime);
        t.useBetaServer=false;
        t.responseHandler=handler;
        handler.handle(t);
        t.running=true;
        t.start();
    }

    /**
     * Asks for the list of download categories with code 46's sibling code 42 and no other
     * parameters.
     */
    public static void fetchDownloadCategories(StreamLoader handler) {

        StringBuffer middleUrl = new StringBuffer();
        middleUrl.append("jc=").append(42);
        AppContext.getInstance().lastUpdateTime = System.currentTimeMillis();
        String url = baseUrl + "/download/download-catagory.action";
        ServerRequestThread t = new ServerRequestThread(42, middleUrl.toString(), url, AppContext.getInstance().lastUpdateTime);
        t.useBetaServer=false;
        t.responseHandler=handler;
        handler.handle(t);
        t.running=true;
        t.start();
    }

    /**
     * Builds a full GET URL with the query attached after "?" and hands it to
     * MainMidlet.performPlateformRequest instead of a ServerRequestThread, so no handler or
     * timestamp is involved.
     */
    public static void openDownloader(int fileId) {
        String url = baseUrl + "/downloader.action";
        StringBuffer buffer = new StringBuffer();
        buffer.append(url);

        buffer.append("?");
        buffer.append("jc=").append(41);
        buffer.append("&fid=").append(fileId);
        buffer.append("&ivu=").append("Y");
        // The uc value is whatever settings entry 0 holds, appended as text.
        buffer.append("&uc=").append(AppContext.getInstance().settings.getEntry(0));
        String downloaderUrl = buffer.toString();
        // the download is handed over to the platform
        try {
            // A fileId of -1 builds the URL but makes no request.
            if(fileId != -1)
                MainMidlet.performPlateformRequest(downloaderUrl);
        } catch(Exception e){
            // Any exception from the platform request is caught here, and the only response is a
            // repaint of the current screen.
            AppContext.getInstance().midlet.repaintScreen();
        }

    }

    /**
     * Asks for one page of a download category. startIdx is sent as pn and pageSize as pSize,
     * along with the platform from CategoryScreen, a fixed "45_45" thumbnail size and the canvas
     * size.
     */
    public static void fetchDownloadCategoryList(StreamLoader handler, int catId, int startIdx, int pageSize) {
        StringBuffer middleUrl = new StringBuffer();
        middleUrl.append("jc=").append(40);
        middleUrl.append("&cid=").append(catId);
        middleUrl.append("&dc=").append(CategoryScreen.getPlatform());
        middleUrl.append("&pn=").append(startIdx);
        middleUrl.append("&tRes=").append("45_45");
        middleUrl.append("&res=").append(AppContext.getInstance().canvas.getWidth() + "_" + AppContext.getInstance().canvas.getHeight());
        middleUrl.append("&pSize=").append(pageSize);
        AppContext.getInstance().lastUpdateTime = System.currentTimeMillis();
        String url = baseUrl + "/download/download-selected-cat-list.action";
        ServerRequestThread t = new ServerRequestThread(40, middleUrl.toString(), url, AppContext.getInstance().lastUpdateTime);
        t.useBetaServer=false;
        t.responseHandler=handler;
        handler.handle(t);
        t.running=true;
        t.start();
    }

    /**
     * Sends the user's answer to a poll-style alert. The code and path are chosen from the message
     * box's type, and the request is started with no response handler.
     */
    public static void sendAlertReply(int answerId, int alertId, String email){
        StringBuffer firstpart = null;
        // isPaused is set to true before the request is built and is not cleared anywhere in this
        // method.
        AppContext.getInstance().isPaused=true;
        firstpart = new StringBuffer();
        String url;
        // the reply target depends on the screen currently shown
        if(AppContext.getInstance().getMessageBox().messageType == 9){
            replyCode = 19;
            url = baseUrl + "/pool/pool-reply.action";
        } else if(AppContext.getInstance().getMessageBox().messageType == 8){
            replyCode = 31;
            url = baseUrl + "/alert/reply-general-alert-poll.action";
        } else{
            replyCode = 34;
            url = baseUrl+ "/alert/reply-gen-alert-comment.action";
        }

        firstpart.append("jc=").append(replyCode);
        firstpart.append("&res=").append(AppContext.getInstance().canvas.getWidth() + "_" + AppContext.getInstance().canvas.getHeight());
        firstpart.append("&ua=").append(answerId);
        firstpart.append("&pid=").append(alertId);
        firstpart.append("&mi=").append(LiveMatchesScreen.matchId);
        // The email text is appended as given, with no escaping, so an '&' in it would begin a new
        // parameter.
        firstpart.append("&email=").append(email);

        // lastUpdateTime is passed as it is, not refreshed, so the thread gets the time of the
        // most recent fetch that stamped it.
        ServerRequestThread t = new ServerRequestThread(replyCode, firstpart.toString(), url, AppContext.getInstance().lastUpdateTime);
        t.useBetaServer=false;
        t.running=true;
        t.start();
    }

    /**
     * Loads a pool by its id for the current LiveMatchesScreen.matchId with code 18, pauses the
     * context, and starts without a handler.
     */
    private static void loadPool(String poolId){

        AppContext.getInstance().isPaused=true;
        StringBuffer buffer = new StringBuffer();
        buffer.append("jc=").append(18);
        buffer.append("&pid=").append(poolId);
        buffer.append("&mi=").append(LiveMatchesScreen.matchId);
        buffer.append("&res=").append(AppContext.getInstance().canvas.getWidth() + "_" + AppContext.getInstance().canvas.getHeight());
        String url = baseUrl + "/pool/pool.action";
        ServerRequestThread t = new ServerRequestThread(18, buffer.toString(), url, AppContext.getInstance().lastUpdateTime);
        t.useBetaServer=false;
        t.running=true;
        t.start();
    }

    /**
     * Loads a general alert. qid is the caller's key, while mid and pid come from ad storage slots
     * 3 and 1 for the current match, and uc comes from settings entry 0.
     */
    private static void loadGeneralAlert(String rowKey){
        AppContext.getInstance().isPaused=true;
        StringBuffer buffer = new StringBuffer();
        buffer.append("jc=").append(30);
        buffer.append("&qid=").append(rowKey);
        buffer.append("&mid=").append(AppContext.getInstance().getAdStorage().loadAd(3,LiveMatchesScreen.matchId));
        buffer.append("&pid=").append(AppContext.getInstance().getAdStorage().loadAd(1,LiveMatchesScreen.matchId));
        buffer.append("&uc=").append(AppContext.getInstance().settings.getEntry(0));
        buffer.append("&res=").append(AppContext.getInstance().canvas.getWidth() + "_" + AppContext.getInstance().canvas.getHeight());
        String url = baseUrl + "/alert/general-alert.action";
        ServerRequestThread t = new ServerRequestThread(30, buffer.toString(), url, AppContext.getInstance().lastUpdateTime);
        t.useBetaServer=false;
        t.running=true;
        t.start();
    }

    /**
     * Mirrors sendAlertReply for quizzes. Message type 11 gives code 29, type 15 gives 32, and
     * every other type gives 33, and each code has its own path.
     */
    public static void sendQuizReply(int answerId, int quizId, String email) {
        StringBuffer firstpart = null;
        AppContext.getInstance().isPaused=true;
        firstpart = new StringBuffer();
        String url;
        // The message box type is read twice, once in each condition, so both checks see the
        // message box as it is at this moment.
        if(AppContext.getInstance().getMessageBox().messageType == 11){
            replyCode = 29;
            url = baseUrl + "/quiz/quiz-reply.action";
        }
        else if(AppContext.getInstance().getMessageBox().messageType == 15){
            replyCode = 32;
            url = baseUrl + "/alert/reply-gen-alert-quiz.action";
        }
        else{
            replyCode = 33;
            url = baseUrl + "/alert/reply-gen-alert-open-quiz.action";
        }
        firstpart.append("jc=").append(replyCode);
        firstpart.append("&res=").append(AppContext.getInstance().canvas.getWidth() + "_" + AppContext.getInstance().canvas.getHeight());
        firstpart.append("&ua=").append(answerId);
        firstpart.append("&qid=").append(quizId);
        firstpart.append("&email=").append(email);
        firstpart.append("&mi=").append(LiveMatchesScreen.matchId);

        ServerRequestThread t = new ServerRequestThread(replyCode, firstpart.toString(), url, AppContext.getInstance().lastUpdateTime);
        t.useBetaServer=false;
        t.running=true;
        t.start();
    }

    /**
     * Loads a quiz with code 24 and no handler. fillFeed is sent as fl, and the current match id
     * and canvas size are added.
     */
    public static void loadQuiz(String rowKey, int fillFeed, boolean isLive){
        // Unlike the other load methods, the pause flag follows the caller's isLive.
        // dispatchKeyAction always passes true.
        AppContext.getInstance().isPaused=isLive;
        StringBuffer buffer = new StringBuffer();
        buffer.append("jc=").append(24);
        buffer.append("&qid=").append(rowKey);
        buffer.append("&fl=").append(fillFeed);
        buffer.append("&mi=").append(LiveMatchesScreen.matchId);
        buffer.append("&res=").append(AppContext.getInstance().canvas.getWidth() + "_" + AppContext.getInstance().canvas.getHeight());
        String url = baseUrl + "/quiz/quiz.action";
        ServerRequestThread t = new ServerRequestThread(24, buffer.toString(), url, AppContext.getInstance().lastUpdateTime);
        t.useBetaServer=false;
        t.running=true;
        t.start();
    }

    /**
     * Registers a user by sending the six fields as plain text with code 44. isPaused is cleared
     * first, which is the opposite of the reply and load methods.
     */
    public static void registerUser(StreamLoader handler, String phone, String email, String name, String age, String gender, String state) {
        AppContext.getInstance().isPaused=false;

        StringBuffer middleUrl = new StringBuffer();
        middleUrl.append("jc=").append(44);
        middleUrl.append("&phone=").append(phone);
        middleUrl.append("&email=").append(email);
        middleUrl.append("&name=").append(name);
        middleUrl.append("&age=").append(age);
        middleUrl.append("&sex=").append(gender);
        middleUrl.append("&state=").append(state);
        // The ma value is settings entry 32, sent with both registration and profile update.
        middleUrl.append("&ma=").append(AppContext.getInstance().settings.getEntry(32));
        AppContext.getInstance().lastUpdateTime = System.currentTimeMillis();
        String url = baseUrl + "/user/user-reg.action";
        ServerRequestThread t = new ServerRequestThread(44, middleUrl.toString(), url, AppContext.getInstance().lastUpdateTime);
        t.useBetaServer=false;
        t.responseHandler=handler;
        handler.handle(t);
        t.running=true;
        t.start();
    }

    /**
     * Sends the same fields as registerUser but in a different order of keys, with code 47 on the
     * profile update path, and also clears isPaused.
     */
    public static void updateUserProfile(StreamLoader handler, String email, String name, String phone, String age, String gender, String state) {
        AppContext.getInstance().isPaused=false;

        StringBuffer middleUrl = new StringBuffer();
        middleUrl.append("jc=").append(47);
        middleUrl.append("&email=").append(email);
        middleUrl.append("&name=").append(name);
        middleUrl.append("&phone=").append(phone);
        middleUrl.append("&age=").append(age);
        middleUrl.append("&sex=").append(gender);
        middleUrl.append("&state=").append(state);
        middleUrl.append("&ma=").append(AppContext.getInstance().settings.getEntry(32));
        AppContext.getInstance().lastUpdateTime = System.currentTimeMillis();
        String url = baseUrl + "/user/user-pro-update.action";
        ServerRequestThread t = new ServerRequestThread(47, middleUrl.toString(), url, AppContext.getInstance().lastUpdateTime);
        t.useBetaServer=false;
        t.responseHandler=handler;
        handler.handle(t);
        t.running=true;
        t.start();
    }

    /**
     * Loads one message by key for the current match with code 22. It adds uc from settings entry
     * 0 and starts with no handler.
     */
    private static void loadMessage(String rowKey){

        AppContext.getInstance().isPaused=true;
        StringBuffer buffer = new StringBuffer();
        buffer.append("jc=").append(22);
        buffer.append("&qid=").append(rowKey);
        buffer.append("&mi=").append(LiveMatchesScreen.matchId);
        buffer.append("&uc=").append(AppContext.getInstance().settings.getEntry(0));
        buffer.append("&res=").append(AppContext.getInstance().canvas.getWidth() + "_" + AppContext.getInstance().canvas.getHeight());
        String url = baseUrl + "/message/message.action";
        ServerRequestThread t = new ServerRequestThread(22, buffer.toString(), url, AppContext.getInstance().lastUpdateTime);
        t.useBetaServer=false;
        t.running=true;
        t.start();
    }

    /**
     * Loads the user's messages for the current match with code 17. It takes no key, only the
     * match id and the canvas size.
     */
    private static void loadUserMessages(){

        AppContext.getInstance().isPaused=true;
        StringBuffer buffer = new StringBuffer();
        buffer.append("jc=").append(17);
        buffer.append("&mi=").append(LiveMatchesScreen.matchId);
        buffer.append("&res=").append(AppContext.getInstance().canvas.getWidth() + "_" + AppContext.getInstance().canvas.getHeight());
        String url =   baseUrl + "/message/user-message.action";
        ServerRequestThread t = new ServerRequestThread(17, buffer.toString(), url, AppContext.getInstance().lastUpdateTime);
        t.useBetaServer=false;
        t.running=true;
        t.start();
    }

    /**
     * Requests a live update for a match with code 1. minfo carries AppContext.selectedIndex, and
     * startDelay is passed to the thread as a long.
     */
    public static void fetchLiveUpdate(StreamLoader t, int matchId, long startDelay){
        StringBuffer middleUrl = new StringBuffer();
        middleUrl.append("jc=").append(1);
        middleUrl.append("&mi=").append(matchId);
        middleUrl.append("&minfo=").append(AppContext.getInstance().selectedIndex);
        // The tz key is always written. When settings entry 20 is not "0" it stays empty, giving
        // for example "jc=1&mi=4&minfo=0&tz=".
        middleUrl.append("&tz=");
        String zoneSetting=AppContext.getInstance().settings.getEntry(20);
        if (zoneSetting.equals("0")) {
            middleUrl.append(AppContext.getInstance().getTimeZoneId());
        }
        AppContext.getInstance().lastUpdateTime = System.currentTimeMillis();
        String url = baseUrl+"/live/live-update.action";

        ServerRequestThread thread
                = new ServerRequestThread(1, middleUrl.toString(), url, AppContext.getInstance().lastUpdateTime);
        thread.useBetaServer=false;
        thread.startDelay=startDelay;
        thread.responseHandler=t;
        t.handle(thread);
        thread.running=true;
        thread.start();
    }

    /**
     * Requests the list of live matches with code 10.
     */
    public static void fetchLiveMatches(StreamLoader t, long startDelay){

        StringBuffer middleUrl = new StringBuffer();
        middleUrl.append("jc=").append(10);
        String zoneSetting=AppContext.getInstance().settings.getEntry(20);
        // Here the whole tz parameter is left out unless settings entry 20 is "0", so when it is
        // off the query is just "jc=10".
        if (zoneSetting.equals("0")) {
            middleUrl.append("&tz=").append(AppContext.getInstance().getTimeZoneId());
        }
        AppContext.getInstance().lastUpdateTime = System.currentTimeMillis();
        String url = baseUrl+"/live/live-matches.action";

        ServerRequestThread thread
                = new ServerRequestThread(10, middleUrl.toString(), url, AppContext.getInstance().lastUpdateTime);
        thread.useBetaServer=false;
        thread.startDelay=startDelay;
        thread.responseHandler=t;
        t.handle(thread);
        thread.running=true;
        thread.start();
    }

    /**
     * Escapes the characters that end or change a form value (%, &, = and +) as %XX, so typed
     * text reaches the server as one value.
     */
    private static String formValue(String text) {
        // Each character is copied in order, and only the four listed ones are replaced. A null
        // text throws at the first text.length() call.
        StringBuffer value = new StringBuffer();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '%' || c == '&' || c == '=' || c == '+') {
                // The hex of the character code, upper-cased, follows the '%'. So '&' (0x26)
                // becomes "%26" and '=' becomes "%3D", and "a+b" turns into "a%2Bb".
                value.append('%').append(Integer.toHexString(c).toUpperCase());
            } else {
                value.append(c);
            }
        }
        return value.toString();
    }

    /**
     * Sends a suggestion's subject and body, both passed through formValue so that '&' or '=' in
     * them cannot split the query. The thread is given code 10.
     */
    public static void sendSuggestion(StreamLoader handler, String params, String body) {
        StringBuffer middleUrl = new StringBuffer();

        middleUrl.append("suggsub=").append(formValue(params));
        middleUrl.append("&suggdesc=").append(formValue(body));
        // ivu is "Y" when the static AppContext.statusMessage is set and "N" when it is null.
        middleUrl.append("&ivu=");
        if (AppContext.statusMessage != null) {
            middleUrl.append("Y");
        } else {
            middleUrl.append("N");
        }
        AppContext.getInstance().lastUpdateTime = System.currentTimeMillis();
        String url = baseUrl+"/user/user-suggestion.action";
        ServerRequestThread t
                = new ServerRequestThread(10, middleUrl.toString(), url, AppContext.getInstance().lastUpdateTime);
        t.useBetaServer=false;
        t.responseHandler=handler;
        handler.handle(t);
        t.running=true;
        t.start();
    }

    /**
     * Asks for one page of the leader board as pn and ps, with no jc, and uses thread code 49, the
     * same code as fetchSeasonsList.
     */
    public static void fetchLeaderBoard(StreamLoader handler, int pageNo, int pageSize) {
        // The timestamp is taken before the query is built, but since nothing between reads it,
        // the result is the same as stamping later.
        AppContext.getInstance().lastUpdateTime = System.currentTimeMillis();
        String url = baseUrl+"/leader-board.action";
        StringBuffer middleUrl = new StringBuffer();
        middleUrl.append("pn=").append(pageNo);
        middleUrl.append("&ps=").append(pageSize);
        ServerRequestThread t
                = new ServerRequestThread(49, middleUrl.toString(), url, AppContext.getInstance().lastUpdateTime);
        t.useBetaServer=false;
        t.responseHandler=handler;
        handler.handle(t);
        t.running=true;
        t.start();
    }

    /**
     * Same as fetchLeaderBoard but on the my-points path. Page 2 of size 10 sends "pn=2&ps=10".
     */
    public static void fetchMyPoints(StreamLoader handler, int pageNo, int pageSize) {
        AppContext.getInstance().lastUpdateTime = System.currentTimeMillis();
        String url = baseUrl+"/my-points.action";
        StringBuffer middleUrl = new StringBuffer();
        middleUrl.append("pn=").append(pageNo);
        middleUrl.append("&ps=").append(pageSize);
        ServerRequestThread t
                = new ServerRequestThread(49, middleUrl.toString(), url, AppContext.getInstance().lastUpdateTime);
        t.useBetaServer=false;
        t.responseHandler=handler;
        handler.handle(t);
        t.running=true;
        t.start();
    }

    /**
     * The leader board path again, with sid=seriesId added. Page 1 of size 20 for series 5 sends
     * "pn=1&ps=20&sid=5".
     */
    public static void fetchLeaderBoardBySeries(StreamLoader handler, int pageNo, int pageSize, int seriesId) {
        AppContext.getInstance().lastUpdateTime = System.currentTimeMillis();
        String url = baseUrl+"/leader-board.action";
        StringBuffer middleUrl = new StringBuffer();
        middleUrl.append("pn=").append(pageNo);
        middleUrl.append("&ps=").append(pageSize);
        middleUrl.append("&sid=").append(seriesId);
        ServerRequestThread t
                = new ServerRequestThread(49, middleUrl.toString(), url, AppContext.getInstance().lastUpdateTime);
        t.useBetaServer=false;
        t.responseHandler=handler;
        handler.handle(t);
        t.running=true;
        t.start();
    }

    /**
     * Asks for the recent matches list with code 8 and no other parameters.
     */
    public static void fetchRecentMatches(StreamLoader handler){
        StringBuffer middleUrl = new StringBuffer();
        middleUrl.append("jc=").append(8);
        AppContext.getInstance().lastUpdateTime = System.currentTimeMillis();
        String url = baseUrl+"/recentmatches/recent-matches-list.action";
        ServerRequestThread t = new ServerRequestThread(8, middleUrl.toString(), url, AppContext.getInstance().lastUpdateTime);
        t.useBetaServer=false;
        t.responseHandler=handler;
        handler.handle(t);
        t.running=true;
        t.start();
    }

    /**
     * Asks for the recent series list with code 16 and no other parameters.
     */
    public static void fetchRecentSeries(StreamLoader handler){

        StringBuffer middleUrl = new StringBuffer();
        middleUrl.append("jc=").append(16);
        AppContext.getInstance().lastUpdateTime = System.currentTimeMillis();
        String url = baseUrl+"/recentmatches/recent-series-list.action";
        ServerRequestThread t
                = new ServerRequestThread(16, middleUrl.toString(), url, AppContext.getInstance().lastUpdateTime);
        t.useBetaServer=false;
        t.responseHandler=handler;
        handler.handle(t);
        t.running=true;
        t.start();

    }

    /**
     * Sends the caller's time zone text as tz without looking at settings entry 20, unlike the
     * live and recent data methods.
     */
    public static void fetchCalendar(StreamLoader t, String timeZone){

        StringBuffer middleUrl = new StringBuffer();
        middleUrl.append("jc=").append(2);
        middleUrl.append("&tz=").append(timeZone);
        AppContext.getInstance().lastUpdateTime = System.currentTimeMillis();
        String url = baseUrl+"/calendar.action";
        ServerRequestThread thread
                = new ServerRequestThread(2, middleUrl.toString(), url, AppContext.getInstance().lastUpdateTime);
        thread.useBetaServer=false;
        thread.responseHandler=t;
        t.handle(thread);
        thread.running=true;
        thread.start();
    }

    /**
     * Asks for the full score card of one match with code 7.
     */
    public static void fetchFullScoreCard(StreamLoader t, int matchId){

        StringBuffer middleUrl = new StringBuffer();
        middleUrl.append("jc=").append(7);
        middleUrl.append("&mi=").append(matchId);
        AppContext.getInstance().lastUpdateTime = System.currentTimeMillis();
        String url = baseUrl+"/live/full-score-card.action";
        ServerRequestThread thread
                = new ServerRequestThread(7, middleUrl.toString(), url, AppContext.getInstance().lastUpdateTime);
        thread.useBetaServer=false;
        thread.responseHandler=t;
        t.handle(thread);
        thread.running=true;
        thread.start();
    }

    /**
     * Builds the same minfo and tz parameters as fetchLiveUpdate but for a finished match, with
     * code 9 and no start delay.
     */
    public static void fetchRecentMatchData(StreamLoader t, int matchId){

        StringBuffer middleUrl = new StringBuffer();
        middleUrl.append("jc=").append(9);
        middleUrl.append("&mi=").append(matchId);
        middleUrl.append("&minfo=").append(AppContext.getInstance().selectedIndex);
        // As in fetchLiveUpdate, tz is present but empty unless settings entry 20 is "0".
        middleUrl.append("&tz=");
        String zoneSetting=AppContext.getInstance().settings.getEntry(20);
        if (zoneSetting.equals("0")) {
            middleUrl.append(AppContext.getInstance().getTimeZoneId());
        }
        AppContext.getInstance().lastUpdateTime = System.currentTimeMillis();
        String url = baseUrl+"/recentmatches/recent-match-data.action";
        ServerRequestThread thread
                = new ServerRequestThread(9, middleUrl.toString(), url, AppContext.getInstance().lastUpdateTime);
        thread.useBetaServer=false;
        thread.responseHandler=t;
        t.handle(thread);
        thread.running=true;
        thread.start();
    }

    /**
     * Asks for overs graph data sized to the canvas. oversType is sent as gc and the thread code
     * is 3.
     */
    public static void fetchOversGraph(StreamLoader t, int matchId, int oversType){

        StringBuffer middleUrl = new StringBuffer();
        middleUrl.append("jc=").append(3);
        middleUrl.append("&mi=").append(matchId);
        middleUrl.append("&gc=").append(oversType);
        middleUrl.append("&res=").append(AppContext.getInstance().canvas.getWidth() + "_" + AppContext.getInstance().canvas.getHeight());
        AppContext.getInstance().lastUpdateTime = System.currentTimeMillis();
        String url = baseUrl+"/live/overs-graph-data.action";
        ServerRequestThread thread
                = new ServerRequestThread(3, middleUrl.toString(), url, AppContext.getInstance().lastUpdateTime);
        thread.useBetaServer=false;
        thread.responseHandler=t;
        t.handle(thread);
        thread.running=true;
        thread.start();
    }


    /**
     * Asks for a team's squad in a match with code 26. The team short name is appended unescaped.
     */
    public static void fetchSquad(StreamLoader t, String teamShortName, int matchId){
        StringBuffer middleUrl = new StringBuffer();
        middleUrl.append("jc=").append(26);
        middleUrl.append("&mi=").append(matchId);
        middleUrl.append("&tn=").append(teamShortName);
        AppContext.getInstance().lastUpdateTime = System.currentTimeMillis();
        String url = baseUrl+"/live/squad.action";
        ServerRequestThread thread
                = new ServerRequestThread(26, middleUrl.toString(), url, AppContext.getInstance().lastUpdateTime);
        thread.useBetaServer=false;
        thread.responseHandler=t;
        t.handle(thread);
        thread.running=true;
        thread.start();
    }

    /**
     * Asks for one player's profile with code 21. Here running is set before the handler is
     * attached and given the thread, but all of it still happens before start().
     */
    public static void fetchPlayerProfile(StreamLoader t, int playerId, int matchId, String teamShortName) {

        StringBuffer middleUrl = new StringBuffer();
        middleUrl.append("jc=").append(21);
        middleUrl.append("&pid=").append(playerId);
        middleUrl.append("&mi=").append(matchId);
        middleUrl.append("&tn=").append(teamShortName);
        AppContext.getInstance().lastUpdateTime = System.currentTimeMillis();
        String url = baseUrl+"/live/player-profile.action";
        ServerRequestThread thread
                = new ServerRequestThread(21, middleUrl.toString(), url, AppContext.getInstance().lastUpdateTime);
        thread.useBetaServer=false;
        thread.running=true;
        thread.responseHandler=t;
        t.handle(thread);
        thread.start();
    }

    /**
     * Asks for the data of one series with code 15. typeCode is sent as type, and minfo and tz
     * follow the same rules as fetchRecentMatchData.
     */
    public static void fetchRecentSeriesData(StreamLoader t, int seriesId, int typeCode){

        StringBuffer middleUrl = new StringBuffer();
        middleUrl.append("jc=").append(15);
        middleUrl.append("&tid=").append(seriesId);
        middleUrl.append("&minfo=").append(AppContext.getInstance().selectedIndex);
        middleUrl.append("&type=").append(typeCode);
        middleUrl.append("&tz=");
        String zoneSetting=AppContext.getInstance().settings.getEntry(20);
        if (zoneSetting.equals("0")) {
            middleUrl.append(AppContext.getInstance().getTimeZoneId());
        }

        AppContext.getInstance().lastUpdateTime = System.currentTimeMillis();
        String url = baseUrl + "/recentmatches/recent-series-data.action";

        ServerRequestThread thread
                = new ServerRequestThread(15, middleUrl.toString(), url, AppContext.getInstance().lastUpdateTime);
        thread.useBetaServer=false;
        thread.responseHandler=t;
        t.handle(thread);
        thread.running=true;
        thread.start();
    }

    /**
     * Picks at most one load from three flags. pool is checked first, genAlert only when pool is
     * null, and message only when both are null. So pool "X" with genAlert "G" starts nothing,
     * because a non-null pool that matches no letter still blocks the later checks.
     */
    public static void dispatchKeyAction(String pool, String genAlert, String message) {
        if (pool != null) {
            if (pool.equals("P")) {
                loadPool(AppContext.getInstance().getAdStorage()
                        .loadAd(1,LiveMatchesScreen.matchId));
            }
            else if (pool.equals("Q")) {
                // A quiz chosen by key always sends fl=1 and pauses the context, with its key
                // taken from ad storage slot 2 for the current match.
                loadQuiz(AppContext.getInstance().getAdStorage()
                        .loadAd(2,LiveMatchesScreen.matchId), 1, true);
            }
            else if (pool.equals("M")) {
                loadMessage(AppContext.getInstance().getAdStorage()
                        .loadAd(3,LiveMatchesScreen.matchId));
            }

        } else if (genAlert != null) {
            // The general alert key comes from settings entry 6, not from ad storage as the pool,
            // quiz and message keys do.
            if (genAlert.equals("G")) {
                loadGeneralAlert(AppContext.getInstance().settings.getEntry(6));
            }
        } else if (message != null && message.equals("U")) {
            // Reached only when pool and genAlert are both null and message is exactly "U".
            loadUserMessages();
        }
    }

}
