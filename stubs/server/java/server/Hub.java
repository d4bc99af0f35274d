package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.codec.LineBasedFrameDecoder;
import io.netty.handler.codec.string.StringDecoder;
import io.netty.handler.codec.string.StringEncoder;
import io.netty.util.AttributeKey;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in server: the chat socket (netty). Framing: one JSON object per line, UTF-8 text, "\n"
 * after each (the app's NettyClient uses the same). Every packet has an int type "t":
 * - t=0 auth {userId, clientType, code}: a doctor (clientType 2) must send the verifyCode that the
 *   HTTP login issued, anyone else (a patient, the assistant) the verifyCode of its patients row;
 *   answered {t:0, code:0} or {t:0, code:-1}.
 * - t=18 heartbeat: answered {t:18}.
 * - any other t from an authenticated client: the handler an Api registered for that t
 *   (Router.onPacket), else relay().
 */
public class Hub {

    /** Packet types the app keeps in t_hm_call_msg (InquiryDao.handleMsg); relay() stores them. */
    static final List<Integer> CALL_MSG_TYPES = Arrays.asList(10, 11, 13, 15, 30, 31);

    private static final AttributeKey<String> USER = AttributeKey.valueOf("standin.user");
    private static final AttributeKey<Boolean> DOCTOR = AttributeKey.valueOf("standin.doctor");

    private final Store store;
    private final Router router;
    private final Map<String, List<Channel>> online = new HashMap<String, List<Channel>>();
    private EventLoopGroup boss;
    private EventLoopGroup workers;
    private Channel serverChannel;

    Hub(Store store, Router router) {
        this.store = store;
        this.router = router;
    }

    int start(int port) throws InterruptedException {
        boss = new NioEventLoopGroup(1);
        workers = new NioEventLoopGroup(2);
        ServerBootstrap b = new ServerBootstrap()
                .group(boss, workers)
                .channel(NioServerSocketChannel.class)
                .childHandler(new ChannelInitializer<SocketChannel>() {
                    @Override
                    protected void initChannel(SocketChannel ch) {
                        ch.pipeline().addLast(new LineBasedFrameDecoder(1024 * 1024));
                        ch.pipeline().addLast(new StringDecoder(StandardCharsets.UTF_8));
                        ch.pipeline().addLast(new StringEncoder(StandardCharsets.UTF_8));
                        ch.pipeline().addLast(new LineHandler());
                    }
                });
        serverChannel = b.bind(new InetSocketAddress("127.0.0.1", port)).sync().channel();
        return ((InetSocketAddress) serverChannel.localAddress()).getPort();
    }

    void stop() {
        if (serverChannel != null) {
            serverChannel.close().syncUninterruptibly();
        }
        if (boss != null) {
            boss.shutdownGracefully().syncUninterruptibly();
            workers.shutdownGracefully().syncUninterruptibly();
        }
    }

    /** True when the user has an authenticated connection. */
    public synchronized boolean isOnline(String userId) {
        List<Channel> list = online.get(userId);
        return list != null && !list.isEmpty();
    }

    /** Writes the packet (one line) to every connection of the user; false when none. */
    public boolean send(String userId, JSONObject packet) {
        List<Channel> list;
        synchronized (this) {
            List<Channel> l = online.get(userId);
            list = l == null ? new ArrayList<Channel>() : new ArrayList<Channel>(l);
        }
        String line = JSON.toJSONString(packet) + "\n";
        for (Channel ch : list) {
            ch.writeAndFlush(line);
        }
        return !list.isEmpty();
    }

    /** Sends a stamped message to its receiver and its sender (the app stores its own messages
     * when they come back). */
    public void deliver(JSONObject msg) {
        String to = msg.getString("receiveUserId");
        String from = msg.getString("sendUserId");
        if (to != null) {
            send(to, msg);
        }
        if (from != null && !from.equals(to)) {
            send(from, msg);
        }
        System.out.println("[socket] t=" + msg.get("t") + " " + from + " -> " + to
                + (to != null && isOnline(to) ? "" : " (offline, kept)"));
    }

    /**
     * Default handling of a packet: sets createTime (server time) and status 1 when absent;
     * packets of the call types with a callId other than 0 are stored in table callMsgs (listed
     * by getCallMsgInfoList.do) and get that row's id (t=11 msgType 23 instead marks the call
     * message whose id is msgContent as status 2); then the packet goes to receiver and sender.
     * Must be called while holding the store lock (packet handlers are).
     */
    public JSONObject relay(JSONObject p) {
        p.put("createTime", store.now());
        if (!p.containsKey("status")) {
            p.put("status", 1);
        }
        int t = p.getIntValue("t");
        String callId = p.getString("callId");
        if (CALL_MSG_TYPES.contains(t) && callId != null && callId.length() > 0 && !"0".equals(callId)) {
            if (t == 11 && p.getIntValue("msgType") == 23) {
                JSONObject target = store.find("callMsgs", p.getString("msgContent"));
                if (target != null) {
                    target.put("status", 2);
                }
                p.put("id", p.getLongValue("msgContent"));
            } else {
                JSONObject row = new JSONObject(true);
                row.put("t", t);
                row.put("callId", callId);
                row.put("userId", p.getString("userId") == null ? "" : p.getString("userId"));
                row.put("sendUserId", p.getString("sendUserId"));
                row.put("receiveUserId", p.getString("receiveUserId"));
                row.put("msgType", p.getIntValue("msgType"));
                row.put("msgContent", p.getString("msgContent") == null ? "" : p.getString("msgContent"));
                row.put("createTime", p.getLongValue("createTime"));
                row.put("status", p.getIntValue("status"));
                store.insert("callMsgs", row);
                p.put("id", row.getLongValue("id"));
            }
        }
        deliver(p);
        return p;
    }

    private synchronized void bind(Channel ch, String userId) {
        List<Channel> list = online.get(userId);
        if (list == null) {
            list = new ArrayList<Channel>();
            online.put(userId, list);
        }
        if (!list.contains(ch)) {
            list.add(ch);
        }
    }

    private synchronized void unbind(Channel ch) {
        String userId = ch.attr(USER).get();
        if (userId != null && online.containsKey(userId)) {
            online.get(userId).remove(ch);
        }
    }

    private boolean auth(String userId, int clientType, String code) {
        if (userId == null || code == null || code.length() == 0) {
            return false;
        }
        JSONObject row = store.find(clientType == 2 ? "doctors" : "patients", userId);
        return row != null && code.equals(row.getString("verifyCode"));
    }

    private class LineHandler extends SimpleChannelInboundHandler<String> {

        @Override
        protected void channelRead0(ChannelHandlerContext ctx, String line) {
            if (line.trim().length() == 0) {
                return;
            }
            Channel ch = ctx.channel();
            JSONObject p;
            try {
                p = JSON.parseObject(line);
            } catch (RuntimeException e) {
                System.out.println("[socket] not JSON: " + line);
                return;
            }
            int t = p.getIntValue("t");
            JSONObject answer = new JSONObject(true);
            synchronized (store) {
                if (t == 0) {
                    String userId = p.getString("userId");
                    boolean ok = auth(userId, p.getIntValue("clientType"), p.getString("code"));
                    if (ok) {
                        unbind(ch);
                        ch.attr(USER).set(userId);
                        ch.attr(DOCTOR).set(p.getIntValue("clientType") == 2);
                        bind(ch, userId);
                    }
                    System.out.println("[socket] auth " + userId + (ok ? " ok" : " refused"));
                    answer.put("t", 0);
                    answer.put("code", ok ? 0 : -1);
                    ch.writeAndFlush(JSON.toJSONString(answer) + "\n");
                    return;
                }
                String userId = ch.attr(USER).get();
                if (userId == null) {
                    answer.put("t", 0);
                    answer.put("code", -1);
                    ch.writeAndFlush(JSON.toJSONString(answer) + "\n");
                    return;
                }
                if (t == 18) {
                    answer.put("t", 18);
                    ch.writeAndFlush(JSON.toJSONString(answer) + "\n");
                    return;
                }
                p.put("sendUserId", userId);
                p.remove("code");
                PacketHandler handler = router.packet(t);
                try {
                    if (handler != null) {
                        handler.handle(new Packet(p, userId, Boolean.TRUE.equals(ch.attr(DOCTOR).get()), Hub.this, store));
                    } else {
                        relay(p);
                    }
                } catch (ApiError e) {
                    System.out.println("[socket] t=" + t + " refused: " + e.getMessage());
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void channelInactive(ChannelHandlerContext ctx) {
            unbind(ctx.channel());
        }

        @Override
        public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
            ctx.close();
        }
    }
}
