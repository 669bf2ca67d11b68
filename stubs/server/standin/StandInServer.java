/*
 * Stand-in for the app's data server, which can't be had here. It answers the MIDlet's HTTP
 * requests (POST http://server.example/autumn/<path>, reached through the JVM's proxy settings)
 * from the small cricket world in world.txt and the request's own parameters, in the layouts the
 * app's parsers read: ints 4-byte big-endian, strings an int byte length then UTF-8, images an int
 * length then PNG bytes. Replies are deflated as a zlib stream. The ad service answers with the
 * data's ads, none in world.txt.
 *
 *   java standin.StandInServer [port (0 = free)] [data file]
 */
package standin;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.DeflaterOutputStream;

import javax.imageio.ImageIO;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public final class StandInServer {

    /** One "[kind id]" section of the data file: its keys in order, a key may repeat. */
    static final class Item {
        final String kind;
        final String id;
        final Map<String, List<String>> values = new LinkedHashMap<String, List<String>>();

        Item(String kind, String id) {
            this.kind = kind;
            this.id = id;
        }

        String get(String key) {
            List<String> v = values.get(key);
            return v == null ? "" : v.get(0);
        }

        int num(String key) {
            String v = get(key);
            return v.length() == 0 ? 0 : Integer.parseInt(v);
        }

        List<String> all(String key) {
            List<String> v = values.get(key);
            return v == null ? new ArrayList<String>() : v;
        }
    }

    /** The reply under construction, in the app's wire layout. */
    static final class Reply {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        final DataOutputStream out = new DataOutputStream(bytes);
        final Map<String, String> headers = new LinkedHashMap<String, String>();

        Reply i(int v) throws IOException {
            out.writeInt(v);
            return this;
        }

        Reply s(String v) throws IOException {
            byte[] b = v.getBytes(StandardCharsets.UTF_8);
            out.writeInt(b.length);
            out.write(b);
            return this;
        }

        Reply img(byte[] png) throws IOException {
            out.writeInt(png.length);
            out.write(png);
            return this;
        }

        /** The error block: a dialog code, its title and its text. */
        Reply err(int code, String title, String text) throws IOException {
            return i(code).s(title).s(text);
        }
    }

    private final List<Item> items = new ArrayList<Item>();
    private final HttpServer http;
    /** Registered users by user code: the registration fields, as sent. */
    private final Map<String, Map<String, String>> users = new LinkedHashMap<String, Map<String, String>>();
    /** Answers recorded and scored: "userCode questionId" to the option chosen. */
    public final Map<String, String> answers = new LinkedHashMap<String, String>();
    private final Map<String, Integer> points = new HashMap<String, Integer>();
    /** Every request path served, in order, with its parameters. */
    public final List<String> log = new ArrayList<String>();

    public StandInServer(int port, File data) throws IOException {
        load(data);
        // the accounts' points and earlier answers
        for (Item a : all("account")) {
            points.put(a.get("code"), a.num("points"));
            for (String answer : a.all("answer")) {
                answers.put(a.get("code") + " " + f(answer)[0], f(answer)[1]);
            }
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        http.start();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        File data = new File(args.length > 1 ? args[1] : "stubs/server/world.txt");
        StandInServer server = new StandInServer(port, data);
        System.out.println("stand-in server on port " + server.port());
    }

    private void load(File data) throws IOException {
        Item current = null;
        for (String line : Files.readAllLines(data.toPath(), StandardCharsets.UTF_8)) {
            String t = line.trim();
            if (t.length() == 0 || t.startsWith("#")) {
                continue;
            }
            if (t.startsWith("[")) {
                String[] head = t.substring(1, t.length() - 1).trim().split("\\s+", 2);
                current = new Item(head[0], head.length > 1 ? head[1] : "");
                items.add(current);
            } else {
                int eq = t.indexOf('=');
                String key = t.substring(0, eq).trim();
                List<String> list = current.values.get(key);
                if (list == null) {
                    current.values.put(key, list = new ArrayList<String>());
                }
                list.add(t.substring(eq + 1).trim());
            }
        }
    }

    List<Item> all(String kind) {
        List<Item> found = new ArrayList<Item>();
        for (Item it : items) {
            if (it.kind.equals(kind)) {
                found.add(it);
            }
        }
        return found;
    }

    Item find(String kind, String id) {
        for (Item it : items) {
            if (it.kind.equals(kind) && it.id.equals(id)) {
                return it;
            }
        }
        return null;
    }

    /** A request's parameters as the server reads them. */
    public static Map<String, String> params(String text) {
        Map<String, String> p = new HashMap<String, String>();
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && !p.containsKey(pair.substring(0, eq))) {
                p.put(pair.substring(0, eq), decode(pair.substring(eq + 1)));
            }
        }
        return p;
    }

    /** A form value as a server decodes it (%XX, + for a space); one that does not decode stays as sent. */
    private static String decode(String value) {
        try {
            return URLDecoder.decode(value, "UTF-8");
        } catch (Exception e) {
            return value;
        }
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            path = path.substring(path.indexOf("/autumn/") + "/autumn/".length());
            InputStream in = ex.getRequestBody();
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0;) {
                raw.write(buf, 0, n);
            }
            String body = new String(raw.toByteArray(), StandardCharsets.UTF_8);
            String query = ex.getRequestURI().getRawQuery();
            Map<String, String> p = params(body + "&" + (query == null ? "" : query));
            synchronized (this) {
                log.add(path + "?" + body);
            }
            if (path.equals("adds/ad-request.action")) {
                // the data's ads of the type asked for (1 alert, 2 display), read raw with
                // DataInputStream: status 1, their count and each ad; status 0 when there are none
                List<Item> ads = new ArrayList<Item>();
                for (Item a : all("ad")) {
                    if (a.get("type").equals(p.get("type"))) {
                        ads.add(a);
                    }
                }
                Reply r = new Reply();
                if (ads.isEmpty()) {
                    r.i(0);
                } else {
                    r.i(1).i(ads.size());
                }
                for (Item a : ads) {
                    r.out.writeUTF(a.id);
                    r.out.writeUTF(a.get("label"));
                    r.out.writeUTF(a.get("detail"));
                    r.out.writeUTF(a.get("note"));
                    r.i(1).i(0).img(thumbnail(16, Integer.parseInt(a.get("color"), 16))).i(a.num("sequence"));
                }
                ex.sendResponseHeaders(200, r.bytes.size());
                ex.getResponseBody().write(r.bytes.toByteArray());
                return;
            }
            Reply r = new Reply();
            synchronized (this) {
                answer(path, p, r);
            }
            r.out.flush();
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            DeflaterOutputStream z = new DeflaterOutputStream(zipped);
            z.write(r.bytes.toByteArray());
            z.close();
            ex.getResponseHeaders().add("ivu", "Y");
            for (Map.Entry<String, String> h : r.headers.entrySet()) {
                ex.getResponseHeaders().add(h.getKey(), h.getValue());
            }
            ex.sendResponseHeaders(200, zipped.size());
            ex.getResponseBody().write(zipped.toByteArray());
        } catch (Exception e) {
            e.printStackTrace();
            ex.sendResponseHeaders(500, -1);
        } finally {
            ex.close();
        }
    }

    private void answer(String path, Map<String, String> p, Reply r) throws IOException {
        String uc = p.containsKey("uc") ? p.get("uc") : "";
        Item brand = find("brand", "");
        if (brand != null && !brand.get("id").equals(p.get("brandId")) && p.containsKey("brandId")) {
            r.headers.put("ivb", "N");
        }
        if (path.equals("live/live-matches.action")) {
            liveMatches(r);
        } else if (path.equals("recentmatches/recent-matches-list.action")) {
            recentList(r);
        } else if (path.equals("live/live-update.action")) {
            liveUpdate(match(p), "1".equals(p.get("minfo")), r, p);
        } else if (path.equals("live/full-score-card.action")) {
            scorecard(match(p), r);
        } else if (path.equals("recentmatches/recent-match-data.action")) {
            if ("1".equals(p.get("minfo"))) {
                matchInfo(match(p), r);
            } else {
                scorecard(match(p), r);
            }
        } else if (path.equals("live/commentry.action")) {
            pushHeaders(match(p), r, p);
            commentary(match(p), r);
        } else if (path.equals("live/match-high-light.action")) {
            highlights(match(p), intParam(p, "si"), intParam(p, "ei"), r);
        } else if (path.equals("live/squad.action")) {
            squad(p.get("tn"), r);
        } else if (path.equals("live/player-profile.action")) {
            profile(p.get("pid"), r);
        } else if (path.equals("live/overs-graph-data.action")) {
            oversGraph(match(p), intParam(p, "gc"), r);
        } else if (path.equals("live/wagon-graph.action")) {
            wagonGraph(match(p), p.get("pid"), r);
        } else if (path.equals("calendar.action")) {
            calendar(r);
        } else if (path.equals("recentmatches/recent-series-list.action")) {
            seriesList(r);
        } else if (path.equals("recentmatches/recent-series-types.action")) {
            seriesTypes(p.get("tid"), r);
        } else if (path.equals("recentmatches/recent-series-data.action")) {
            seriesData(p.get("tid"), p.get("type"), r);
        } else if (path.equals("news/news-item.action")) {
            news(intParam(p, "lastNewsItemId"), r);
        } else if (path.equals("news/detail-news.action")) {
            newsDetail(p.get("newsItemId"), r);
        } else if (path.equals("download/download-catagory.action")) {
            categories(r);
        } else if (path.equals("download/download-selected-cat-list.action")) {
            downloads(p.get("cid"), intParam(p, "pn"), intParam(p, "pSize"), r);
        } else if (path.equals("seasons-list.action")) {
            seasons(r);
        } else if (path.equals("leader-board.action")) {
            board(p.containsKey("sid") ? find("season", p.get("sid")) : find("leaderboard", ""), intParam(p, "pn"), intParam(p, "ps"), r);
        } else if (path.equals("my-points.action")) {
            myPoints(uc, intParam(p, "pn"), intParam(p, "ps"), r);
        } else if (path.equals("user/user-reg.action")) {
            register(p, r);
        } else if (path.equals("user/user-pro-update.action")) {
            update(uc, p, r);
        } else if (path.equals("user/load-user-profile.action")) {
            loadProfile(p.get("uid"), r);
        } else if (path.equals("user/user-suggestion.action")) {
            suggestion(uc, p, r);
        } else if (path.equals("pool/pool.action")) {
            question("poll", pushed(p, "P", p.get("pid")), r);
        } else if (path.equals("quiz/quiz.action")) {
            question("quiz", pushed(p, "Q", p.get("qid")), r);
        } else if (path.equals("message/message.action")) {
            question("message", pushed(p, "M", p.get("qid")), r);
        } else if (path.equals("alert/general-alert.action")) {
            question("alert", pushed(p, "G", p.get("qid")), r);
        } else if (path.equals("message/user-message.action")) {
            question("usermessage", uc, r);
        } else if (path.startsWith("pool/pool-reply") || path.startsWith("alert/reply-general-alert-poll")
                || path.startsWith("alert/reply-gen-alert-comment")) {
            reply(uc, p.get("pid"), p.get("ua"), r);
        } else if (path.startsWith("quiz/quiz-reply") || path.startsWith("alert/reply-gen-alert-quiz")
                || path.startsWith("alert/reply-gen-alert-open-quiz")) {
            reply(uc, p.get("qid"), p.get("ua"), r);
        } else if (path.equals("app-brand-update.action")) {
            brand(brand, p.get("res"), r);
        } else {
            r.i(0).err(5, "Info", "Not available");
        }
    }

    private static int intParam(Map<String, String> p, String key) {
        try {
            return Integer.parseInt(p.get(key));
        } catch (RuntimeException e) {
            return -1;
        }
    }

    private Item match(Map<String, String> p) {
        return find("match", p.get("mi"));
    }

    private static String[] f(String v) {
        return v.split("\\|", -1);
    }

    private void matchRow(Item m, Reply r, boolean recent) throws IOException {
        r.i(Integer.parseInt(m.id)).i(m.num("type"));
        if (recent) {
            r.s(m.get("title"));
        }
        r.s(m.get("venue")).s(m.get("date")).s(m.get("genre")).s(m.get("team1")).s(m.get("team2"));
        r.s(m.get(recent ? "result" : "status"));
    }

    private List<Item> matches(String state) {
        List<Item> found = new ArrayList<Item>();
        for (Item m : all("match")) {
            if (m.get("state").equals(state)) {
                found.add(m);
            }
        }
        return found;
    }

    private void liveMatches(Reply r) throws IOException {
        List<Item> live = matches("live");
        // a live match whose score the data marks as not available is listed too
        live.addAll(matches("unavailable"));
        if (live.isEmpty()) {
            r.i(-1);
            recentList(r);
            return;
        }
        r.i(live.size());
        for (Item m : live) {
            matchRow(m, r, false);
        }
    }

    private void recentList(Reply r) throws IOException {
        List<Item> recent = matches("recent");
        if (recent.isEmpty()) {
            r.i(0).err(5, "Info", "No recent matches");
            return;
        }
        r.i(recent.size());
        for (Item m : recent) {
            matchRow(m, r, true);
        }
    }

    private void pushHeaders(Item m, Reply r, Map<String, String> p) {
        if (m == null) {
            return;
        }
        r.headers.put("tckr", m.get("ticker"));
        // a question is announced until the app sends its id back: the app keeps the id of the
        // dialog drawn last of each slot, sent as pid (dialogs 8, 9), mid (7, 13) or qid (the others)
        for (String push : m.all("push")) {
            String[] kind = f(push);
            Item q = question(kind[1]);
            int dialog = q == null ? 0 : q.num("dialog");
            if (!kind[1].equals(p.get(dialog == 8 || dialog == 9 ? "pid" : dialog == 7 || dialog == 13 ? "mid" : "qid"))) {
                r.headers.put(kind[0].equals("G") ? "newGAlert" : kind[0].equals("U") ? "newUMessage" : "newReq", kind[0]);
            }
        }
    }

    private void liveUpdate(Item m, boolean info, Reply r, Map<String, String> p) throws IOException {
        if (info) {
            matchInfo(m, r);
            return;
        }
        pushHeaders(m, r, p);
        if (m == null) {
            // the commentary layout with no lines: the error block
            r.i(3).i(0).err(5, "Info", "Live score of this match is not available");
            return;
        }
        r.i(1).s(m.get("title")).s(m.get("status")).s(m.get("team1")).s(m.get("team2"));
        r.s(m.get("batting")).s(m.get("bowling")).s(m.get("battingScore")).s(m.get("bowlingScore"));
        r.s(m.get("overs")).s(m.get("runRate")).s(m.get("requiredRate"));
        String[] balls = m.get("lastBalls").split(" ");
        r.i(balls.length);
        for (String b : balls) {
            r.s(b);
        }
        List<String> bat = m.all("atCrease");
        r.i(bat.size());
        for (String line : bat) {
            String[] b = f(line);
            r.s(b[0]).s("").i(0).i(0).i(Integer.parseInt(b[1])).i(Integer.parseInt(b[2]));
            r.i(Integer.parseInt(b[3])).i(Integer.parseInt(b[4])).s(b[5]);
        }
        List<String> bowl = m.all("bowling_now");
        r.i(bowl.size());
        for (String line : bowl) {
            String[] b = f(line);
            r.s(b[0]).i(0).s(b[1]).s(b[2]).s(b[3]).s(b[4]).s(b[5]).s(b[6]).s(b[7]);
        }
        if (m.get("state").equals("unavailable")) {
            // the server message that ends the live page: the app shows it and goes back to the list
            r.i(1).err(5, "Info", "Live score of this match is not available");
            return;
        }
        r.i(0);
    }

    private void matchInfo(Item m, Reply r) throws IOException {
        if (m == null || m.all("info").isEmpty()) {
            r.i(0);
            return;
        }
        List<String> info = m.all("info");
        r.i(2).s(m.get("date")).i(info.size());
        for (String line : info) {
            r.s(line);
        }
    }

    private void scorecard(Item m, Reply r) throws IOException {
        List<Item> innings = new ArrayList<Item>();
        for (Item in : all("innings")) {
            if (m != null && in.id.startsWith(m.id + " ")) {
                innings.add(in);
            }
        }
        if (innings.isEmpty()) {
            r.i(0).err(5, "Info", "Scorecard is not available");
            return;
        }
        r.i(innings.size());
        for (Item in : innings) {
            r.s(in.get("team"));
            List<String> bat = in.all("bat");
            r.i(bat.size());
            for (String line : bat) {
                String[] b = f(line);
                r.s(b[0]).s(b[1]).i(0).i(0).i(Integer.parseInt(b[2])).i(Integer.parseInt(b[3]));
                r.i(Integer.parseInt(b[4])).i(Integer.parseInt(b[5])).s(b[6]);
            }
            String[] extras = f(in.get("extras"));
            r.s(extras[0]).s(extras[1]).s(extras[2]).s(extras[3]).s("");
            r.s(in.get("total")).s(in.get("wickets")).s(in.get("overs")).s("");
            List<String> bowl = in.all("bowl");
            r.i(bowl.size());
            for (String line : bowl) {
                String[] b = f(line);
                r.s(b[0]).i(0).s(b[1]).s(b[2]).s(b[3]).s(b[4]).s(b[5]).s(b[6]).s(b[7]);
            }
            r.s(in.get("fow"));
        }
    }

    private void commentary(Item m, Reply r) throws IOException {
        List<String> lines = m == null ? new ArrayList<String>() : m.all("commentary");
        if (lines.isEmpty()) {
            r.i(0).err(5, "Info", "Commentary is not available");
            return;
        }
        r.i(lines.size());
        for (String line : lines) {
            r.s(line);
        }
        r.i(0);
    }

    private void highlights(Item m, int si, int ei, Reply r) throws IOException {
        List<String> all = m == null ? new ArrayList<String>() : m.all("highlight");
        int total = 0;
        for (String h : all) {
            total = Math.max(total, Integer.parseInt(f(h)[0]));
        }
        if (total == 0) {
            r.i(0).err(5, "Info", "Highlights are not available");
            return;
        }
        // innings are numbered from 1 in the data and from 0 in the request; -1 asks for the latest five
        if (si < 0 || ei < 0) {
            ei = total - 1;
            si = Math.max(0, ei - 4);
        }
        List<String[]> window = new ArrayList<String[]>();
        int shown = -1;
        for (String h : all) {
            String[] e = f(h);
            int inn = Integer.parseInt(e[0]) - 1;
            if (inn >= si && inn <= ei) {
                if (inn != shown) {
                    // the innings line: its number, its score and a summary (the app wraps that text, so not empty)
                    String[] summary = f(m.get("innings" + e[0]));
                    window.add(new String[] {"Innings No", e[0], summary[0], summary[summary.length - 1]});
                    shown = inn;
                }
                window.add(e);
            }
        }
        r.i(window.size()).i(total).s(m.get("title"));
        for (String[] e : window) {
            if (e[0].equals("Innings No")) {
                r.s(e[0]).s(e[1]).s(e[2]).s(e[3]);
            } else {
                r.s(e[1]).s(e[2]);
            }
        }
    }

    /** A team by its short name or its full name (the app asks by the live reply's team names). */
    private Item team(String tn) {
        for (Item t : all("team")) {
            if (t.id.equals(tn) || t.get("name").equals(tn)) {
                return t;
            }
        }
        return null;
    }

    private void squad(String team, Reply r) throws IOException {
        Item t = team(team == null ? "" : team);
        if (t == null) {
            r.i(0).err(5, "Info", "Squad is not available");
            return;
        }
        List<String> players = t.all("player");
        r.i(players.size());
        for (String line : players) {
            String[] pl = f(line);
            r.s(pl[0]).s(pl[1]);
        }
    }

    private void profile(String pid, Reply r) throws IOException {
        Item pl = find("player", pid == null ? "" : pid);
        if (pl == null) {
            r.i(0).err(5, "Info", "Profile of this player is not available");
            return;
        }
        String[] bat = f(pl.get("batting"));
        String[] bowl = f(pl.get("bowling"));
        r.i(1).s(pl.get("team")).s(pl.get("name")).s("-");
        r.s(bat[0]).s(bat[1]).s(bat[2]).s(bat[3]).s(bat[4]).s("-").s(bat[5]).s(bat[6]).s("-");
        r.s(bowl[0]).s(bowl[1]).s(bowl[2]).s(bowl[3]).s("-").s("-");
        r.s(pl.get("battingStyle")).s(pl.get("bowlingStyle"));
    }

    /** A bar chart: one bar a value, scaled to the tallest. */
    private static byte[] bars(int[] values, Color color) throws IOException {
        int w = Math.max(40, values.length * 6 + 4), h = 100;
        BufferedImage im = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = im.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, w, h);
        int max = 1;
        for (int v : values) {
            max = Math.max(max, v);
        }
        g.setColor(color);
        for (int i = 0; i < values.length; i++) {
            int bh = values[i] * (h - 4) / max;
            g.fillRect(2 + i * 6, h - 2 - bh, 5, bh);
        }
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(im, "png", png);
        return png.toByteArray();
    }

    private static int[] ints(String v) {
        String[] parts = v.trim().split("\\s+");
        int[] n = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            n[i] = Integer.parseInt(parts[i]);
        }
        return n;
    }

    private void oversGraph(Item m, int gc, Reply r) throws IOException {
        Item in = m == null ? null : find("innings", m.id + " " + gc);
        if (m != null && gc == 5) {
            // the run rate graph: runs an over of the first innings, as a running average
            Item first = find("innings", m.id + " 1");
            if (first != null) {
                int[] runs = ints(first.get("overRuns"));
                int sum = 0;
                for (int i = 0; i < runs.length; i++) {
                    sum += runs[i];
                    runs[i] = sum * 10 / (i + 1);
                }
                r.i(1).img(bars(runs, Color.BLUE));
                return;
            }
        }
        if (in == null || in.get("overRuns").length() == 0) {
            r.i(0).err(5, "Info", "Graph is not available");
            return;
        }
        r.i(1).img(bars(ints(in.get("overRuns")), new Color(0x1E6E1E)));
    }

    private void wagonGraph(Item m, String pid, Reply r) throws IOException {
        Item pl = find("player", pid == null ? "" : pid);
        if (m == null || pl == null || pl.get("shots").length() == 0) {
            r.i(0).err(5, "Info", "Wagon wheel is not available");
            return;
        }
        // one ray a scoring shot: angle in degrees and runs
        BufferedImage im = new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = im.createGraphics();
        g.setColor(new Color(0x2E8B2E));
        g.fillRect(0, 0, 100, 100);
        g.setColor(Color.WHITE);
        for (String shot : pl.all("shots").get(0).split(" ")) {
            String[] s = shot.split("/");
            double a = Math.toRadians(Integer.parseInt(s[0]));
            int len = 10 + 8 * Integer.parseInt(s[1]);
            g.drawLine(50, 50, 50 + (int) (Math.cos(a) * len), 50 - (int) (Math.sin(a) * len));
        }
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(im, "png", png);
        r.i(1).img(png.toByteArray());
    }

    private void calendar(Reply r) throws IOException {
        List<Item> fixtures = all("fixture");
        if (fixtures.isEmpty()) {
            r.i(0).err(5, "Info", "Schedule is not available");
            return;
        }
        r.i(fixtures.size());
        for (Item fx : fixtures) {
            long startsIn = Long.parseLong(fx.get("inHours")) * 3600000L;
            r.i(Integer.parseInt(fx.id)).s(Long.toString(startsIn)).s(fx.get("title")).s(fx.get("team1"));
            r.s(fx.get("team2")).s(fx.get("venue")).s(fx.get("genre")).s(fx.get("series"));
        }
    }

    private void seriesList(Reply r) throws IOException {
        List<Item> series = all("series");
        if (series.isEmpty()) {
            r.i(0).err(5, "Info", "Results are not available");
            return;
        }
        r.i(series.size());
        for (Item s : series) {
            r.i(Integer.parseInt(s.id)).s(s.get("name"));
            List<String> types = s.all("type");
            if (types.isEmpty()) {
                r.i(1).i(s.num("resultType"));
            } else {
                r.i(0).i(types.size());
                for (String t : types) {
                    String[] e = f(t);
                    r.i(Integer.parseInt(e[0])).s(e[1]).s(e[2]);
                }
            }
        }
    }

    private void seriesTypes(String tid, Reply r) throws IOException {
        Item s = find("series", tid == null ? "" : tid);
        List<String> types = s == null ? new ArrayList<String>() : s.all("type");
        if (types.isEmpty()) {
            r.i(0).i(tid == null ? 0 : Integer.parseInt(tid)).err(5, "Info", "Series types are not available");
            return;
        }
        r.i(types.size()).i(Integer.parseInt(s.id));
        for (String t : types) {
            String[] e = f(t);
            r.s(e[1]).s(e[2]).i(Integer.parseInt(e[0]));
        }
    }

    private void seriesData(String tid, String type, Reply r) throws IOException {
        Item s = find("series", tid == null ? "" : tid);
        // a result with a fourth field belongs to that series type only
        List<String> results = new ArrayList<String>();
        for (String line : s == null ? new ArrayList<String>() : s.all("result")) {
            String[] e = f(line);
            if (e.length < 4 || e[3].equals(type)) {
                results.add(line);
            }
        }
        r.i(results.size());
        if (results.isEmpty()) {
            return;
        }
        for (String line : results) {
            String[] e = f(line);
            r.s(e[1]).i(Integer.parseInt(e[0])).s(e[2]);
        }
        List<String> table = s.all("points");
        if (table.isEmpty()) {
            r.i(0);
            return;
        }
        // one group a distinct group name, rows in the data's order; a line with only the group
        // name is a group with no teams, and an empty one a table with no groups yet
        Map<String, List<String[]>> groups = new LinkedHashMap<String, List<String[]>>();
        for (String line : table) {
            String[] e = f(line);
            if (e[0].length() == 0) {
                continue;
            }
            if (!groups.containsKey(e[0])) {
                groups.put(e[0], new ArrayList<String[]>());
            }
            if (e.length > 1) {
                groups.get(e[0]).add(e);
            }
        }
        r.i(1).i(groups.size());
        for (Map.Entry<String, List<String[]>> g : groups.entrySet()) {
            r.s(g.getKey()).i(g.getValue().size());
            for (String[] e : g.getValue()) {
                for (int k = 1; k <= 7; k++) {
                    r.s(e[k]);
                }
            }
        }
    }

    private static byte[] thumbnail(int size, int rgb) throws IOException {
        BufferedImage im = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = im.createGraphics();
        g.setColor(new Color(rgb));
        g.fillRect(0, 0, size, size);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(im, "png", png);
        return png.toByteArray();
    }

    private void news(int lastId, Reply r) throws IOException {
        List<Item> fresh = new ArrayList<Item>();
        for (Item n : all("news")) {
            if (Integer.parseInt(n.id) > lastId) {
                fresh.add(n);
            }
        }
        if (fresh.isEmpty()) {
            r.i(0).err(5, "Info", "No new news");
            return;
        }
        r.i(fresh.size());
        for (Item n : fresh) {
            r.i(Integer.parseInt(n.id)).s(n.get("title")).s(n.get("date"));
        }
        for (Item n : fresh) {
            if (n.get("color").length() == 0) {
                r.i(0);
            } else {
                r.i(1).img(thumbnail(32, Integer.parseInt(n.get("color"), 16)));
            }
        }
    }

    private void newsDetail(String id, Reply r) throws IOException {
        Item n = find("news", id == null ? "" : id);
        if (n == null) {
            r.i(0).err(5, "Info", "News is not available");
            return;
        }
        r.i(1).s(n.get("title")).s(n.get("date")).s(n.get("author")).s(n.get("body"));
        if (n.get("color").length() == 0) {
            r.i(0);
        } else {
            r.i(1).img(thumbnail(80, Integer.parseInt(n.get("color"), 16)));
        }
    }

    private void categories(Reply r) throws IOException {
        List<Item> cats = all("category");
        r.i(1).i(cats.size());
        for (Item c : cats) {
            r.i(Integer.parseInt(c.id)).s(c.get("label")).i(c.num("mode"));
        }
    }

    private void downloads(String cid, int page, int pageSize, Reply r) throws IOException {
        Item c = find("category", cid == null ? "" : cid);
        if (c == null || c.all("item").isEmpty()) {
            r.i(0).err(5, "Info", "No downloads in this category");
            return;
        }
        List<String> list = c.all("item");
        if (pageSize <= 0) {
            pageSize = list.size();
        }
        int first = Math.max(0, (page - 1) * pageSize);
        int last = Math.min(list.size(), first + pageSize);
        r.i(1).i(Math.max(0, last - first)).i(list.size()).i(pageSize);
        for (int k = first; k < last; k++) {
            String[] e = f(list.get(k));
            r.i(Integer.parseInt(e[0])).s(e[1]);
            if (c.num("mode") == 2) {
                r.img(thumbnail(45, Integer.parseInt(e[2], 16)));
            }
        }
    }

    private void seasons(Reply r) throws IOException {
        List<Item> seasons = all("season");
        if (seasons.isEmpty()) {
            r.i(0).err(5, "Info", "No seasons");
            return;
        }
        r.i(1).i(seasons.size());
        for (Item s : seasons) {
            r.i(Integer.parseInt(s.id)).s(s.get("label"));
        }
    }

    private void board(Item b, int page, int pageSize, Reply r) throws IOException {
        if (b == null) {
            r.i(0).err(5, "Info", "Leader board is not available");
            return;
        }
        if (b.get("update").length() > 0) {
            // the error block with the update link: Update/Cancel in the app
            r.i(0).err(12, "Update", "A new version of the application is needed for " + b.get("label") + ".").s(b.get("update"));
            return;
        }
        if (b.get("link").length() > 0) {
            // the error block with a go-to link: GoTo/Cancel in the app
            r.i(0).err(22, "Info", b.get("label") + " is shown on the web.").s(b.get("link"));
            return;
        }
        List<String> rows = b.all("row");
        if (pageSize <= 0) {
            pageSize = rows.size();
        }
        int pages = (rows.size() + pageSize - 1) / pageSize;
        int first = Math.max(0, (page - 1) * pageSize);
        int last = Math.min(rows.size(), first + pageSize);
        r.i(1).i(pages);
        if (pages <= 0) {
            return;
        }
        r.i(Math.max(0, last - first));
        for (int k = first; k < last; k++) {
            String[] e = f(rows.get(k));
            r.s(e[0]).i(Integer.parseInt(e[1]));
        }
    }

    private void myPoints(String uc, int page, int pageSize, Reply r) throws IOException {
        if (!users.containsKey(uc) && account(uc) == null) {
            r.i(0).err(23, "Info", "Please register to see your points");
            return;
        }
        List<String[]> rows = new ArrayList<String[]>();
        for (Map.Entry<String, String> a : answers.entrySet()) {
            if (a.getKey().startsWith(uc + " ")) {
                Item q = question(a.getKey().substring(uc.length() + 1));
                boolean right = q != null && q.get("correct").equals(a.getValue());
                rows.add(new String[] {q == null ? "" : q.get("text"), q == null ? "" : q.get("title"),
                        q == null ? "" : q.kind, q == null || q.get("correct").length() == 0 ? "Answered" : right ? "Correct" : "Wrong"});
            }
        }
        if (pageSize <= 0) {
            pageSize = Math.max(1, rows.size());
        }
        int pages = (rows.size() + pageSize - 1) / pageSize;
        r.i(1).i(pages);
        int first = Math.max(0, (page - 1) * pageSize);
        int last = Math.min(rows.size(), first + pageSize);
        if (pages > 0) {
            r.i(last - first);
            for (int k = first; k < last; k++) {
                r.s(rows.get(k)[0]).s(rows.get(k)[1]).s(rows.get(k)[2]).s(rows.get(k)[3]);
            }
        }
        Integer mine = points.get(uc);
        int score = mine == null ? 0 : mine;
        int rank = 1;
        for (Integer other : points.values()) {
            if (other > score) {
                rank++;
            }
        }
        r.i(score).s(Integer.toString(rank));
    }

    private void register(Map<String, String> p, Reply r) throws IOException {
        // accounts already held for the e-mail are offered for restoring instead (status 2)
        List<Item> held = new ArrayList<Item>();
        for (Item a : all("account")) {
            if (a.get("email").equals(p.get("email"))) {
                held.add(a);
            }
        }
        if (!held.isEmpty()) {
            r.i(2).i(held.size());
            for (Item a : held) {
                r.i(Integer.parseInt(a.id)).s(a.get("name")).i(a.num("points"));
            }
            return;
        }
        String uc = "U" + (1000 + users.size() + 1);
        Map<String, String> u = new HashMap<String, String>(p);
        users.put(uc, u);
        r.headers.put("uc", uc);
        r.i(1).s(uc);
    }

    private void update(String uc, Map<String, String> p, Reply r) throws IOException {
        Map<String, String> u = users.get(uc);
        if (u == null) {
            r.i(0).err(5, "Info", "User is not registered");
            return;
        }
        u.putAll(p);
        r.i(1);
    }

    private void loadProfile(String uid, Reply r) throws IOException {
        Item a = find("account", uid);
        if (a != null) {
            Map<String, String> u = new HashMap<String, String>();
            u.put("name", a.get("name"));
            u.put("phone", a.get("phone"));
            u.put("email", a.get("email"));
            u.put("sex", a.get("gender"));
            u.put("age", a.get("age"));
            users.put(a.get("code"), u);
            r.i(3).s(a.get("code")).s(a.get("name")).s(a.get("phone")).s(a.get("email")).s(a.get("gender"));
            r.i(a.num("age")).s("");
            return;
        }
        // accounts are listed by their number in the registration order
        int n = 0;
        for (Map.Entry<String, Map<String, String>> e : users.entrySet()) {
            n++;
            if (Integer.toString(n).equals(uid)) {
                Map<String, String> u = e.getValue();
                r.i(3).s(e.getKey()).s(u.get("name")).s(u.get("phone")).s(u.get("email")).s(u.get("sex"));
                r.i(Integer.parseInt(u.get("age"))).s("");
                return;
            }
        }
        r.i(0).err(5, "Info", "Account not found");
    }

    private void suggestion(String uc, Map<String, String> p, Reply r) throws IOException {
        Map<String, String> u = users.get(uc);
        if (u != null) {
            u.put("suggestion", p.get("suggsub") + ": " + p.get("suggdesc"));
        }
        r.s(uc);
    }

    private Item question(String id) {
        for (Item it : items) {
            if ((it.kind.equals("quiz") || it.kind.equals("poll") || it.kind.equals("message") || it.kind.equals("alert"))
                    && it.id.equals(id)) {
                return it;
            }
        }
        return null;
    }

    private Item account(String code) {
        for (Item a : all("account")) {
            if (a.get("code").equals(code)) {
                return a;
            }
        }
        return null;
    }

    /** The question of this kind the match pushes (the id sent is the one the app saw last). */
    private String pushed(Map<String, String> p, String kind, String sent) {
        Item m = match(p);
        for (String push : m == null ? new ArrayList<String>() : m.all("push")) {
            if (f(push)[0].equals(kind)) {
                return f(push)[1];
            }
        }
        return sent;
    }

    private void question(String kind, String id, Reply r) throws IOException {
        Item q = find(kind, id == null ? "" : id);
        if (q == null) {
            List<Item> any = all(kind);
            q = any.isEmpty() ? null : any.get(any.size() - 1);
        }
        if (q == null) {
            r.i(0).err(5, "Info", "Nothing new");
            return;
        }
        List<String> options = q.all("option");
        if (options.isEmpty()) {
            r.i(0).i(q.num("dialog")).s(q.get("title")).s(q.get("text"));
            return;
        }
        r.i(1).i(q.num("dialog")).i(Integer.parseInt(q.id)).s(q.get("title")).s(q.get("text")).i(options.size());
        for (String o : options) {
            String[] e = f(o);
            r.i(Integer.parseInt(e[0])).s(e[1]);
        }
    }

    private void reply(String uc, String id, String option, Reply r) throws IOException {
        Item q = question(id == null ? "" : id);
        if (q == null) {
            r.i(0).i(5).s("Info").s("This question is closed");
            return;
        }
        answers.put(uc + " " + id, option);
        boolean right = q.get("correct").equals(option);
        if (right) {
            points.put(uc, (points.containsKey(uc) ? points.get(uc) : 0) + q.num("points"));
        }
        String text = q.get("correct").length() == 0 ? "Thank you for your answer"
                : right ? "Correct! You win " + q.num("points") + " points" : "Sorry, that is not the right answer";
        r.i(0).i(5).s(q.get("title")).s(text);
    }

    private void brand(Item b, String res, Reply r) throws IOException {
        if (b == null) {
            r.i(0);
            return;
        }
        // the app draws a stored header as it comes, so it is as wide as the screen ("res" W_H)
        int w = res == null ? 8 : Integer.parseInt(res.split("_")[0]);
        BufferedImage header = new BufferedImage(w, 20, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = header.createGraphics();
        g.setColor(new Color(Integer.parseInt(b.get("color"), 16)));
        g.fillRect(0, 0, w, 20);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(header, "png", png);
        r.i(1).i(Integer.parseInt(b.get("id"))).img(png.toByteArray()).img(thumbnail(120, Integer.parseInt(b.get("color"), 16)));
    }
}
