// Stand-in for the ad-list server that MyLocalAdsService.HOST_URL names, for runs on this machine.
// Run: java stubs/server/AdListServer.java <port> <json file holding an array of
// {"app_name":…,"package_name":…,"app_icon":…}>. It answers <HOST_URL's path>getallads.php: with a
// form field packagename, {"success":1,"data":<that array>}, the file read again for each request;
// without one, {"success":0}.

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

public class AdListServer {
    public static void main(String[] args) throws Exception {
        Path items = Path.of(args[1]);
        HttpServer server = HttpServer.create(
                new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
        server.createContext("/prank_adservice/getallads.php", exchange -> {
            String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            boolean named = false;
            for (String field : form.split("&")) {
                String[] pair = field.split("=", 2);
                named |= pair.length == 2 && !pair[1].isEmpty()
                        && URLDecoder.decode(pair[0], StandardCharsets.UTF_8).equals("packagename");
            }
            byte[] body = (named ? "{\"success\":1,\"data\":" + Files.readString(items) + "}"
                    : "{\"success\":0}").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        System.out.println("Ad-list stand-in listening on 127.0.0.1:" + args[0]);
    }
}
