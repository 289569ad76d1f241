// Stand-in for the app's HTTP API server (which can't be had here), written from what networking/APIManager sends and reads.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.OffsetDateTime;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Serves the app's v2.0 API under /api/ from a JSON data file. Sign-ups, tokens, profile changes
 * and posted questionnaire responses live in memory only; the data file is never rewritten.
 * Every failure answers {"error_description": "..."}.
 */
public final class ApiServer {
    private static final String PREFIX = "/api/";
    private static final List<String> ROUTES = List.of("v2.0/auth/login", "v2.0/auth/login_fb", "v2.0/auth/signup",
            "v2.0/auth/reset_password", "v2.0/auth/reset_league_password", "v2.0/sport_types", "v2.0/users/me",
            "v2.0/questionnaires", "v2.0/question_responses", "v2.0/purchases/play_store/product_ids",
            "v2.0/questionnaires/{id}/questionnaire_responses", "v2.0/purchases/play_store/{product_id}/verify_token");
    /** Questionnaire.QuestionnaireTypeEnum.REFEREE_PRE_SEASON: answered once, then no longer offered. */
    private static final long PRE_SEASON_TYPE = 3;
    /** Question.ResponseTypeEnum.NO_RESPONSE: headings, which need no answer. */
    private static final long NO_RESPONSE_TYPE = 6;

    private final HttpServer http;
    private final ExecutorService pool;
    private final Map<String, Object> data;
    private final Map<String, Token> tokens = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private long nextResponseId = 1;
    private long nextAnswerId = 1;

    private record Token(Map<String, Object> account, long expiresAt) {}

    private record Reply(int status, Object body) {}

    /** Thrown by request handling to answer an error status with an error_description. */
    static final class Failure extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;

