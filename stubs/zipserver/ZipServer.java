// Stand-in for the animation resource server that the backend's /v3/animation answer points at.
// A loopback HTTP/1.1 server: GET /<name>.zip answers a zip of plain placeholder PNG frames
// "<name>(1).png".."<name>(n).png" built from the catalogue (name -> frame count), with
// Content-Length, Last-Modified and "Range: bytes=N-" (206). dropAfter cuts the next answers after
// that many body bytes. Every request line (with its Range) is recorded.
// Start: new ZipServer(catalogue).start() in the run (port 0 picks a free one), or
// java zipserver.ZipServer name=frames... [port=N]
package zipserver;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class ZipServer implements Closeable {
    public final Map<String, Integer> catalogue;
    public final List<String> requests = new CopyOnWriteArrayList<>();
    public volatile long dropAfter = -1;
    private final String lastModified;
    private ServerSocket socket;

    public ZipServer(Map<String, Integer> catalogue) {
        this.catalogue = catalogue;
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        lastModified = format.format(new Date());
    }

    public int start(int port) throws IOException {
        socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(this::acceptLoop, "zip-server");
        thread.setDaemon(true);
        thread.start();
        return socket.getLocalPort();
    }

    public int start() throws IOException {
        return start(0);
    }

    public String url(String name) {
        return "http://127.0.0.1:" + socket.getLocalPort() + "/" + name + ".zip";
    }

    @Override
    public void close() throws IOException {
        socket.close();
    }

    private void acceptLoop() {
        while (!socket.isClosed()) {
            try {
                Socket client = socket.accept();
                Thread thread = new Thread(() -> serve(client), "zip-server-client");
                thread.setDaemon(true);
                thread.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket client) {
        try (Socket c = client) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(c.getInputStream(), StandardCharsets.ISO_8859_1));
            String requestLine = reader.readLine();
            if (requestLine == null) {
                return;
            }
            long from = 0;
            String range = null;
            for (String line = reader.readLine(); line != null && !line.isEmpty(); line = reader.readLine()) {
                if (line.regionMatches(true, 0, "Range:", 0, 6)) {
                    range = line.substring(6).trim();
                    // Only the start N of a "bytes=N-M" header is read; any end M is ignored and
                    // the answer runs to the last byte, where a standard HTTP/1.1 server would
                    // stop at M. A header with no "-" or a non-number start throws, and the catch
                    // below closes the connection without an answer.
                    from = Long.parseLong(range.substring(range.indexOf('=') + 1, range.indexOf('-')));
                }
            }
            requests.add(range == null ? requestLine : requestLine + " Range: " + range);
            String[] parts = requestLine.split(" ");
            String path = parts.length > 1 ? parts[1] : "";
            String name = path.substring(path.lastIndexOf('/') + 1).replaceFirst("\\.zip$", "");
            OutputStream out = c.getOutputStream();
            Integer frames = catalogue.get(name);
            if (!parts[0].equals("GET") || !path.endsWith(".zip") || frames == null) {
                out.write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                return;
            }
            byte[] zip = buildZip(name, frames);
            // A start past the end is clamped to the zip length, which gives a 206 with an empty
            // body, where a standard HTTP/1.1 server answers 416 Range Not Satisfiable.
            from = Math.min(from, zip.length);
            String status = range == null ? "200 OK" : "206 Partial Content";
            String head = "HTTP/1.1 " + status + "\r\nContent-Type: application/zip\r\nContent-Length: " + (zip.length - from)
                    + "\r\nLast-Modified: " + lastModified
                    + (range == null ? "" : "\r\nContent-Range: bytes " + from + "-" + (zip.length - 1) + "/" + zip.length)
                    + "\r\nConnection: close\r\n\r\n";
            out.write(head.getBytes(StandardCharsets.ISO_8859_1));
            long drop = dropAfter;
            int end = drop >= 0 ? (int) Math.min(zip.length, from + drop) : zip.length;
            out.write(zip, (int) from, end - (int) from);
            out.flush();
        } catch (IOException | RuntimeException ignored) {
        }
    }

    static byte[] buildZip(String name, int frames) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (int i = 1; i <= frames; i++) {
                zip.putNextEntry(new ZipEntry(name + "(" + i + ").png"));
                zip.write(png(8, 8, 0x30 + (i * 40) % 200));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    /** A plain one-colour greyscale PNG. */
    static byte[] png(int width, int height, int grey) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < height; y++) {
            raw.write(0);
            for (int x = 0; x < width; x++) {
                raw.write(grey);
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw.toByteArray());
        deflater.finish();
        byte[] buffer = new byte[1024];
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        while (!deflater.finished()) {
            idat.write(buffer, 0, deflater.deflate(buffer));
        }
        deflater.end();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(png);
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        DataOutputStream header = new DataOutputStream(ihdr);
        header.writeInt(width);
        header.writeInt(height);
        header.write(new byte[]{8, 0, 0, 0, 0});
        chunk(out, "IHDR", ihdr.toByteArray());
        chunk(out, "IDAT", idat.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        out.writeInt(data.length);
        out.write(typeBytes);
        out.write(data);
        out.writeInt((int) crc.getValue());
    }

    public static void main(String[] args) throws Exception {
        Map<String, Integer> catalogue = new LinkedHashMap<>();
        int port = 0;
        for (String arg : args) {
            String[] pair = arg.split("=", 2);
            if (pair[0].equals("port")) {
                port = Integer.parseInt(pair[1]);
            } else {
                catalogue.put(pair[0], Integer.parseInt(pair[1]));
            }
        }
        ZipServer server = new ZipServer(catalogue);
        server.start(port);
        for (String name : catalogue.keySet()) {
            System.out.println(server.url(name));
        }
        Thread.currentThread().join();
    }
}
