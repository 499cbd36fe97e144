// Stand-in for the sheets web app (Google Apps Script scripts, which can't be had here): a small
// HTTP server on 127.0.0.1 that reads a workbook. A request with "sheet=NAME" is the load-data
// script and gets that sheet's rows as {"records":[{header: value, ...}]}; any other request is the
// sheets-name script and gets {"sheets":[name, ...]}.
package sheets;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;

import jxl.Sheet;
import jxl.Workbook;
import jxl.read.biff.BiffException;

/**
 * Each request reopens the workbook file and closes it afterwards, so edits to the file show on
 * the next request. In a sheet, row 0 holds the keys and each later row makes one record; a null
 * sheet gives an empty list. A BiffException gives status 500 with its message as the body.
 */
public class SheetsWebApp {
    public static final String WORKBOOK = "stubs/sheets/sheets.xls";
    private final HttpServer mServer;
    private final File mWorkbook;

    public SheetsWebApp(int port, File workbook) throws IOException {
        mWorkbook = workbook;
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] body;
                int status = 200;
                try {
                    body = answer(exchange.getRequestURI().getRawQuery()).getBytes("UTF-8");
                } catch (BiffException e) {
                    status = 500;
                    body = e.getMessage().getBytes("UTF-8");
                }
                exchange.getResponseHeaders().set("Content-Type", "application/json");
                exchange.sendResponseHeaders(status, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
    }

    /**
     * The address to give the app's "sheets.script.address" setting.
     */
    public String getAddress() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/macros/s/";
    }

    public void start() {
        mServer.start();
    }

    public void stop() {
        mServer.stop(0);
    }

    private String answer(String query) throws IOException, BiffException {
        String sheetName = null;
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith("sheet=")) {
                sheetName = URLDecoder.decode(pair.substring(6), "UTF-8");
            }
        }
        Workbook workbook = Workbook.getWorkbook(mWorkbook);
        try {
            StringBuilder json = new StringBuilder();
            if (sheetName == null) {
                json.append("{\"sheets\":[");
                String[] names = workbook.getSheetNames();
                for (int i = 0; i < names.length; i++) {
                    json.append(i > 0 ? "," : "").append(quote(names[i]));
                }
                return json.append("]}").toString();
            }
            json.append("{\"records\":[");
            Sheet sheet = workbook.getSheet(sheetName);
            for (int row = 1; sheet != null && row < sheet.getRows(); row++) {
                json.append(row > 1 ? ",{" : "{");
                for (int column = 0; column < sheet.getColumns(); column++) {
                    json.append(column > 0 ? "," : "")
                            .append(quote(sheet.getCell(column, 0).getContents())).append(':')
                            .append(quote(sheet.getCell(column, row).getContents()));
                }
                json.append('}');
            }
            return json.append("]}").toString();
        } finally {
            workbook.close();
        }
    }

    private static String quote(String text) {
        return '"' + text.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }

    /**
     * Arguments: [port (default 8089)] [workbook (default stubs/sheets/sheets.xls)].
     */
    public static void main(String[] args) throws IOException {
        SheetsWebApp app = new SheetsWebApp(args.length > 0 ? Integer.parseInt(args[0]) : 8089,
                new File(args.length > 1 ? args[1] : WORKBOOK));
        app.start();
        System.out.println("sheets web app at " + app.getAddress());
    }
}