        Failure(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private ApiServer(int port, Map<String, Object> data) throws IOException {
        this.data = data;
        for (Map<String, Object> r : maps(data.get("questionnaire_responses"))) {
            nextResponseId = Math.max(nextResponseId, num(r.get("id")) + 1);
            for (Map<String, Object> a : maps(r.get("answers"))) {
                nextAnswerId = Math.max(nextAnswerId, num(a.get("id")) + 1);
            }
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "api-stub");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
    }

    /** Starts a server on the port (0 = any free port) with the given data file. */
    public static ApiServer start(int port, String dataFile) throws IOException {
        Object parsed = Json.parse(Files.readString(Path.of(dataFile), StandardCharsets.UTF_8));
        if (!(parsed instanceof Map)) {
            throw new IOException(dataFile + " does not hold a JSON object");
        }
        ApiServer server = new ApiServer(port, map(parsed));
        server.http.start();
        return server;
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** Base URL to use in place of the app's https://.../api/, ending in a slash. */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort() + PREFIX;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        String dataFile = args.length > 1 ? args[1] : "stubs/server/api-data.json";
        ApiServer server = start(port, dataFile);
        System.out.println("API stub serving " + dataFile + " at " + server.getBaseUrl());
    }

    // ---- HTTP plumbing ----

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            synchronized (this) {
                reply = route(ex.getRequestMethod(), ex.getRequestURI().getPath(), auth, body);
            }
        } catch (Failure f) {
            reply = new Reply(f.status, obj("error_description", f.getMessage()));
        } catch (RuntimeException e) {
            reply = new Reply(500, obj("error_description", "Internal error: " + e));
        }
        byte[] out = Json.write(reply.body()).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(reply.status(), out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private Reply route(String method, String fullPath, String auth, String body) {
        String path = fullPath.startsWith(PREFIX) ? fullPath.substring(PREFIX.length()).replaceAll("/+$", "") : fullPath;
        String[] seg = path.split("/");
        String route = path.replaceFirst("^(v2\\.0/questionnaires/)[^/]+(/questionnaire_responses)$", "$1{id}$2")
                .replaceFirst("^(v2\\.0/purchases/play_store/)[^/]+(/verify_token)$", "$1{product_id}$2");
        return switch (method + " " + route) {
            case "POST v2.0/auth/login" -> login(auth);
            // Every Facebook login is refused with 403, and the request body is never read.
            case "POST v2.0/auth/login_fb" -> throw new Failure(403, "Facebook login is not available on this server");
            case "POST v2.0/auth/signup" -> signup(requestObject(body));
            case "POST v2.0/auth/reset_password" -> resetPassword(requestObject(body), false);
            case "POST v2.0/auth/reset_league_password" -> resetPassword(requestObject(body), true);
            // APIManager.fetchSportTypes sends no Authorization header, so none is required here.
            case "GET v2.0/sport_types" -> new Reply(200, obj("sport_types", data.get("sport_types")));
            case "GET v2.0/users/me" -> new Reply(200, obj("user", userJson(account(auth))));
            case "PATCH v2.0/users/me" -> updateMe(account(auth), requestObject(body));
            case "GET v2.0/questionnaires" -> new Reply(200, obj("questionnaires", questionnairesFor(account(auth))));
            case "GET v2.0/question_responses" -> new Reply(200, obj("question_responses", questionResponsesOf(account(auth))));
            case "GET v2.0/purchases/play_store/product_ids" -> {
                account(auth);
                yield new Reply(200, obj("product_ids", data.get("product_ids")));
            }
            case "POST v2.0/questionnaires/{id}/questionnaire_responses" -> postResponse(account(auth), seg[2], requestObject(body));
            case "POST v2.0/purchases/play_store/{product_id}/verify_token" -> {
                account(auth);
                // Purchase tokens are never verified here: a valid session token only turns the
                // 401 into a 403.
                throw new Failure(403, "Play Store purchase verification is not available on this server");
            }
            default -> throw ROUTES.contains(route)
                    ? new Failure(405, "Method " + method + " is not allowed for " + fullPath)
                    : new Failure(404, "No such endpoint: " + fullPath);
        };
    }

    private static Map<String, Object> requestObject(String body) {
        Object parsed;
        try {
            parsed = Json.parse(body);
        } catch (RuntimeException e) {
            throw new Failure(400, "Request body is not valid JSON");
        }
        if (!(parsed instanceof Map)) {
            throw new Failure(400, "Request body must be a JSON object");
        }
        return map(parsed);
    }

    /** Decodes "Basic base64(user:password)" into {user, password}, or null. */
    private static String[] basicCredentials(String header) {
        if (header == null || !header.regionMatches(true, 0, "Basic ", 0, 6)) {
            return null;
        }
        try {
            String pair = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8);
            int colon = pair.indexOf(':');
            return colon < 0 ? null : new String[] {pair.substring(0, colon), pair.substring(colon + 1)};
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    // ---- auth and users ----

    /** The account whose token is the Basic user name (password empty); 401 otherwise. */
    private Map<String, Object> account(String auth) {
        String[] cred = basicCredentials(auth);
        Token token = cred == null ? null : tokens.get(cred[0]);
        if (token == null || token.expiresAt() < System.currentTimeMillis()) {
            if (token != null) {
                tokens.remove(cred[0]);
            }
            throw new Failure(401, "Invalid token");
        }
        return token.account();
    }

    private Reply login(String auth) {
        String[] cred = basicCredentials(auth);
        if (cred == null) {
            throw new Failure(401, "Missing email/mobile number and password");
        }
        for (Map<String, Object> acc : maps(data.get("accounts"))) {
            boolean emailMatch = cred[0].trim().equalsIgnoreCase(str(acc.get("email")));
            boolean mobileMatch = !phone(cred[0]).isEmpty() && phone(cred[0]).equals(phone(str(acc.get("mobile_number"))));
            if ((emailMatch || mobileMatch) && cred[1].equals(acc.get("password"))) {
                return new Reply(200, authJson(acc));
            }
        }
        throw new Failure(401, "Invalid email/mobile number or password");
    }

    private static Map<String, Object> userObject(Map<String, Object> body) {
        if (!(body.get("user") instanceof Map)) {
            throw new Failure(400, "Missing \"user\" object");
        }
        return map(body.get("user"));
    }

    private Reply signup(Map<String, Object> body) {
        Map<String, Object> user = userObject(body);
        String email = str(user.get("email")).trim();
        String password = str(user.get("password"));
        String mobile = str(user.get("mobile_number")).trim();
        String code = str(user.get("association_code")).trim();
        if (!email.contains("@") || password.isEmpty()) {
            throw new Failure(422, "A valid email and a password are required");
        }
        if (findAccount(email, null) != null) {
            throw new Failure(409, "An account with this email already exists");
        }
        if (!mobile.isEmpty() && findAccount(null, mobile) != null) {
            throw new Failure(409, "An account with this mobile number already exists");
        }
        List<Object> associationIds = new ArrayList<>();
        if (!code.isEmpty()) {
            Map<String, Object> assoc = maps(data.get("associations")).stream()
                    .filter(a -> code.equalsIgnoreCase(str(a.get("code")))).findFirst()
                    .orElseThrow(() -> new Failure(422, "Unknown association code"));
            associationIds.add(assoc.get("id"));
        }
        List<Map<String, Object>> accounts = maps(data.get("accounts"));
        long id = accounts.stream().mapToLong(a -> num(a.get("id"))).max().orElse(100) + 1;
        Map<String, Object> acc = obj("id", id, "first_name", user.get("first_name"), "last_name", user.get("last_name"),
                "email", email, "mobile_number", mobile.isEmpty() ? null : mobile, "password", password,
                "country_code", user.get("country_code"), "country_state", user.get("country_state"),
                "sport_type_id", null, "association_ids", associationIds);
        accounts.add(acc);
        return new Reply(201, authJson(acc));
    }

    private Reply resetPassword(Map<String, Object> body, boolean league) {
        String email = str(body.get("email")).trim();
        Map<String, Object> acc = email.isEmpty() ? null : findAccount(email, null);
        if (acc == null || (league && list(acc.get("association_ids")).isEmpty())) {
            throw new Failure(404, league ? "No league account with this email" : "No account with this email");
        }
        // No reset message leaves this server; it only checks that the account exists and replies
        // with this text.
        return new Reply(200, obj("message", "Password reset instructions have been sent to " + email));
    }

    private Reply updateMe(Map<String, Object> acc, Map<String, Object> body) {
        Map<String, Object> user = userObject(body);
        if (user.containsKey("mobile_number")) {
            String mobile = str(user.get("mobile_number")).trim();
            if (mobile.isEmpty() || !(user.get("mobile_number") instanceof String)) {
                throw new Failure(422, "mobile_number must be a non-empty string");
            }
            Map<String, Object> other = findAccount(null, mobile);
            if (other != null && other != acc) {
                throw new Failure(409, "Another account already uses this mobile number");
            }
            acc.put("mobile_number", mobile);
        }
        if (user.containsKey("sport_type_id")) {
            Object id = user.get("sport_type_id");
            if (!(id instanceof Number) || byId(data.get("sport_types"), num(id)) == null) {
                throw new Failure(422, "Unknown sport_type_id");
            }
            acc.put("sport_type_id", num(id));
        }
        return new Reply(200, obj("user", userJson(acc)));
    }

    private Map<String, Object> findAccount(String email, String mobile) {
        for (Map<String, Object> acc : maps(data.get("accounts"))) {
            if (email != null && email.equalsIgnoreCase(str(acc.get("email")))) {
                return acc;
            }
            if (mobile != null && phone(mobile).equals(phone(str(acc.get("mobile_number"))))) {
                return acc;
            }
        }
        return null;
    }

    private Map<String, Object> authJson(Map<String, Object> acc) {
        long now = System.currentTimeMillis();
        tokens.values().removeIf(t -> t.expiresAt() < now);
        byte[] bytes = new byte[20];
        random.nextBytes(bytes);
        String token = HexFormat.of().formatHex(bytes);
        long expiresIn = data.get("token_expires_in") == null ? 3600 : num(data.get("token_expires_in"));
        tokens.put(token, new Token(acc, now + expiresIn * 1000));
        return obj("auth", obj("access_token", token, "expires_in", expiresIn,
                "google_play_license_key", data.get("google_play_license_key"), "user", userJson(acc)));
    }

    /** The user as handleUserJSONResponse reads it: mobile_number, sport_type.type, associations[0]. */
    private Map<String, Object> userJson(Map<String, Object> acc) {
        List<Map<String, Object>> associations = list(acc.get("association_ids")).stream()
                .map(id -> byId(data.get("associations"), num(id))).filter(Objects::nonNull).toList();
        Object sportTypeId = acc.get("sport_type_id");
        return obj("id", acc.get("id"), "first_name", acc.get("first_name"), "last_name", acc.get("last_name"),
                "email", acc.get("email"), "mobile_number", acc.get("mobile_number"),
                "country_code", acc.get("country_code"), "country_state", acc.get("country_state"),
                "sport_type", sportTypeId == null ? null : byId(data.get("sport_types"), num(sportTypeId)),
                "associations", associations);
    }

    // ---- questionnaires and responses ----

    private List<Map<String, Object>> questionnairesFor(Map<String, Object> acc) {
        return maps(data.get("questionnaires")).stream()
                .filter(q -> !Objects.equals(num(q.get("questionnaire_type")), PRE_SEASON_TYPE)
                        || responsesOf(acc).stream().noneMatch(r -> Objects.equals(num(r.get("questionnaire_id")), num(q.get("id")))))
                .toList();
    }

    private List<Map<String, Object>> responsesOf(Map<String, Object> acc) {
        return maps(data.get("questionnaire_responses")).stream()
                .filter(r -> Objects.equals(num(r.get("account_id")), num(acc.get("id")))).toList();
    }

    /**
     * One entry per answer, nesting the full question and the questionnaire response. The nested
     * response carries no "answers": the adapters would save those without a parent.
     */
    private List<Object> questionResponsesOf(Map<String, Object> acc) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> r : responsesOf(acc)) {
            Map<String, Object> questionnaire = byId(data.get("questionnaires"), num(r.get("questionnaire_id")));
            for (Map<String, Object> a : maps(r.get("answers"))) {
                out.add(obj("id", a.get("id"), "answer", a.get("answer"), "comments", a.get("comments"),
                        "question", byId(questionnaire.get("questions"), num(a.get("question_id"))),
                        "questionnaire_response", responseJson(r)));
            }
        }
        return out;
    }

