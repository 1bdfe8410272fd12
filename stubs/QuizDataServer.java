// Stand-in for the quiz-data server (quizdata.example), which can't be had here.
// It serves, on 127.0.0.1 port 80, the two files that DatabaseCreator asks for:
//   /EntheroEnto/updatedon.json  {"UpdatedOn":"dd/MM/yyyy"}, the last-modified date of the given database file
//   /EntheroEnto/data.json       the bytes of that database file
// and 404 for anything else. Start: java stubs/QuizDataServer.java <database file>
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

public class QuizDataServer {

    public static void main(String[] args) throws Exception {
        File database = new File(args[0]);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        server.createContext("/", exchange -> {
            byte[] body = null;
            switch (exchange.getRequestURI().getPath()) {
                case "/EntheroEnto/updatedon.json":
                    String updatedOn = new SimpleDateFormat("dd/MM/yyyy").format(new Date(database.lastModified()));
                    body = ("{\"UpdatedOn\":\"" + updatedOn + "\"}").getBytes(StandardCharsets.UTF_8);
                    break;
                case "/EntheroEnto/data.json":
                    body = Files.readAllBytes(database.toPath());
                    break;
            }
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            exchange.close();
        });
        server.start();
        System.out.println("Quiz-data stand-in serving " + database + " on http://127.0.0.1:80/EntheroEnto/");
    }
}
