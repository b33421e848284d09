/*
 * Part of the server stand-in (see StubServer): the download host (a CDN in the real setting).
 * GET /<path> answers the file <files dir>/<path> (the folder the server is started with, which
 * the example or a test fills), honouring "Range: bytes=N-" and "bytes=N-M" with 206 and
 * Content-Range. ?rate=<bytes per second> sends the body at about that rate, as a slow network.
 */
package stubserver;

import java.io.File;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FileServer implements StubServer.Handler {
    static final String HOST = "files.download-cdn.example";
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");

    @Override
    public boolean handles(String host) {
        return HOST.equals(host);
    }

    @Override
    public void handle(Call call) throws Exception {
        File file = new File(Call.filesDir(), call.path);
        if (!file.getCanonicalPath().startsWith(Call.filesDir().getCanonicalPath() + File.separator) || !file.isFile()) {
            call.send(404, "text/plain", ("no file " + call.path).getBytes());
            return;
        }
        long length = file.length();
        long start = 0;
        long end = length - 1;
        int status = 200;
        String range = call.header("Range");
        if (range != null) {
            Matcher m = RANGE.matcher(range.trim());
            if (!m.matches() || Long.parseLong(m.group(1)) >= length) {
                call.exchange.getResponseHeaders().set("Content-Range", "bytes */" + length);
                call.send(416, "text/plain", new byte[0]);
                return;
            }
            start = Long.parseLong(m.group(1));
            if (!m.group(2).isEmpty()) end = Math.min(end, Long.parseLong(m.group(2)));
            status = 206;
            call.exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + length);
        }
        long rate = call.query.containsKey("rate") ? Long.parseLong(call.query.get("rate")) : 0;
        call.answered = true;
        call.exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        call.exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        call.exchange.sendResponseHeaders(status, end - start + 1);
        byte[] buffer = new byte[rate > 0 ? (int) Math.max(1, Math.min(8192, rate / 10)) : 8192];
        try (RandomAccessFile in = new RandomAccessFile(file, "r"); OutputStream out = call.exchange.getResponseBody()) {
            in.seek(start);
            long left = end - start + 1;
            while (left > 0) {
                int n = in.read(buffer, 0, (int) Math.min(buffer.length, left));
                if (n < 0) break;
                out.write(buffer, 0, n);
                out.flush();
                left -= n;
                if (rate > 0) Thread.sleep(n * 1000L / rate);
            }
        } catch (java.io.IOException e) {
            // the client went away (a paused or cancelled download)
        }
    }
}
