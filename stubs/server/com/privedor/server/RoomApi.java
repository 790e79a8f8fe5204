/*
 * Part of the stand-in for the app's own server (which can't be had here): rooms and who is in
 * them (zhubo/), subscriptions, the audience list, likes count, the gift list (liwu/), quick
 * phrases, welcome images and install records (config/), app versions (version/), share records
 * and the daily number draw (game/), game battle matching and its pages (cards/), recharge options,
 * orders and the H5 pay page (alipay/; an order is paid only by the payment service's own
 * notification, which never comes here), and the vote page (vote/; a vote is announced in the
 * host's room). Works on AppServer's state, under its lock.
 */
package com.privedor.server;

import com.privedor.server.AppServer.Gift;
import com.privedor.server.AppServer.Req;
import com.privedor.server.AppServer.Room;
import com.privedor.server.AppServer.User;
import com.privedor.server.AppServer.Version;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static com.privedor.server.AppServer.err;
import static com.privedor.server.AppServer.esc;
import static com.privedor.server.AppServer.expired;
import static com.privedor.server.AppServer.m;
import static com.privedor.server.AppServer.ok;
import static com.privedor.server.AppServer.page;
import static com.privedor.server.AppServer.today;

final class RoomApi {
    static final long STAY_MILLIS = 180_000; // the app reports every 60 s while in a room
    static final int PAGE_SIZE = 10, VOTE_ID = 1;
    static final String[] TIER_BG = {"#EEEEEE", "#F3D9C2", "#E6E6E6", "#FFF3C4", "#FAFAFA", "#D7F4FF"};
    static final String[] TIER_NAME = {null, "#A0522D", "#707070", "#C8A000", "#505050", "#1E88E5"};
    static final int[][] RECHARGES = {{1, 600, 6}, {2, 3000, 30}, {3, 10000, 98}}; // id, lebi, yuan
    static final String[] RECHARGE_DESC = {"", "", "9.8"};
    static final String[] PHRASES = {"主播好漂亮", "666", "欢迎欢迎", "求关注", "主播唱首歌吧"};

    static final class Match {
        final int type, a, b;
        boolean okA, okB;
        String battleNo;

        Match(int type, int a, int b) {
            this.type = type;
            this.a = a;
            this.b = b;
        }

        int other(int id) {
            return id == a ? b : a;
        }
    }

    static final class Order {
        String no;
        int userid, recharge, payType;
        boolean paid;
    }

    private final AppServer s;
    private final Map<Integer, Deque<Integer>> queues = new HashMap<>();
    private final Map<Integer, Long> lastPoll = new HashMap<>();
    private final Map<Integer, Match> matches = new HashMap<>();
    private final Set<Integer> enemyExit = new HashSet<>();
    private final List<Match> battles = new ArrayList<>();
    private final List<Order> orders = new ArrayList<>();
    private final Map<String, String> installs = new HashMap<>();
    private final Map<Integer, Integer> votes = new HashMap<>();
    private final Map<Integer, String> voteDay = new HashMap<>();

