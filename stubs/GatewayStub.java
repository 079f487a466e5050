/*
 * Stand-in for the recharge gateway (the server that forwards recharges to operators),
 * which is not rebuilt here. It keeps accounts, balances, recharges and transfers in
 * memory and computes every reply from them.
 * Run: java stubs/GatewayStub.java <port> <userid> <password> <pin> <balance>
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GatewayStub {
    private static final String[][] OPERATORS = {
        {"M", "AIRTEL", "A"}, {"M", "VODAFONE", "V"}, {"M", "IDEA", "I"}, {"M", "BSNL", "B"},
        {"D", "TATASKY", "TS"}, {"D", "DISHTV", "DT"}, {"D", "SUNDIRECT", "SD"}};
    private static final Pattern RECHARGE = Pattern.compile("^([MDP])([A-Z]+)(\\d+)a(\\d+)$");
    private static final Pattern TRANSFER = Pattern.compile("^ST (\\S+?)A(\\d+)P(\\S*)$");
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("dd/MM/yy");
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm:ss");

    static class Account {
        String password, pin;
        BigDecimal balance;
        Account(String password, String pin, BigDecimal balance) {
            this.password = password; this.pin = pin; this.balance = balance;
        }
    }

    static class Recharge {
        String owner, sourceRef, ref, number, amount, operator, status, transId, date, time;
        boolean delivered;
    }

    public final List<String> commands = Collections.synchronizedList(new ArrayList<String>());
    private final Object lock = new Object();
    private final Map<String, Account> accounts = new HashMap<String, Account>();
    private final List<Recharge> recharges = new ArrayList<Recharge>();
    private final Set<String> seenRefs = new HashSet<String>();
    private int nextRecharge = 1;
    private int nextUser = 2001;
    private HttpServer server;
    private ExecutorService executor;

    public static GatewayStub start(int port, String userId, String password, String pin, String balance)
            throws IOException {
        GatewayStub stub = new GatewayStub();
        stub.accounts.put(userId, new Account(password, pin, new BigDecimal(balance)));
        stub.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        stub.executor = Executors.newFixedThreadPool(4);
        stub.server.setExecutor(stub.executor);
        final GatewayStub self = stub;
        stub.server.createContext("/", exchange -> self.handle(exchange));
        stub.server.start();
        return stub;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        if (args.length != 5) {
            System.err.println("usage: java stubs/GatewayStub.java <port> <userid> <password> <pin> <balance>");
            System.exit(2);
        }
        GatewayStub stub = start(Integer.parseInt(args[0]), args[1], args[2], args[3], args[4]);
        System.out.println("Gateway stand-in on " + stub.url() + " account " + args[1]);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            Map<String, String> q = parseQuery(exchange.getRequestURI().getRawQuery());
            String command = q.containsKey("reqcommand") ? q.get("reqcommand") : "";
            commands.add(command);
            String reply;
            synchronized (lock) {
                reply = reply(q, command);
            }
            byte[] body = reply.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        } finally {
            exchange.close();
        }
    }

    private static Map<String, String> parseQuery(String raw) throws IOException {
        Map<String, String> q = new LinkedHashMap<String, String>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            q.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return q;
    }

    private String reply(Map<String, String> q, String cmd) {
        String userId = q.get("userid");
        Account acct = userId == null ? null : accounts.get(userId);
        if (acct == null) return "Invalid User ID";
        if (!acct.password.equals(q.get("password")) || !acct.pin.equals(q.get("authno"))) {
            return "Invalid Credentials";
        }
        String sourceRef = q.get("sourceref");
        boolean formRecharge = q.containsKey("reqdate");
        if (formRecharge && sourceRef != null && !seenRefs.add(sourceRef)) return "Invalid Reference-Duplicate";

        if (cmd.equals("CB")) return balanceLine(acct) + " Rs";
        if (cmd.equals("GIVEOPERATORS")) {
            StringBuilder sb = new StringBuilder();
            for (String[] op : OPERATORS) {
                if (sb.length() > 0) sb.append("\r\n");
                sb.append(op[0]).append(':').append(op[1]).append(',').append(op[2]);
            }
            return sb.toString();
        }
        Matcher m = RECHARGE.matcher(cmd);
        if (m.matches()) return recharge(userId, acct, sourceRef, m);
        if (cmd.equals("GIVESTATUS")) {
            Recharge r = findBySourceRef(userId, sourceRef);
            if (r == null) return "Invalid reference";
            if ("PENDING".equals(r.status)) { r.status = "SUCCESS"; r.delivered = true; }
            return "ref=" + r.ref + ";number=" + r.number + ";status=" + r.status + ";transid=" + r.transId
                + ";amount=" + r.amount + ";operator=" + r.operator + ";curbal=" + money(acct.balance);
        }
        if (cmd.equals("SENDPENDING")) {
            List<String> parts = new ArrayList<String>();
            for (Recharge r : recharges) {
                if (!r.owner.equals(userId)) continue;
                if (formRecharge) {
                    if ("PENDING".equals(r.status)) parts.add(record(r));
                } else if (!r.delivered) {
                    r.status = "SUCCESS";
                    r.delivered = true;
                    parts.add("number=" + r.number + " amount=" + r.amount + " status=" + r.status
                        + " yourref=" + r.sourceRef + " marsref=" + r.ref);
                }
            }
            if (!formRecharge && parts.isEmpty()) return "No Pending responses";
            parts.add(balanceLine(acct));
            return String.join(";", parts);
        }
        if (cmd.startsWith("CR")) {
            String x = cmd.substring(2).trim();
            List<String> parts = new ArrayList<String>();
            for (Recharge r : recharges) {
                if (r.owner.equals(userId) && (x.equals(r.number) || x.equals(r.ref) || x.equals(r.sourceRef))) {
                    parts.add(record(r));
                }
            }
            parts.add(balanceLine(acct));
            return String.join(";", parts);
        }
        m = TRANSFER.matcher(cmd);
        if (m.matches()) {
            String target = m.group(1), amount = m.group(2);
            BigDecimal value = new BigDecimal(amount);
            if (!acct.pin.equals(m.group(3))) return "PIN Error";
            if (value.signum() == 0) return "Transfer amount cannot be zero";
            Account to = accounts.get(target);
            if (to == null) return "Invalid User ID";
            if (value.compareTo(acct.balance) > 0) return "Insufficient balance";
            acct.balance = acct.balance.subtract(value);
            to.balance = to.balance.add(value);
            return "Rs " + amount + " Transferred to " + target + " successfully. Your current balance is "
                + money(acct.balance);
        }
        if (cmd.startsWith("SC ") && cmd.indexOf(',') > 3) {
            int comma = cmd.indexOf(',');
            String name = cmd.substring(3, comma).trim(), number = cmd.substring(comma + 1).trim();
            if (name.isEmpty() || number.isEmpty()) return "Invalid Command";
            String id = "0598" + String.format("%04d", nextUser++);
            String pin = number.length() > 4 ? number.substring(number.length() - 4) : number;
            accounts.put(id, new Account(number, pin, BigDecimal.ZERO));
            return "User " + name + " added with ID " + id;
        }
        if (cmd.startsWith("SB ")) {
            String id = cmd.substring(3).trim();
            Account other = accounts.get(id);
            if (other == null) return "Invalid User ID";
            return "Balance of " + id + " is " + money(other.balance) + " Rs";
        }
        if (cmd.startsWith("CW")) {
            String[] p = cmd.substring(2).split(" ", -1);
            if (p.length != 3) return "Invalid Command";
            if (!p[0].equals(acct.password)) return "Old password is wrong";
            if (!p[1].equals(p[2])) return "New password and confirm password do not match";
            acct.password = p[1];
            return "Password changed successfully";
        }
        return "Invalid Command";
    }

    private String recharge(String userId, Account acct, String sourceRef, Matcher m) {
        String service = m.group(1), code = m.group(2), number = m.group(3), amount = m.group(4);
        String type = service.equals("D") ? "D" : "M";
        boolean known = false;
        for (String[] op : OPERATORS) {
            if (op[0].equals(type) && op[2].equals(code)) known = true;
        }
        BigDecimal value = new BigDecimal(amount);
        if (!known || value.signum() == 0) return "RECHARGE VALUE NOT ACCEPTED FOR SELECTED OPERATOR";
        if (value.compareTo(acct.balance) > 0) return "Insufficient balance";
        acct.balance = acct.balance.subtract(value);
        LocalDateTime now = LocalDateTime.now();
        Recharge r = new Recharge();
        int seq = nextRecharge++;
        r.owner = userId;
        r.sourceRef = sourceRef == null ? "" : sourceRef;
        r.ref = String.format("R%07d", seq);
        r.transId = String.format("T%07d", seq);
        r.number = number;
        r.amount = amount;
        r.operator = code;
        r.status = "PENDING";
        r.date = now.format(DATE);
        r.time = now.format(TIME);
        recharges.add(r);
        return "REQUEST ACCEPTED ref=" + r.ref;
    }

    private Recharge findBySourceRef(String userId, String sourceRef) {
        if (sourceRef == null) return null;
        for (Recharge r : recharges) {
            if (r.owner.equals(userId) && r.sourceRef.equals(sourceRef)) return r;
        }
        return null;
    }

    private static String record(Recharge r) {
        return r.date + " " + r.time + " " + r.number + " " + r.amount + " " + r.status;
    }

    private static String balanceLine(Account acct) {
        return "Your current Balance is " + money(acct.balance);
    }

    private static String money(BigDecimal value) {
        return value.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }
}
