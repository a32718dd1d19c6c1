/*
 * Stand-in for the Discord service: one guild owned by the bot, a text channel for each id given; REST at
 * discord.com:443 and the gateway at gateway.discord.gg:443 over TLS, reached through stubs/hosts and stubs/discord.p12.
 */
package discord;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocketFactory;

import static java.nio.charset.StandardCharsets.UTF_8;

public class DiscordStandIn {
    private static final String GUILD = "10";
    private static final String BOT = "{\"id\":\"1\",\"username\":\"bot\",\"global_name\":\"bot\",\"bot\":true}";
    private static String[] channels;
    private static OutputStream gateway;
    private static long sequence, ids = 100;

    public static void start(String... channelIds) throws Exception {
        channels = channelIds;
        HttpsServer rest = HttpsServer.create(new InetSocketAddress("discord.com", 443), 0);
        rest.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
        rest.createContext("/api/v10/", DiscordStandIn::rest);
        rest.start();
        ServerSocket server = SSLServerSocketFactory.getDefault().createServerSocket(443, 50, InetAddress.getByName("gateway.discord.gg"));
        new Thread(() -> {
            try {
                while (true) {
                    Socket socket = server.accept();
                    new Thread(() -> gateway(socket)).start();
                }
            } catch (IOException e) {
                // The gateway's socket closed
            }
        }).start();
    }

    // A message from a Discord user with that global name, in that channel
    public static synchronized void post(String channel, String name, String text) {
        dispatch("MESSAGE_CREATE", message(channel, "{\"id\":\"" + ++ids + "\",\"username\":" + quote(name) + ",\"global_name\":" + quote(name) + "}", quote(text)));
    }

    private static synchronized String message(String channel, String author, String content) {
        return "{\"id\":\"" + ++ids + "\",\"type\":0,\"channel_id\":\"" + channel + "\",\"guild_id\":\"" + GUILD + "\",\"author\":" + author
                + ",\"member\":{\"roles\":[]},\"content\":" + content + ",\"mentions\":[],\"mention_roles\":[]}";
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    /**
     * Any token is accepted and every request gets status 200, answered with the bot user unless
     * it posts a channel message; Discord answers 401 to a bad token.
     */
    private static void rest(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), UTF_8), answer = BOT;
        Matcher post = Pattern.compile("channels/(\\d+)/messages").matcher(exchange.getRequestURI().getPath());
        if (post.find()) {
            // Only the content field of a posted message is read; Discord also keeps embeds and
            // other fields.
            Matcher content = Pattern.compile("\"content\":(\"(?:[^\"\\\\]|\\\\.)*\")").matcher(body);
            String quoted = content.find() ? content.group(1) : "\"\"";
            System.out.println("[discord " + post.group(1) + "] " + quoted.substring(1, quoted.length() - 1).replaceAll("\\\\(.)", "$1"));
            answer = message(post.group(1), BOT, quoted);
            dispatch("MESSAGE_CREATE", answer); // Discord echoes the bot's own message on the gateway
        }
        byte[] bytes = answer.getBytes(UTF_8);
        exchange.sendResponseHeaders(200, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    @SuppressWarnings("deprecation")
    private static void gateway(Socket socket) {
        try (socket) {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            OutputStream out = socket.getOutputStream();
            String key = "";
            for (String line; !(line = in.readLine()).isEmpty(); ) {
                if (line.toLowerCase().startsWith("sec-websocket-key:")) key = line.substring(18).trim();
            }
            byte[] accept = MessageDigest.getInstance("SHA-1").digest((key + "258EAFA5-E914-47DA-95CA-C5AB0DC85B11").getBytes(UTF_8));
            out.write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\nSec-WebSocket-Accept: "
                    + Base64.getEncoder().encodeToString(accept) + "\r\n\r\n").getBytes(UTF_8));
            send(out, 10, "{\"heartbeat_interval\":41250}", null);
            while (true) {
                int head = in.read(), length = in.read() & 127;
                if (length == 126) length = in.readUnsignedShort();
                else if (length == 127) length = (int) in.readLong();
                byte[] mask = in.readNBytes(4), data = in.readNBytes(length);
                // A close frame or the end of the stream gets an empty close frame back and ends
                // the socket. Opcodes other than 1 and 2, such as resume, get no answer.
                if (head < 0 || (head & 15) == 8) {
                    out.write(new byte[] {(byte) 0x88, 0});
                    return;
                }
                for (int i = 0; i < length; i++) data[i] ^= mask[i % 4];
                Matcher op = Pattern.compile("\"op\":(\\d+)").matcher(new String(data, UTF_8));
                if (!op.find()) continue;
                if (op.group(1).equals("1")) send(out, 11, null, null);
                // Identify's token is not checked, whereas Discord closes with code 4004. The
                // connection that identified last receives every later dispatch.
                if (op.group(1).equals("2")) {
                    gateway = out;
                    send(out, 0, "{\"session_id\":\"standin\",\"user\":" + BOT + ",\"guilds\":[{\"id\":\"" + GUILD + "\"}],\"private_channels\":[]}", "READY");
                    String list = String.join(",", Arrays.stream(channels).map(id -> "{\"id\":\"" + id
                            + "\",\"type\":0,\"name\":\"channel-" + id + "\",\"position\":0,\"permission_overwrites\":[]}").toList());
                    send(out, 0, "{\"id\":\"" + GUILD + "\",\"name\":\"Guild\",\"afk_timeout\":300,\"member_count\":1,\"owner_id\":\"1\",\"members\":[{\"user\":" + BOT
                            + ",\"roles\":[]}],\"roles\":[],\"channels\":[" + list + "],\"threads\":[],\"guild_scheduled_events\":[],\"emojis\":[],\"voice_states\":[]}", "GUILD_CREATE");
                }
            }
        } catch (Exception e) {
            // The connection ended
        }
    }

    private static void dispatch(String type, String data) {
        try {
            if (gateway != null) send(gateway, 0, data, type);
        } catch (IOException e) {
            gateway = null;
        }
    }

    private static void send(OutputStream out, int op, String data, String type) throws IOException {
        synchronized (DiscordStandIn.class) {
            String event = type == null ? "" : ",\"t\":\"" + type + "\",\"s\":" + ++sequence;
            byte[] frame = ("{\"op\":" + op + ",\"d\":" + data + event + "}").getBytes(UTF_8);
            out.write(0x81);
            if (frame.length < 126) out.write(frame.length);
            else out.write(new byte[] {126, (byte) (frame.length >> 8), (byte) frame.length});
            out.write(frame);
            out.flush();
        }
    }
}