    RoomApi(AppServer s) {
        this.s = s;
        s.route("zhubo/getRoomList.htm", this::roomList);
        s.route("zhubo/getDingYueList.htm", this::subscriptionList);
        s.route("zhubo/getRoomInfo.htm", r -> room(r, false));
        s.route("zhubo/joinroom.htm", r -> room(r, true));
        s.route("zhubo/leaveroom.htm", r -> {
            Room room = s.rooms.get(r.i("roomid"));
            return room != null && room.members.remove(r.i("id") + ":" + r.s("onlineKey")) != null
                    ? ok("已离开房间") : err("不在该房间中");
        });
        s.route("zhubo/updateUserDate.htm", r -> {
            Room room = s.rooms.get(r.i("roomid"));
            String key = r.i("id") + ":" + r.s("onlineKey");
            if (room == null || !present(room).containsKey(key)) {
                return err("不在该房间中");
            }
            room.members.put(key, System.currentTimeMillis());
            return ok("");
        });
        s.route("zhubo/addDingYue.htm", r -> subscribe(r, true));
        s.route("zhubo/quxiaoDingYue.htm", r -> subscribe(r, false));
        s.route("zhubo/showuserlist.htm", this::audience);
        s.route("zhubo/getZanCount.htm", r -> {
            Room room = s.rooms.get(r.i("roomid"));
            return room == null ? err("房间不存在") : ok("", "zancount", room.zan);
        });
        s.route("liwu/getLiwuList.htm", r -> {
            List<Object> list = new ArrayList<>();
            for (Gift g : s.gifts.values()) {
                list.add(giftJson(g));
            }
            return ok("", "giftList", list);
        });
        s.route("config/getKuaiJieYu.htm", r -> {
            List<Object> list = new ArrayList<>();
            for (String p : PHRASES) {
                list.add(m("text", p));
            }
            return ok("", "kuaijieyulist", list);
        });
        s.route("config/getWelcomeImg.htm", r -> {
            List<Object> list = new ArrayList<>();
            for (String f : s.welcomeImages) {
                list.add(m("imgurl", s.url(f), "imgurl_md5", s.md5(f)));
            }
            return ok("", "welcomeList", list);
        });
        s.route("config/addInstallRecord.htm", r -> {
            if (r.s("uid").isEmpty()) {
                return err("设备标识为空");
            }
            installs.put(r.s("uid"), r.s("model") + " " + r.s("version") + " " + r.s("qudao"));
            return ok("已记录");
        });
        s.route("version/getVersionInfo.htm", this::version);
        s.route("game/addShareRecord.htm", r -> {
            User u = s.users.get(r.i("userid"));
            if (u == null) {
                return err("用户不存在");
            }
            u.shareDay = today();
            return ok("分享成功");
        });
        s.route("game/addLotteryUser.htm", this::bet);
        s.route("game/getCurrentDayCaiPiao.htm", r -> {
            User u = s.users.get(r.i("userid"));
            if (u == null) {
                return err("用户不存在", "firstshare", 0);
            }
            return ok("", "cphm", today().equals(u.betDay) ? String.valueOf(u.bet) : null,
                    "firstshare", today().equals(u.shareDay) ? 1 : 0);
        });
        s.route("cards/addBattle.htm", this::addBattle);
        s.route("cards/confirmBattle.htm", this::confirmBattle);
        s.route("cards/canleBattle.htm", this::cancelBattle);
        s.route("cards/checkBattler.htm", r -> {
            User u = s.auth(r, "userid");
            Match mt = u == null ? null : matches.get(u.id);
            return u == null ? state("denglumaerror", "登录已失效,请重新登录")
                    : mt != null && mt.battleNo == null ? state("error", "您已在对战匹配中") : state("success", "");
        });
        s.route("cards/battle.htm", this::battlePage);
        s.route("cards/cardIndex.htm", this::cardPage);
        s.route("alipay/chongzhiList.htm", this::rechargeList);
        s.route("alipay/alipayInfo.htm", this::order);
        s.route("alipay/index.htm", this::payPage);
        s.route("vote/voteIndex.htm", this::votePage);
    }

    /** Members still reporting; the stale ones are dropped. */
    private Map<String, Long> present(Room room) {
        long now = System.currentTimeMillis();
        room.members.values().removeIf(t -> now - t > STAY_MILLIS);
        return room.members;
    }

    private Map<String, Object> roomJson(Room r, User viewer) {
        boolean sub = viewer != null && s.subscribed(viewer.id).contains(r.id);
        return m("id", r.id, "userid", r.host, "name", r.name, "renshu", present(r).size(), "tuiliuma", r.stream,
                "imgsrc", s.url(r.img), "desc", r.desc, "videosrc", r.live ? "rtmp://127.0.0.1/live/" + r.stream : "",
                "states", r.live ? 0 : 1, "imgmd5", s.md5(r.img), "offlineimgsrc", s.url(r.offImg),
                "offlineimgmd5", s.md5(r.offImg), "enableGift", 0, "dingyue", sub ? 0 : 1, "zancount", r.zan);
    }

