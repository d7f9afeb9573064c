/*
 * Stand-in for EDF's Tempo REST service, which can't be reached here. It answers the three
 * requests the app makes, computed from a calendar file of lines "yyyy-MM-dd COLOUR" (COLOUR is
 * BLEU, BLANC or ROUGE):
 *   searchTempoStore?dateRelevant=D          colours of D and of the day after
 *   getNbTempoDays?TypeAlerte=TEMPO          300/43/22 less the days of each colour this season
 *   historicTEMPOStore?dateBegin=Y&dateEnd=Y2 every calendar day from Y-09-01 to Y2-08-31
 * Any other path gives 404.
 *
 * Run: java stubs/TempoServer.java PORT CALENDAR_FILE
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;
import java.util.StringJoiner;
import java.util.TreeMap;

public class TempoServer {

    private static final String PREFIX = "/services/rest/referentiel/";

    private final TreeMap<LocalDate, String> mCalendar = new TreeMap<>();

    TempoServer(Path calendarFile) throws IOException {
        for (String line : Files.readAllLines(calendarFile)) {
            String[] fields = line.trim().split("\\s+");
            if (fields.length == 2) {
                mCalendar.put(LocalDate.parse(fields[0]), fields[1]);
            }
        }
    }

    public static void main(String[] args) throws IOException {
        TempoServer tempo = new TempoServer(Path.of(args[1]));
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/", tempo::handle);
        server.start();
        System.out.println("Tempo stand-in on http://127.0.0.1:" + args[0] + " with " + tempo.mCalendar.size() + " days");
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getQuery();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String[] keyValue = pair.split("=", 2);
                query.put(keyValue[0], keyValue.length > 1 ? keyValue[1] : "");
            }
        }
        String body = null;
        if (path.equals(PREFIX + "searchTempoStore")) {
            LocalDate day = LocalDate.parse(query.get("dateRelevant"));
            body = "{\"couleurJourJ\":\"" + color(day) + "\",\"couleurJourJ1\":\"" + color(day.plusDays(1)) + "\"}";
        } else if (path.equals(PREFIX + "getNbTempoDays")) {
            LocalDate today = LocalDate.now();
            int year = today.getMonthValue() >= 9 ? today.getYear() : today.getYear() - 1;
            Map<String, Integer> used = new HashMap<>();
            for (String colour : season(year, year + 1).values()) {
                used.merge(colour, 1, Integer::sum);
            }
            body = "{\"PARAM_NB_J_BLEU\":" + (300 - used.getOrDefault("BLEU", 0))
                    + ",\"PARAM_NB_J_BLANC\":" + (43 - used.getOrDefault("BLANC", 0))
                    + ",\"PARAM_NB_J_ROUGE\":" + (22 - used.getOrDefault("ROUGE", 0)) + "}";
        } else if (path.equals(PREFIX + "historicTEMPOStore")) {
            StringJoiner dates = new StringJoiner(",", "{\"dates\":[", "]}");
            season(Integer.parseInt(query.get("dateBegin")), Integer.parseInt(query.get("dateEnd")))
                    .forEach((day, colour) -> dates.add("{\"date\":\"" + day + "\",\"couleur\":\"TEMPO_" + colour + "\"}"));
            body = dates.toString();
        }
        if (body == null) {
            send(exchange, 404, "{}");
        } else {
            send(exchange, 200, body);
        }
    }

    private String color(LocalDate day) {
        String colour = mCalendar.get(day);
        return colour == null ? "NON_DEFINI" : "TEMPO_" + colour;
    }

    private Map<LocalDate, String> season(int beginYear, int endYear) {
        return mCalendar.subMap(LocalDate.of(beginYear, 9, 1), true, LocalDate.of(endYear, 8, 31), true);
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
