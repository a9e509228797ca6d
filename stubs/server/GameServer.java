/*
 * Answers the game's HTTP posts from memory: handle maps /time.php or a /pet/ or /zalbevio/ script
 * name to a key, decodes the form body into a map and passes both to answer, which replies in
 * plain text, gives 404 on an unknown name and turns any runtime exception into -1. Before each
 * reply, answer mails every listing at least three UTC days old back to its seller and fetches
 * that user's daily sale and buy counters, which sale.php and buyItem.php cap at 3 and 5. A bought
 * listing pays its price to the seller by mail, and listings and mails take ids from counters that
 * only grow. The clock is the system time in seconds plus offset, and yanOk compares it in
 * 288-second steps.
 */
package com.zalbevio.pet;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A plain stand-in for the game's own server, JDK only: `java stubs/server/GameServer.java PORT`.
 * It answers what the game's code sends and reads: the clock (/time.php), and under both /pet/ and
 * /zalbevio/ registration, login, the market and the mail. All state is in memory and shared by all
 * users. The game's URLs are built from Function.server (the system property pet.server).
 */
public class GameServer {
    // Seconds added to the clock, so tests can move the server's day.
    static volatile long offset;

    record Listing(int uid, String seller, int id, String att, int price, long day) {}

    // A mail carries money, or an item (att set) when a listing comes back unsold.
    record Mail(int id, int money, int item, String att) {}

    final List<String> users = new ArrayList<>();
    // (user, UTC day) -> {sales, buys}
    final Map<String, int[]> used = new HashMap<>();
    final Map<Integer, Listing> listings = new LinkedHashMap<>();
    final Map<String, List<Mail>> mails = new HashMap<>();
    int lastUser = 10000, lastUid, lastMail;

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]));
    }

    /** Serves on 127.0.0.1:port (0 picks a free one) with a fresh state. */
    static HttpServer start(int port) throws IOException {
        GameServer game = new GameServer();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        // One dispatcher thread handles the requests one after another.
        server.createContext("/", game::handle);
        server.start();
        return server;
    }

    static long now() {
        return System.currentTimeMillis() / 1000 + offset;
    }

    void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String name = path.equals("/time.php") ? "time.php"
                : path.matches("/(pet|zalbevio)/\\w+\\.php") ? path.substring(path.lastIndexOf('/') + 1) : "";
        Map<String, String> q = new HashMap<>();
        for (String kv : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) q.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
        String answer;
        try {
            answer = answer(name, q);
        } catch (RuntimeException e) {
            answer = "-1";
        }
        byte[] body = answer == null ? new byte[0] : answer.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        ex.sendResponseHeaders(answer == null ? 404 : 200, body.length == 0 ? -1 : body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }

    String answer(String name, Map<String, String> q) {
        long day = now() / 86400;
        String user = q.get("user");
        int[] today = used.computeIfAbsent(user + "/" + day, k -> new int[2]);
        returnUnsold(day);
        switch (name) {
            case "time.php":
                return String.valueOf(now());
            case "zhuce.php": {
                String id;
                do id = String.valueOf(++lastUser); while (users.contains(id));
                users.add(id);
                return id;
            }
            case "login.php":
                if (!users.contains(user)) users.add(user);
                return "{\"state\":1,\"pvp\":0,\"shop\":" + (3 - today[0]) + ",\"buy\":" + (5 - today[1]) + "}";
            case "selectSaleNum.php": {
                StringJoiner counts = new StringJoiner(",", "[", "]");
                for (String id : q.get("data").replaceAll("[\\[\\] ]", "").split(",")) {
                    counts.add(String.valueOf(listings.values().stream().filter(l -> String.valueOf(l.id).equals(id)).count()));
                }
                return counts.toString();
            }
            case "selectMarket.php": {
                StringJoiner rows = new StringJoiner(",", "[", "]");
                for (Listing l : listings.values()) {
                    if (String.valueOf(l.id).equals(q.get("id"))) {
                        rows.add("{\"id\":" + l.id + ",\"att\":\"" + l.att + "\",\"price\":" + l.price + ",\"num\":1,\"uid\":" + l.uid + "}");
                    }
                }
                return rows.toString();
            }
            case "buyItem.php": {
                if (!yanOk(q)) return "5";
                Listing l = listings.get(Integer.parseInt(q.get("id")));
                int n = Integer.parseInt(q.get("num")), money = Integer.parseInt(q.get("money"));
                if (l == null || n != 1) return "2";
                if (today[1] >= 5) return "0";
                if (money < l.price) return "金钱不足";
                listings.remove(l.uid);
                today[1]++;
                mail(l.seller, l.price, 0, null);
                return "￥" + (money - l.price);
            }
            case "sale.php": {
                if (!yanOk(q)) return "5";
                if (!users.contains(user)) return "404";
                if (today[0] >= 3) return "4";
                // Five [code,value] rows, codes as the game rolls them (0-18, 26-39).
                String att = q.get("attribute");
                if (!att.matches("\\[(\\[\\d+,\\d+\\],){4}\\[\\d+,\\d+\\]\\]")) return "-1";
                Matcher code = Pattern.compile("\\[(\\d+),").matcher(att);
                while (code.find()) {
                    int c = Integer.parseInt(code.group(1));
                    if (c > 39 || c > 18 && c < 26) return "-1";
                }
                today[0]++;
                listings.put(++lastUid, new Listing(lastUid, user, Integer.parseInt(q.get("id")), att,
                        Integer.parseInt(q.get("price")), day));
                return "1";
            }
            case "selectEmail.php": {
                StringJoiner list = new StringJoiner(",", "[", "]");
                for (Mail m : mails.getOrDefault(user, List.of())) list.add(json(m));
                return list.toString();
            }
            case "getEmail.php": {
                for (Mail m : mails.getOrDefault(user, List.of())) {
                    if (String.valueOf(m.id).equals(q.get("id"))) {
                        mails.get(user).remove(m);
                        return json(m);
                    }
                }
                return "2";
            }
            default:
                return null;
        }
    }

    // yan is the device's time in 288 s steps, times 128; one step either way is let pass.
    boolean yanOk(Map<String, String> q) {
        return Math.abs(Long.parseLong(q.get("yan")) / 128 - now() / 288) <= 1;
    }

    // A listing unsold for 3 days goes back to its seller by mail.
    void returnUnsold(long day) {
        for (Listing l : new ArrayList<>(listings.values())) {
            if (l.day + 3 <= day) {
                listings.remove(l.uid);
                mail(l.seller, 0, l.id, l.att);
            }
        }
    }

    void mail(String user, int money, int item, String att) {
        mails.computeIfAbsent(user, k -> new ArrayList<>()).add(new Mail(++lastMail, money, item, att));
    }

    static String json(Mail m) {
        return m.att == null ? "{\"id\":" + m.id + ",\"money\":" + m.money + "}"
                : "{\"id\":" + m.id + ",\"item\":" + m.item + ",\"att\":\"" + m.att + "\"}";
    }
}