    /** typeid -1 asks for the default type (1); live rooms come first, then the fuller ones. */
    private Object roomList(Req r) {
        int type = r.i("typeid") == -1 ? 1 : r.i("typeid");
        List<Room> list = new ArrayList<>();
        for (Room room : s.rooms.values()) {
            if (room.type == type) {
                list.add(room);
            }
        }
        list.sort((a, b) -> a.live != b.live ? (a.live ? -1 : 1) : present(b).size() - present(a).size());
        List<Object> out = new ArrayList<>();
        for (Room room : list) {
            out.add(roomJson(room, null));
        }
        return ok("", "gonggao", s.gonggao, "roomList", out, "voteEnable", 0, "voteHuodongId", VOTE_ID, "roomType", type);
    }

    private Object subscriptionList(Req r) {
        User u = s.auth(r, "userid");
        if (u == null) {
            return expired();
        }
        List<Object> out = new ArrayList<>();
        for (int id : s.subscribed(u.id)) {
            out.add(roomJson(s.rooms.get(id), u));
        }
        return ok("", "roomList", out);
    }

    /** Guests (id 0) need no login code. Joining records the visitor under its onlineKey. */
    private Object room(Req r, boolean join) {
        User u = null;
        if (r.i("id") != 0 && (u = s.auth(r, "id")) == null) {
            return expired();
        }
        Room room = s.rooms.get(r.i("roomid"));
        if (room == null) {
            return err("房间不存在");
        }
        if (join) {
            present(room).put(r.i("id") + ":" + r.s("onlineKey"), System.currentTimeMillis());
        }
        return ok("", "room", roomJson(room, u));
    }

    private Object subscribe(Req r, boolean add) {
        User u = s.auth(r, "userid");
        if (u == null) {
            return expired();
        }
        int roomid = r.i("roomid");
        if (!s.rooms.containsKey(roomid)) {
            return err("房间不存在");
        }
        Set<Integer> set = s.subscribed(u.id);
        if (add) {
            return set.add(roomid) ? ok("订阅成功") : err("您已订阅过该频道");
        }
        return set.remove(roomid) ? ok("已取消订阅") : err("您未订阅该频道");
    }

    /** Signed-in members, biggest spenders in this room first. */
    private Object audience(Req r) {
        Room room = s.rooms.get(r.i("roomid"));
        if (room == null) {
            return err("房间不存在");
        }
        List<User> list = new ArrayList<>();
        for (String key : present(room).keySet()) {
            User u = s.users.get(Integer.parseInt(key.substring(0, key.indexOf(':'))));
            if (u != null && !list.contains(u)) {
                list.add(u);
            }
        }
        list.sort((a, b) -> room.spent.getOrDefault(b.id, 0) - room.spent.getOrDefault(a.id, 0));
        int total = Math.max(1, (list.size() + PAGE_SIZE - 1) / PAGE_SIZE), now = Math.max(1, r.i("nowPage"));
        List<Object> out = new ArrayList<>();
        for (int i = (now - 1) * PAGE_SIZE; i < Math.min(list.size(), now * PAGE_SIZE); i++) {
            User u = list.get(i);
            int tier = (AppServer.level(u) + 4) / 5;
            out.add(m("nickname", u.nickname, "levelLevel", AppServer.level(u), "levelColor", TIER_NAME[tier],
                    "levelBgColor", TIER_BG[tier], "roomxiaofei", room.spent.getOrDefault(u.id, 0),
                    "dengjipaiming", s.rank(u)));
        }
        return ok("", "leBoUserShowListInfo", out, "page", m("currentPage", now, "totalPage", total));
    }