    private Map<String, Object> responseJson(Map<String, Object> r) {
        Map<String, Object> q = byId(data.get("questionnaires"), num(r.get("questionnaire_id")));
        Map<String, Object> out = obj("id", r.get("id"));
        for (String key : List.of("home_team_name", "away_team_name", "home_club_id", "away_club_id",
                "assessed_referee_id", "league_grade", "league_gender", "match_date")) {
            out.put(key, r.get(key));
        }
        out.put("questionnaire", obj("id", q.get("id"), "title", q.get("title"), "short_title", q.get("short_title"),
                "league_name", q.get("league_name"), "questionnaire_type", q.get("questionnaire_type")));
        return out;
    }

    private Reply postResponse(Map<String, Object> acc, String questionnaireId, Map<String, Object> body) {
        Map<String, Object> q = byId(data.get("questionnaires"), num(questionnaireId));
        if (q == null) {
            throw new Failure(404, "No such questionnaire: " + questionnaireId);
        }
        if (!(body.get("questionnaire_response") instanceof Map)) {
            throw new Failure(400, "Missing \"questionnaire_response\" object");
        }
        Map<String, Object> in = map(body.get("questionnaire_response"));
        String matchDate = str(in.get("match_date"));
        try {
            OffsetDateTime.parse(matchDate);
        } catch (DateTimeParseException e) {
            throw new Failure(422, "match_date must be an RFC 3339 date");
        }
        List<Object> answers = new ArrayList<>();
        Map<Long, String> given = new HashMap<>();
        for (Map<String, Object> a : maps(in.get("answers"))) {
            Long questionId = a.get("question") instanceof Map ? num(map(a.get("question")).get("id")) : null;
            if (questionId == null || byId(q.get("questions"), questionId) == null) {
                throw new Failure(422, "Answer to a question that is not in questionnaire " + questionnaireId);
            }
            given.put(questionId, str(a.get("answer")));
            answers.add(obj("id", nextAnswerId++, "question_id", questionId, "answer", a.get("answer"), "comments", a.get("comments")));
        }
        for (Map<String, Object> question : maps(q.get("questions"))) {
            boolean required = Boolean.TRUE.equals(question.get("is_required")) && !Boolean.TRUE.equals(question.get("has_NA"))
                    && !Objects.equals(num(question.get("response_type")), NO_RESPONSE_TYPE);
            if (required && given.getOrDefault(num(question.get("id")), "").isEmpty()) {
                throw new Failure(422, "Required question \"" + question.get("question") + "\" has no answer");
            }
        }
        Object refereeId = in.get("assessed_referee_id");
        if (refereeId != null && byId(q.get("referees"), num(refereeId)) == null) {
            throw new Failure(422, "Unknown assessed_referee_id");
        }
        Map<String, Object> r = obj("id", nextResponseId++, "account_id", acc.get("id"), "questionnaire_id", q.get("id"),
                "home_team_name", teamName(in, "home"), "away_team_name", teamName(in, "away"),
                "home_club_id", in.get("home_club_id"), "away_club_id", in.get("away_club_id"),
                "assessed_referee_id", refereeId,
                "league_grade", in.get("league_grade"), "league_gender", in.get("league_gender"),
                "match_date", matchDate, "answers", answers);
        list(data.computeIfAbsent("questionnaire_responses", k -> new ArrayList<>())).add(r);
        return new Reply(201, obj("questionnaire_response", responseJson(r)));
    }

