/*
 * STAND-IN for the Literatum issue-status service, which can't be had here; it is not that service.
 *
 * It answers POST /action/showJournalIssuesAsXml?req_doi=<journal doi> with the journal's issues,
 *     <issues><issue doi="..." embargo="yes|no" live="yes|no" staging="yes|no"/>...</issues>
 * read on every request from DATAFILE: one issue a line, "journaldoi issuedoi embargo live staging",
 * each flag yes or no. An unknown journal gets an empty list.
 *
 * Run: java stubs/LiteratumIssuesService.java PORT DATAFILE
 */
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import com.sun.net.httpserver.HttpServer;

public class LiteratumIssuesService {

    public static void main(String[] args) throws Exception {
        Path data = Path.of(args[1]);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/action/showJournalIssuesAsXml", exchange -> {
            String query = exchange.getRequestURI().getRawQuery();
            String journalDoi = URLDecoder.decode(query.replaceFirst("^(.*&)?req_doi=([^&]*).*$", "$2"),
                    StandardCharsets.UTF_8);
            StringBuilder xml = new StringBuilder("<issues>");
            for (String line : Files.readAllLines(data, StandardCharsets.UTF_8)) {
                String[] f = line.trim().split("\\s+");
                if (f.length == 5 && f[0].equals(journalDoi)) {
                    xml.append(String.format("<issue doi=\"%s\" embargo=\"%s\" live=\"%s\" staging=\"%s\"/>",
                            f[1], f[2], f[3], f[4]));
                }
            }
            byte[] body = xml.append("</issues>").toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        System.out.println("listening on 127.0.0.1:" + args[0]);
    }
}