    private Map<String, Object> giftJson(Gift g) {
        return m("id", g.id, "name", g.name, "imgsrc", s.url(g.img), "imgsrcMd5", s.md5(g.img), "price", g.price,
                "desc", g.desc, "playTime", g.playTime, "imgButton", s.url(g.button), "imgButtonMd5", s.md5(g.button),
                "shuliang", 1, "liaotianImg", s.url(g.chat), "liaotianImgMd5", s.md5(g.chat), "enable", 0,
                "show", g.show, "liaotianBgColor", "0", "joinAnimate", 5, "exitAnimate", 1, "stayLocation", 0,
                "joinAnimateTime", 500, "exitAnimateTime", 500, "sprite", g.sprite, "spriteWidth", g.spriteWidth,
                "spriteHeight", g.spriteHeight, "fps", g.fps, "frameCount", g.frameCount, "fullscreen", g.fullscreen,
                "giftSound", s.url(g.sound), "giftSoundMd5", s.md5(g.sound));
    }

    /** "success" only when a newer version than the caller's exists: the newest one. */
    private Object version(Req r) {
        Version best = null;
        for (Version v : s.versions) {
            if (v.code > r.i("versionCode") && (best == null || v.code > best.code)) {
                best = v;
            }
        }
        if (best == null) {
            return err("已是最新版本");
        }
        return ok("发现新版本", "version", m("versionCode", best.code, "versionName", best.name, "desc", best.desc,
                "enable", best.enable, "url", s.url(best.file)));
    }

    /** One bet a day, on 0-9, after sharing that day. */
    private Object bet(Req r) {
        User u = s.users.get(r.i("userid"));
        String n = r.s("cphm");
        if (u == null) {
            return err("用户不存在");
        }
        if (!n.matches("[0-9]")) {
            return err("请选择0-9中的一个号码");
        }
        if (!today().equals(u.shareDay)) {
            return err("请先分享,获取抽奖资格!");
        }
        if (today().equals(u.betDay)) {
            return err("今天已经投注过了,已投注:" + u.bet + "号");
        }
        u.betDay = today();
        u.bet = Integer.parseInt(n);
        return ok("投注成功:" + n + "号,请等待开奖");
    }

    /** The cards/ paths answer under "state", not "states". */
    private static Map<String, Object> state(String state, String tips, Object... kv) {
        Map<String, Object> map = m("state", state, "tips", tips);
        map.putAll(m(kv));
        return map;
    }

    /**
     * Polled every 2 s. A waiting player is paired with another one polling the same type; both get
     * an offer ("success", empty battleNo), and once both confirm each gets the battle number.
     */
    private Object addBattle(Req r) {
        User u = s.auth(r, "userid");
        int type = r.i("type");
        if (u == null) {
            return state("denglumaerror", "登录已失效,请重新登录");
        }
        if (type != 1 && type != 2) {
            return state("error", "对战类型错误");
        }
        long now = System.currentTimeMillis();
        lastPoll.put(u.id, now);
        if (enemyExit.remove(u.id)) {
            return state("enemyexit", "对手已退出,继续为您匹配");
        }
        Match mt = matches.get(u.id);
        if (mt != null) {
            if (mt.battleNo != null) {
                matches.remove(u.id);
                return state("success", "对战开始", "battleNo", mt.battleNo);
            }
            return state("success", offer(mt, u.id), "battleNo", "");
        }
        for (Deque<Integer> q : queues.values()) {
            q.remove(u.id);
        }
        Deque<Integer> q = queues.computeIfAbsent(type, k -> new ArrayDeque<>());
        for (Iterator<Integer> it = q.iterator(); it.hasNext(); ) {
            int other = it.next();
            it.remove();
            if (now - lastPoll.getOrDefault(other, 0L) <= 10_000) { // players who stopped polling are dropped
                mt = new Match(type, other, u.id);
                matches.put(other, mt);
                matches.put(u.id, mt);
                return state("success", offer(mt, u.id), "battleNo", "");
            }
        }
        q.add(u.id);
        return state("waiting", "正在为您匹配对手...");
    }

