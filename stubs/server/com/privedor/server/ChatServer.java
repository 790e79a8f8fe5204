/*
 * Part of the stand-in for the app's own server (which can't be had here): the chat line server
 * on port 1936. One UTF-8 line per message. It takes the lines socket.LiaotianConnect sends
 * (LOGIN, RECONNECT, BROADCAST, GIFT, ZAN, QUIT: "CMD roomid a b userid dengluma [text]") and
 * sends only lines bean.Result and fragment.ChatFragment parse: SYSTEM/ERROR/MESSAGE/GIFTSYSTEM/
 * GIFTALLSYSTEM/LEVELUP "bg|text", GIFT "id|count", ZAN "count|lebi", BROADCASTSTATE, GIFTSTATE,
 * QUITSTATE and LOGOUT; and, on AppServer's operator calls and votes, WARN/TIPS/WINNING/VOTE/
 * WISHCOMPLETE "bg|text" and KICK. Gifts and tips take lebi from AppServer's accounts.
 */
package com.privedor.server;

import com.privedor.server.AppServer.Gift;
import com.privedor.server.AppServer.Room;
import com.privedor.server.AppServer.User;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

final class ChatServer {
    /** Gifts worth this much are announced to every room (GIFTALLSYSTEM). */
    static final int BIG_GIFT = 10000;
    /** Like types 1-4 -> {count, lebi} of the ZAN line. */
    static final int[][] ZAN = {{1, 0}, {2, 0}, {1, 5}, {2, 10}};

    private final AppServer s;
    private final ServerSocket server;
    private final List<Conn> conns = new CopyOnWriteArrayList<>();

    final class Conn {
        final Socket socket;
        final Writer out;
        int room, userid;

        Conn(Socket socket) throws IOException {
            this.socket = socket;
            out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
        }

        synchronized void send(String line) {
            try {
                out.write(line + "\n");
                out.flush();
            } catch (IOException e) {
                close();
            }
        }

        void close() {
            conns.remove(this);
            try {
                socket.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }

    ChatServer(AppServer s, int port) throws IOException {
        this.s = s;
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
        daemon(() -> {
            while (!server.isClosed()) {
                try {
                    Conn c = new Conn(server.accept());
                    conns.add(c);
                    daemon(() -> read(c));
                } catch (IOException e) {
                    // closed, or one failed accept
                }
            }
        });
    }

    private static void daemon(Runnable r) {
        Thread t = new Thread(r, "app-server-chat");
        t.setDaemon(true);
        t.start();
    }

    private void read(Conn c) {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(c.socket.getInputStream(), StandardCharsets.UTF_8))) {
            String line;
            while ((line = in.readLine()) != null) {
                synchronized (s) {
                    handle(c, line);
                }
            }
        } catch (IOException e) {
            // the client went away
        } finally {
            c.close();
        }
    }

    void close() {
        try {
            server.close();
        } catch (IOException e) {
            // already closed
        }
        for (Conn c : conns) {
            c.close();
        }
    }

    /** Sends LOGOUT to the user's open lines; they stay in their rooms as guests. */
    void logout(int userid, String tips) {
        for (Conn c : conns) {
            if (c.userid == userid) {
                c.userid = 0;
                c.send("LOGOUT " + tips);
            }
        }
    }

    void toRoom(int roomid, String line) {
        for (Conn c : conns) {
            if (c.room == roomid) {
                c.send(line);
            }
        }
    }

    /** Sends the line to every connection that is in a room. */
    void toRooms(String line) {
        for (Conn c : conns) {
            if (c.room != 0) {
                c.send(line);
            }
        }
    }

    /** Puts the user's lines out of their room with KICK SUCCESS; the room's other lines stay. */
    void kick(int userid) {
        for (Conn c : conns) {
            if (c.userid == userid && c.room != 0) {
                c.room = 0;
                c.send("KICK SUCCESS");
            }
        }
    }

    private static int num(String s) {
        try {
            return Integer.parseInt(s.replaceAll("[^0-9-]", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private void handle(Conn c, String line) {
        String[] f = line.split(" ", 7);
        if (f.length < 5) {
            return;
        }
        String cmd = f[0];
        int roomid = num(f[1]), userid = num(f[4]);
        User u = s.users.get(userid);
        if (userid != 0 && (u == null || !u.code.equals(f.length > 5 ? f[5] : ""))) {
            c.userid = 0;
            c.send("LOGOUT 登录已失效,请重新登录");
            if (!cmd.equals("LOGIN") && !cmd.equals("RECONNECT")) {
                return;
            }
            u = null;
        }
        Room room = s.rooms.get(roomid);
        switch (cmd) {
            case "LOGIN":
            case "RECONNECT":
                if (room == null) {
                    c.send("ERROR 0|房间不存在");
                    return;
                }
                c.room = roomid;
                c.userid = u == null ? 0 : u.id;
                if (cmd.equals("LOGIN")) {
                    c.send("SYSTEM 0|欢迎来到" + room.name + ",请文明聊天,理性打赏");
                }
                break;
            case "BROADCAST":
                String text = f.length > 6 ? f[6].replaceAll("[\\[\\]\\r\\n]", "").trim() : "";
                if (u == null || room == null) {
                    c.send("ERROR 0|请先登录再发言");
                } else if (!text.isEmpty()) {
                    toRoom(roomid, "MESSAGE 0|" + who(u) + ":" + text);
                    c.send("BROADCASTSTATE SUCCESS");
                }
                break;
            case "GIFT":
                gift(c, u, room, s.gifts.get(num(f[2])), num(f[3]));
                break;
            case "ZAN":
                int type = num(f[2]);
                if (room != null && type >= 1 && type <= 4) {
                    room.zan += ZAN[type - 1][0];
                    toRoom(roomid, "ZAN " + ZAN[type - 1][0] + "|" + ZAN[type - 1][1]);
                }
                break;
            case "QUIT":
                c.room = 0;
                c.send("QUITSTATE SUCCESS");
                break;
            default:
                c.send("ERROR 0|未知命令");
        }
    }

    static String who(User u) {
        return "[LEVEL" + AppServer.level(u) + "][NAME]" + u.nickname + "[/NAME]";
    }

    /** Gift id 1 is lebi: count is the amount. Other gifts cost price x count. */
    private void gift(Conn c, User u, Room room, Gift g, int count) {
        if (u == null) {
            c.send("ERROR 0|请先登录再送礼");
            return;
        }
        if (room == null || g == null || count <= 0) {
            c.send("ERROR 0|礼物不存在");
            return;
        }
        long cost = (long) g.price * count;
        int before = AppServer.level(u);
        if (cost > Integer.MAX_VALUE || !s.spend(u, room, (int) cost)) {
            c.send("GIFTSTATE LESSTHAN");
            return;
        }
        c.send("GIFTSTATE SUCCESS");
        toRoom(room.id, "GIFT " + g.id + "|" + count);
        String what = g.id == 1 ? "打赏了主播" + count + "{乐币}" : "送给主播" + count + "个" + g.name;
        if (cost >= BIG_GIFT) {
            toRooms("GIFTALLSYSTEM 0|" + who(u) + "在" + room.name + what);
        } else {
            toRoom(room.id, "GIFTSYSTEM 0|" + who(u) + what);
        }
        if (AppServer.level(u) > before) {
            c.send("LEVELUP 0|" + AppServer.level(u));
        }
    }
}