    /** The posted team name, else the name of the posted club (the app sends club ids only). */
    private Object teamName(Map<String, Object> in, String side) {
        Object clubId = in.get(side + "_club_id");
        if (in.get(side + "_team_name") != null || clubId == null) {
            return in.get(side + "_team_name");
        }
        return maps(data.get("associations")).stream().map(a -> byId(a.get("clubs"), num(clubId))).filter(Objects::nonNull)
                .findFirst().orElseThrow(() -> new Failure(422, "Unknown " + side + "_club_id")).get("name");
    }

    // ---- small helpers ----

    private static Map<String, Object> obj(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return m;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> map(Object o) {
        return (Map<String, Object>) o;
    }

    @SuppressWarnings("unchecked")
    private static List<Object> list(Object o) {
        return o instanceof List ? (List<Object>) o : new ArrayList<>();
    }

    /** A JSON list of objects (a missing list reads as empty). */
    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> maps(Object o) {
        return o instanceof List ? (List<Map<String, Object>>) o : new ArrayList<>();
    }

    private static Map<String, Object> byId(Object list, Long id) {
        if (id == null) {
            return null;
        }
        for (Map<String, Object> m : maps(list)) {
            if (Objects.equals(num(m.get("id")), id)) {
                return m;
            }
        }
        return null;
    }

    private static Long num(Object o) {
        if (o instanceof Number n) {
            return n.longValue();
        }
        if (o instanceof String s && s.matches("-?\\d+")) {
            return Long.parseLong(s);
        }
        return null;
    }

    private static String str(Object o) {
        return o == null ? "" : o.toString();
    }

    private static String phone(String s) {
        return s == null ? "" : s.replaceAll("[\\s()-]", "");
    }

    // ---- JSON ----

    /** Minimal JSON: objects to LinkedHashMap, arrays to ArrayList, integers to Long, other numbers to Double. */
    static final class Json {
        private final String s;
        private int i;

        private Json(String s) {
            this.s = s;
        }

        static Object parse(String text) {
            Json p = new Json(text);
            Object value = p.value();
            p.peek();
            if (p.i != text.length()) {
                throw p.error("trailing characters");
            }
            return value;
        }

        private Object value() {
            char c = peek();
            if (c == '{') {
                return object();
            } else if (c == '[') {
                return array();
            } else if (c == '"') {
                return string();
            } else if (c == 't' || c == 'f' || c == 'n') {
                String word = c == 't' ? "true" : c == 'f' ? "false" : "null";
                if (!s.startsWith(word, i)) {
                    throw error("bad literal");
                }
                i += word.length();
                return c == 'n' ? null : (Object) (c == 't');
            }
            return number();
        }

        private Map<String, Object> object() {
            Map<String, Object> m = new LinkedHashMap<>();
            expect('{');
            while (peek() != '}') {
                String key = string();
                expect(':');
                m.put(key, value());
                if (peek() != ',') {
                    break;
                }
                i++;
            }
            expect('}');
            return m;
        }

        private List<Object> array() {
            List<Object> l = new ArrayList<>();
            expect('[');
            while (peek() != ']') {
                l.add(value());
                if (peek() != ',') {
                    break;
                }
                i++;
            }
            expect(']');
            return l;
        }

        private String string() {
            expect('"');
            StringBuilder b = new StringBuilder();
            for (char c = next(); c != '"'; c = next()) {
                if (c != '\\') {
                    b.append(c);
                    continue;
                }
                char e = next();
                if ("bfnrt".indexOf(e) >= 0) {
                    b.append("\b\f\n\r\t".charAt("bfnrt".indexOf(e)));
                } else if (e == 'u' && i + 4 <= s.length()) {
                    b.append((char) Integer.parseInt(s.substring(i, i + 4), 16));
                    i += 4;
                } else {
                    b.append(e);
                }
            }
            return b.toString();
        }

        private Object number() {
            int start = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) {
                i++;
            }
            String t = s.substring(start, i);
            try {
                return t.matches("-?\\d+") ? (Object) Long.parseLong(t) : (Object) Double.parseDouble(t);
            } catch (NumberFormatException e) {
                throw error("bad value '" + t + "'");
            }
        }

        /** Skips white space and returns the next character without consuming it ('\0' at the end). */
        private char peek() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
                i++;
            }
            return i < s.length() ? s.charAt(i) : '\0';
        }

        private char next() {
            if (i >= s.length()) {
                throw error("unexpected end");
            }
            return s.charAt(i++);
        }

        /** Skips white space and consumes c. */
        private void expect(char c) {
            if (peek() != c) {
                throw error("expected '" + c + "'");
            }
            i++;
        }

        private IllegalArgumentException error(String message) {
            return new IllegalArgumentException("Bad JSON at " + i + ": " + message);
        }

        static String write(Object value) {
            StringBuilder b = new StringBuilder();
            write(value, b);
            return b.toString();
        }

        private static void write(Object v, StringBuilder b) {
            if (v == null || v instanceof Boolean || v instanceof Number) {
                b.append(v);
            } else if (v instanceof Map<?, ?> m) {
                b.append('{');
                String sep = "";
                for (Map.Entry<?, ?> e : m.entrySet()) {
                    b.append(sep);
                    sep = ",";
                    quote(String.valueOf(e.getKey()), b);
                    b.append(':');
                    write(e.getValue(), b);
                }
                b.append('}');
            } else if (v instanceof List<?> l) {
                b.append('[');
                String sep = "";
                for (Object o : l) {
                    b.append(sep);
                    sep = ",";
                    write(o, b);
                }
                b.append(']');
            } else {
                quote(v.toString(), b);
            }
        }

        private static void quote(String s, StringBuilder b) {
            b.append('"');
            for (char c : s.toCharArray()) {
                if (c == '"' || c == '\\') {
                    b.append('\\').append(c);
                } else if (c < 0x20) {
                    b.append(String.format("\\u%04x", (int) c));
                } else {
                    b.append(c);
                }
            }
            b.append('"');
        }
    }
}