    private String offer(Match mt, int id) {
        return "已为您匹配到对手 " + s.users.get(mt.other(id)).nickname + ",是否开始对战?";
    }

    private Object confirmBattle(Req r) {
        User u = s.auth(r, "userid");
        if (u == null) {
            return state("denglumaerror", "登录已失效,请重新登录");
        }
        Match mt = matches.get(u.id);
        if (mt == null || mt.battleNo != null) {
            return state("error", "没有待确认的对战");
        }
        if (u.id == mt.a) {
            mt.okA = true;
        } else {
            mt.okB = true;
        }
        if (mt.okA && mt.okB) {
            mt.battleNo = "B" + today().replace("-", "") + (battles.size() + 1);
            battles.add(mt);
        }
        return state("success", mt.battleNo == null ? "等待对手确认" : "对战开始", "battleNo", mt.battleNo == null ? "" : mt.battleNo);
    }

    private Object cancelBattle(Req r) {
        User u = s.auth(r, "userid");
        if (u == null) {
            return state("denglumaerror", "登录已失效,请重新登录");
        }
        for (Deque<Integer> q : queues.values()) {
            q.remove(u.id);
        }
        Match mt = matches.get(u.id);
        if (mt != null && mt.battleNo == null) {
            matches.remove(u.id);
            matches.remove(mt.other(u.id));
            enemyExit.add(mt.other(u.id));
        }
        return state("success", "已取消对战");
    }

    private Match battle(String no) {
        for (Match b : battles) {
            if (b.battleNo.equals(no)) {
                return b;
            }
        }
        return null;
    }

    private Object battlePage(Req r) {
        User u = s.auth(r, "userid");
        Match b = battle(r.s("battleno"));
        if (u == null) {
            return page("对战", "<p>登录已失效,请重新登录</p>");
        }
        if (b == null || (b.a != u.id && b.b != u.id)) {
            return page("对战", "<p>对战不存在</p>");
        }
        Room room = s.rooms.get(r.i("roomid"));
        return page("对战 " + b.battleNo, "<p id=\"players\">" + esc(s.users.get(b.a).nickname) + " VS "
                + esc(s.users.get(b.b).nickname) + "</p><p>类型:" + (b.type == 1 ? "百人场" : "一对一")
                + (room == null ? "" : "</p><p>房间:" + esc(room.name)) + "</p>");
    }

    private Object cardPage(Req r) {
        User u = s.auth(r, "userid");
        if (u == null) {
            return page("图鉴", "<p>登录已失效,请重新登录</p>");
        }
        StringBuilder sb = new StringBuilder("<p>" + esc(u.nickname) + " 的对战记录</p><ul>");
        int n = 0;
        for (Match b : battles) {
            if (b.a == u.id || b.b == u.id) {
                sb.append("<li>").append(b.battleNo).append(" 对手:").append(esc(s.users.get(b.other(u.id)).nickname)).append("</li>");
                n++;
            }
        }
        return page("图鉴", sb.append("</ul><p>共").append(n).append("场</p>").toString());
    }

