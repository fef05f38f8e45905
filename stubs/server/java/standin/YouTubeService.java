// Stand-in for YouTube (not reachable here): a small catalogue of videos that the app's NewPipe stand-in searches, lists page by page and plays.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * GET /results?search_query=words, /playlist?list=id, /channel/id/videos and /channel/id/search?query=words
 * answer a page of PAGE_SIZE videos (parameter page, from 1) in the stand-in's list format: a line
 * "standin-list<TAB>path of the next page, empty on the last", then a line per video: id, title, uploader,
 * duration in seconds (-1 live), views, textual upload date (empty when live), thumbnail URL (images.example serves it).
 * GET /watch?v=id answers "standin-stream" and the video's media URL, GET /standin/media/id.mp4 a few bytes.
 */
public class YouTubeService implements HttpHandler {
    private static final int PAGE_SIZE = 5;
    private static final String[] SONGS = {"Dynamite", "Butter", "Yet To Come", "Life Goes On", "ON", "Black Swan",
            "Boy With Luv", "IDOL", "FAKE LOVE", "DNA", "Spring Day", "Blood Sweat & Tears"};
    /** Title (%s is a song), uploader, channel id, playlist id, duration of the first video (-1 live), videos. */
    private static final String[][] GROUPS = {
            {"BTS RM 직캠 '%s' 4K", "ARMY Fancam", "UCarmyFancamStandIn00001", "", "181", "12"},
            {"BTS 정국 직캠 '%s' 4K", "Fancam Korea", "UCfancamKoreaStandIn0001", "", "185", "12"},
            {"BTS 지민 fancam '%s' 4K", "ARMY Fancam", "UCarmyFancamStandIn00001", "", "190", "12"},
            {"BTS 뷔 fancam '%s' 4K", "ARMY Fancam", "UCarmyFancamStandIn00001", "", "175", "12"},
            {"BTS 슈가 fancam '%s' 4K", "ARMY Fancam", "UCarmyFancamStandIn00001", "", "200", "12"},
            {"BTS 제이홉 fancam '%s' 4K", "ARMY Fancam", "UCarmyFancamStandIn00001", "", "170", "12"},
            {"BTS 진 fancam '%s' 4K", "ARMY Fancam", "UCarmyFancamStandIn00001", "", "195", "12"},
            {"[LIVE] 방탄소년단 직캠 '%s' 라이브", "Fancam Korea", "UCfancamKoreaStandIn0001", "", "-1", "1"},
            {"방탄소년단 직캠 '%s' 무대 4K", "Fancam Korea", "UCfancamKoreaStandIn0001", "", "188", "12"},
            {"BTS (방탄소년단) '%s' Official MV", "HYBE LABELS", "UC3IZKseVpdzPSBaWxBxundA", "PL_Cqw69_m_yz4JcOfmZb2IDWwIuej1xfN", "222", "12"},
            {"방탄소년단 노래모음 '%s' 외 1시간 | BTS Playlist", "K-POP Playlist", "UCkpopPlaylistStandIn001", "", "3600", "12"},
            {"[BANGTAN BOMB] '%s' Stage CAM - BTS (방탄소년단)", "BANGTANTV", "UCLkAepWjdylmXSltofFvsYQ", "", "95", "12"},
            {"[TJ노래방] %s - 방탄소년단 (BTS)", "TJ KARAOKE", "UCDqaUIUSJP5EVMEI178Zfag", "", "210", "12"},
    };
    /** id, title, uploader, channel id, playlist id, duration, views, textual upload date */
    private final List<String[]> videos = new ArrayList<>();

    public YouTubeService() {
        for (int g = 0; g < GROUPS.length; g++) {
            String[] group = GROUPS[g];
            boolean live = group[4].equals("-1");
            for (int i = 0; i < Integer.parseInt(group[5]); i++) {
                String duration = live ? "-1" : String.valueOf(Integer.parseInt(group[4]) + 13 * i);
                String views = String.valueOf(live ? 4321 : 100000L * (g + 1) + 7919L * i);
                String date = live ? "" : String.format("2022-%02d-%02d", 12 - i, g + 1);
                videos.add(new String[] {String.format("bts%02dv%05d", g, i), String.format(group[0], SONGS[i]), group[1],
                        group[2], group[3], duration, views, date});
            }
        }
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String[] parts = path.split("/");
        Map<String, String> q = StandInServer.query(ex);
        if (path.equals("/results")) {
            list(ex, select(-1, null, q.get("search_query")));
        } else if (path.equals("/playlist") && !select(4, q.get("list"), null).isEmpty()) {
            list(ex, select(4, q.get("list"), null));
        } else if (parts.length == 4 && parts[1].equals("channel") && !select(3, parts[2], null).isEmpty()
                && (parts[3].equals("videos") || parts[3].equals("search"))) {
            list(ex, select(3, parts[2], parts[3].equals("search") ? q.get("query") : null));
        } else if (path.equals("/watch") && !select(0, q.get("v"), null).isEmpty()) {
            text(ex, "standin-stream\nhttps://www.youtube.com/standin/media/" + q.get("v") + ".mp4\n");
        } else if (path.startsWith("/standin/media/") && path.endsWith(".mp4")
                && !select(0, path.substring(15, path.length() - 4), null).isEmpty()) {
            byte[] media = ("stand-in video " + path.substring(15, path.length() - 4)).getBytes(StandardCharsets.UTF_8);
            StandInServer.send(ex, HttpURLConnection.HTTP_OK, "video/mp4", media);
        } else {
            StandInServer.notFound(ex);
        }
    }

    /** The videos whose field equals value (any when field is -1) and whose title and uploader hold every word. */
    private List<String[]> select(int field, String value, String words) {
        List<String[]> out = new ArrayList<>();
        for (String[] v : videos) {
            String text = (v[1] + " " + v[2]).toLowerCase(Locale.ROOT);
            boolean match = field < 0 || v[field].equals(value);
            for (String word : (words == null ? "" : words).toLowerCase(Locale.ROOT).trim().split("\\s+")) {
                match &= text.contains(word);
            }
            if (match) out.add(v);
        }
        return out;
    }

    private static void list(HttpExchange ex, List<String[]> found) throws IOException {
        String page = StandInServer.query(ex).get("page");
        int from = (page == null ? 0 : Integer.parseInt(page) - 1) * PAGE_SIZE;
        String raw = ex.getRequestURI().getRawQuery();
        String next = from + PAGE_SIZE >= found.size() ? "" : ex.getRequestURI().getRawPath() + "?page=" + (from / PAGE_SIZE + 2)
                + (raw == null ? "" : ("&" + raw).replaceAll("&page=[^&]*", ""));
        StringBuilder body = new StringBuilder("standin-list\t").append(next).append('\n');
        for (String[] v : found.subList(Math.min(from, found.size()), Math.min(from + PAGE_SIZE, found.size()))) {
            body.append(String.join("\t", v[0], v[1], v[2], v[5], v[6], v[7], "http://images.example/img/yt-" + v[0] + ".png"))
                    .append('\n');
        }
        text(ex, body.toString());
    }

    private static void text(HttpExchange ex, String body) throws IOException {
        StandInServer.send(ex, HttpURLConnection.HTTP_OK, "text/plain; charset=UTF-8", body.getBytes(StandardCharsets.UTF_8));
    }
}
