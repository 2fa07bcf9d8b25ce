// Replacement for the Q server, which can't be had here: the SOAP 1.1 service at
// /qmobile/qmobile.asmx (namespace http://tempuri.org/, .NET style) and the web pages under
// /qcentral/ui/, on 127.0.0.1, with its accounts in accounts.txt beside this file.
// Run it from the project's root: java stubs/server/qserver/QServer.java PORT [ACCOUNTS_FILE]
package qserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class QServer {

    static final int MAJOR_VERSION = 5, MINOR_VERSION = 2;
    static final int OK = 0, BAD_PASSWORD = 2, TOO_SHORT = 29, LETTERS_AND_NUMBERS = 30, UNKNOWN_USER = 21;

    public static class Account {
        final String user;
        String pwd;
        final boolean sso;
        final int userId, acctId;
        final String acctName;
        final boolean superUser;
        boolean mustChange;
        public String pushToken = "";
        public int checkIns;

        Account(String[] f) {
            user = f[0];
            pwd = f[1];
            sso = Boolean.parseBoolean(f[2]);
            userId = Integer.parseInt(f[3]);
            acctId = Integer.parseInt(f[4]);
            acctName = f[5];
            superUser = Boolean.parseBoolean(f[6]);
            mustChange = Boolean.parseBoolean(f[7]);
        }
    }

    public final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, Account> sessions = new HashMap<>();  // web UI token -> user
    private final HttpServer http;

    public QServer(int port, Path accountsFile) throws IOException {
        for (String line : Files.readAllLines(accountsFile)) {
            if (!line.isBlank() && !line.startsWith("#")) {
                Account a = new Account(line.trim().split("\\s+"));
                accounts.put(a.user, a);
            }
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/qmobile/qmobile.asmx", this::soap);
        http.createContext("/qcentral/ui/default.aspx", this::home);
        http.createContext("/qcentral/ui/login/password.aspx",
                ex -> reply(ex, 200, "text/html", page("Reset your password", "<form><input name=\"user\"> <button>Send reset link</button></form>")));
        http.start();
    }

    public static void main(String[] args) throws IOException {
        QServer server = new QServer(Integer.parseInt(args[0]), Path.of(args.length > 1 ? args[1] : "stubs/server/qserver/accounts.txt"));
        System.out.println("Q server replacement on http://127.0.0.1:" + server.port());
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    private synchronized void soap(HttpExchange ex) throws IOException {
        String method;
        Map<String, String> in = new HashMap<>();
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(true);
            Element body = (Element) f.newDocumentBuilder().parse(ex.getRequestBody())
                    .getElementsByTagNameNS("http://schemas.xmlsoap.org/soap/envelope/", "Body").item(0);
            Element call = firstElement(body.getFirstChild());
            method = call.getLocalName();
            for (Element p = firstElement(call.getFirstChild()); p != null; p = firstElement(p.getNextSibling())) {
                in.put(p.getLocalName(), p.getTextContent());
            }
        }
        catch (Exception e) {
            fault(ex, "Bad request: " + e);
            return;
        }
        Object result;
        switch (method) {
            case "GetLogin": result = getLogin(in); break;
            case "login_3": result = login(in); break;
            case "ChangePwd": result = changePwd(in); break;
            case "DeviceEdit": result = deviceEdit(in); break;
            case "MobileCheckIn": result = mobileCheckIn(in); break;
            case "Test1": result = test1(); break;
            default:
                fault(ex, "Unknown method " + method);
                return;
        }
        Object rc = result instanceof Map ? ((Map<?, ?>) result).values().iterator().next() : result;
        System.out.println(method + " " + in.getOrDefault("user", "") + " rc=" + rc);
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>")
                .append('<').append(method).append("Response xmlns=\"http://tempuri.org/\"><")
                .append(method).append("Result>");
        if (result instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) result).entrySet()) {
                xml.append('<').append(e.getKey()).append('>').append(escape(String.valueOf(e.getValue())))
                        .append("</").append(e.getKey()).append('>');
            }
        }
        else {
            xml.append(result);
        }
        xml.append("</").append(method).append("Result></").append(method).append("Response></soap:Body></soap:Envelope>");
        reply(ex, 200, "text/xml; charset=utf-8", xml.toString());
    }

    private Map<String, Object> getLogin(Map<String, String> in) {
        Account a = accounts.get(in.get("user"));
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("rc", a == null ? UNKNOWN_USER : OK);
        r.put("is_sso", a != null && a.sso);
        return r;
    }

    private Map<String, Object> login(Map<String, String> in) {
        Account a = accounts.get(in.get("user"));
        int rc = a == null ? UNKNOWN_USER : signedIn(in) != null ? OK : BAD_PASSWORD;
        String token = "";
        if (rc == OK) {
            token = UUID.randomUUID().toString();
            sessions.put(token, a);
        }
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("rc", rc);
        r.put("user_id", rc == OK ? a.userId : 0);
        r.put("acct_id", rc == OK ? a.acctId : 0);
        r.put("acct_name", rc == OK ? a.acctName : "");
        r.put("is_super_user", rc == OK && a.superUser);
        r.put("server_major_version", MAJOR_VERSION);
        r.put("server_minor_version", MINOR_VERSION);
        r.put("must_change_pwd", rc == OK && a.mustChange);
        r.put("device_mfg", in.getOrDefault("device_mfg", ""));
        r.put("device_model", in.getOrDefault("device_model", ""));
        r.put("is_manual", in.getOrDefault("is_manual", "0"));
        r.put("time_zone", in.getOrDefault("time_zone", "0"));
        r.put("token", token);
        return r;
    }

    // the account whose user and password are given, or null
    private Account signedIn(Map<String, String> in) {
        Account a = accounts.get(in.get("user"));
        return a != null && a.pwd.equals(in.get("pwd")) ? a : null;
    }

    private int changePwd(Map<String, String> in) {
        Account a = signedIn(in);
        String pwd = in.getOrDefault("NewPwd", "");
        if (a == null) {
            return BAD_PASSWORD;
        }
        if (pwd.length() < 8) {
            return TOO_SHORT;
        }
        if (!pwd.matches(".*\\p{Alpha}.*") || !pwd.matches(".*\\d.*")) {
            return LETTERS_AND_NUMBERS;
        }
        a.pwd = pwd;
        a.mustChange = false;
        return OK;
    }

    private int deviceEdit(Map<String, String> in) {
        Account a = signedIn(in);
        if (a == null) {
            return BAD_PASSWORD;
        }
        a.pushToken = in.getOrDefault("device_id", "");
        return OK;
    }

    private int mobileCheckIn(Map<String, String> in) {
        Account a = signedIn(in);
        if (a == null) {
            return BAD_PASSWORD;
        }
        a.checkIns++;
        return OK;
    }

    private Map<String, Object> test1() {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("rc", OK);
        r.put("version", MAJOR_VERSION + "." + MINOR_VERSION);
        r.put("accounts", accounts.size());
        r.put("sessions", sessions.size());
        return r;
    }

    private synchronized void home(HttpExchange ex) throws IOException {
        String query = ex.getRequestURI().getRawQuery();
        String token = query != null && query.startsWith("token=")
                ? URLDecoder.decode(query.substring(6), StandardCharsets.UTF_8) : "";
        Account a = sessions.get(token);
        System.out.println("GET default.aspx " + (a == null ? "not signed in" : a.user));
        reply(ex, 200, "text/html", a == null ? page("Q", "Please sign in.")
                : page("Q: " + a.acctName, "Signed in as " + escape(a.user) + "."));
    }

    private static Element firstElement(Node n) {
        while (n != null && n.getNodeType() != Node.ELEMENT_NODE) {
            n = n.getNextSibling();
        }
        return (Element) n;
    }

    private static void fault(HttpExchange ex, String message) throws IOException {
        System.out.println("Fault: " + message);
        reply(ex, 500, "text/xml; charset=utf-8", "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><soap:Fault>"
                + "<faultcode>soap:Client</faultcode><faultstring>" + escape(message) + "</faultstring>"
                + "</soap:Fault></soap:Body></soap:Envelope>");
    }

    private static String page(String title, String body) {
        return "<html><head><title>" + escape(title) + "</title></head><body><h1>" + escape(title) + "</h1>"
                + body + "</body></html>";
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static void reply(HttpExchange ex, int status, String type, String text) throws IOException {
        byte[] data = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }
}