    private Object rechargeList(Req r) {
        User u = s.auth(r, "id");
        if (u == null) {
            return expired();
        }
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < RECHARGES.length; i++) {
            list.add(m("id", RECHARGES[i][0], "desc", RECHARGE_DESC[i], "lebi", RECHARGES[i][1], "price", RECHARGES[i][2]));
        }
        return ok("", "title", "乐币充值", "text", "您当前有" + u.lebi + "乐币,1元=100乐币", "chongzhilist", list);
    }

    private int[] recharge(int id) {
        for (int[] c : RECHARGES) {
            if (c[0] == id) {
                return c;
            }
        }
        return null;
    }

    private Order newOrder(User u, int recharge, int payType) {
        Order o = new Order();
        o.no = "R" + System.currentTimeMillis() + (orders.size() + 1);
        o.userid = u.id;
        o.recharge = recharge;
        o.payType = payType;
        orders.add(o);
        return o;
    }

    /** Creates an unpaid order; payType 1 Alipay, 2 WeChat. */
    private Object order(Req r) {
        User u = s.auth(r, "id");
        if (u == null) {
            return expired();
        }
        int[] c = recharge(r.i("chongzhibianhao"));
        int payType = r.i("payType");
        if (c == null) {
            return err("充值项不存在");
        }
        if (payType != 1 && payType != 2) {
            return err("不支持的支付方式");
        }
        Order o = newOrder(u, c[0], payType);
        String info = "out_trade_no=\"" + o.no + "\"&subject=\"" + c[1] + "乐币\"&body=\"" + u.nickname + "充值"
                + c[1] + "乐币\"&total_fee=\"" + c[2] + ".00\"&payment_type=\"1\"&_input_charset=\"utf-8\"";
        return ok("订单已创建", "info", info, "payType", payType);
    }

    /** The H5 pay page: the user's latest open order for this option, else a new one. */
    private Object payPage(Req r) {
        User u = s.auth(r, "id");
        int[] c = recharge(r.i("chongzhibianhao"));
        if (u == null) {
            return page("支付", "<p>登录已失效,请重新登录</p>");
        }
        if (c == null) {
            return page("支付", "<p>充值项不存在</p>");
        }
        Order o = null;
        for (Order x : orders) {
            if (x.userid == u.id && x.recharge == c[0] && !x.paid) {
                o = x;
            }
        }
        o = o != null ? o : newOrder(u, c[0], 1);
        return page("支付宝支付", "<p>订单号:" + o.no + "</p><p>充值:" + c[1] + "乐币</p><p>金额:" + c[2]
                + "元</p><p id=\"state\">" + (o.paid ? "已支付" : "待支付,支付结果以支付宝通知为准") + "</p>");
    }

    /** Lists the rooms by votes; roomid casts the user's one vote of the day. */
    private Object votePage(Req r) {
        User u = s.auth(r, "userid");
        String msg = "";
        if (r.i("huodongid") != VOTE_ID) {
            return page("投票", "<p>活动不存在</p>");
        }
        if (r.p.containsKey("roomid")) {
            if (u == null) {
                msg = "请先登录再投票";
            } else if (today().equals(voteDay.get(u.id))) {
                msg = "今天已经投过票了";
            } else if (!s.rooms.containsKey(r.i("roomid"))) {
                msg = "房间不存在";
            } else {
                voteDay.put(u.id, today());
                votes.merge(r.i("roomid"), 1, Integer::sum);
                msg = "投票成功";
                s.chat.toRoom(r.i("roomid"), "VOTE 0|" + u.nickname + "为主播"
                        + s.users.get(s.rooms.get(r.i("roomid")).host).nickname + "投了一票");
            }
        }
        List<Room> list = new ArrayList<>(s.rooms.values());
        list.sort((a, b) -> votes.getOrDefault(b.id, 0) - votes.getOrDefault(a.id, 0));
        StringBuilder sb = new StringBuilder("<p id=\"msg\">" + esc(msg) + "</p><ol>");
        for (Room room : list) {
            sb.append("<li>").append(esc(room.name)).append(" ").append(votes.getOrDefault(room.id, 0))
                    .append("票 <a href=\"voteIndex.htm?userid=").append(r.i("userid")).append("&dengluma=")
                    .append(esc(r.s("dengluma"))).append("&huodongid=").append(VOTE_ID).append("&roomid=")
                    .append(room.id).append("\">投票</a></li>");
        }
        return page("人气主播评选", sb.append("</ol>").toString());
    }
}
