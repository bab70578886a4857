/*
 * Stand-in for the channel's HLS server, which can't be had here: an HTTP server on the host and
 * port of the address it is given (LINK_VIDEO), serving an HLS stream (a playlist and MPEG-TS H.264
 * segments) that ffmpeg makes from its own test source when the server starts.
 */
package br.com.dormelin.standin;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public final class HlsServer {

    /** Each body follows its headers after this long, as over a slow link, so a transfer takes time. */
    private static final long BODY_DELAY_MS = 300;

    public final Path dir;
    private final HttpServer server;

    public HlsServer(String link) throws IOException, InterruptedException {
        URI uri = URI.create(link);
        dir = Files.createTempDirectory("hls");
        Process ffmpeg = new ProcessBuilder("ffmpeg", "-loglevel", "error", "-f", "lavfi",
                "-i", "testsrc=size=160x90:rate=10", "-t", "6", "-c:v", "libx264", "-pix_fmt", "yuv420p",
                "-g", "10", "-f", "hls", "-hls_time", "2", "-hls_list_size", "0",
                dir.resolve(fileName(uri.getPath())).toString()).inheritIO().start();
        if (ffmpeg.waitFor() != 0) {
            throw new IOException("ffmpeg could not make the stream");
        }
        server = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
        server.createContext("/", exchange -> {
            String name = fileName(exchange.getRequestURI().getPath());
            Path file = dir.resolve(name);
            if (!Files.isRegularFile(file)) {
                System.out.println("stand-in: " + name + " not found");
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            byte[] body = Files.readAllBytes(file);
            exchange.sendResponseHeaders(200, body.length);
            try {
                Thread.sleep(BODY_DELAY_MS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            exchange.getResponseBody().write(body);
            exchange.close();
            System.out.println("stand-in: served " + name + ", " + body.length + " bytes");
        });
        server.start();
        System.out.println("stand-in: serving " + link);
    }

    private static String fileName(String path) {
        return Paths.get(path).getFileName().toString();
    }

    public void stop() {
        server.stop(0);
    }
}
