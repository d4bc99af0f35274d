/*
 * Keeps one TCP connection per process to a host and port stored in UserData, exchanging
 * newline-terminated UTF-8 text. connect builds a new single-thread event loop and pipeline on
 * each attempt and blocks until the attempt finishes. The inner handler then sets isConnect and
 * reports status to the listener. A failed attempt and an unexpected close both go through
 * reconnect, which sleeps on a new thread and calls connect again until reconnectNum runs out or
 * disconnect sets closedByUser. The volatile flags are shared by the caller's thread, the event
 * loop thread and the reconnect threads.
 */
package com.norrofen.dachuan.utils.netty;

import android.content.Context;

import com.norrofen.dachuan.configure.UserData;
import com.norrofen.library.util.XString;
import com.norrofen.library.util.log.XLogger;

import java.nio.charset.StandardCharsets;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.codec.LineBasedFrameDecoder;
import io.netty.handler.codec.string.StringDecoder;
import io.netty.handler.codec.string.StringEncoder;

/**
 * 长连接客户端(单例)
 * 服务器地址取自 initHost.do 返回并由 UserData.saveConnectionInfo 保存的 ip/端口。
 * 报文: 每条一个 JSON 文本, UTF-8, 以换行结束(发送时追加换行, 接收按行拆包)。
 * 连接状态经 NettyListener.onServiceStatusConnectChanged 通知: 1 已连接, 0 断开/失败。
 */
public class NettyClient {

    private static final String TAG = "NettyClient";

    private static NettyClient nettyClient;

    private Context context;

    private EventLoopGroup group;

    private NettyListener listener;

    /**
     * It is set after a successful connect and again in channelActive. sendMsgToServer reads it
     * once into a local, so a disconnect that sets it to null between the check and the write
     * cannot cause a null dereference.
     */
    private volatile Channel channel;

    private volatile boolean isConnect = false;

    private volatile boolean isConnecting = false;

    /** 主动断开后不再自动重连 */
    private volatile boolean closedByUser = false;

    /** 连接失败或断开后的自动重连次数 */
    private volatile int reconnectNum = Integer.MAX_VALUE;

    /**
     * Milliseconds slept before each reconnect attempt.
     */
    private long reconnectIntervalTime = 5000;

    private NettyClient(Context context) {
        // The application context is kept when there is one, so the singleton does not hold an
        // Activity alive.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * Only the first caller's context is kept; contexts passed later are ignored.
     */
    public static synchronized NettyClient getInstance(Context context) {
        if (nettyClient == null) {
            nettyClient = new NettyClient(context);
        }
        return nettyClient;
    }

    /**
     * 连接服务器(阻塞, 在子线程调用)
     */
    public void connect() {
        // The check-and-set runs under the lock so that two threads calling at once cannot both
        // start a connection. The blocking connect runs outside the lock. Calling connect clears
        // closedByUser, which turns automatic reconnection back on after a disconnect.
        synchronized (this) {
            if (isConnect || isConnecting) {
                return;
            }
            isConnecting = true;
            closedByUser = false;
        }
        String[] info = UserData.getInstance(context).getConnnectionInfo();
        // info[0] is the host and info[1] the port as text. If either is missing, the attempt ends
        // with no listener callback and no retry.
        if (XString.isEmpty(info[0]) || XString.isEmpty(info[1])) {
            // 尚未从 initHost.do 取得长连接地址
            XLogger.e(TAG, "no long-connection host saved");
            isConnecting = false;
            return;
        }
        group = new NioEventLoopGroup(1);
        Bootstrap bootstrap = new Bootstrap()
                .group(group)
                .channel(NioSocketChannel.class)
                .option(ChannelOption.SO_KEEPALIVE, true)
                .option(ChannelOption.TCP_NODELAY, true)
                .option(ChannelOption.CONNECT_TIMEOUT_MILLIS, 10000)
                .handler(new ChannelInitializer<SocketChannel>() {
                    @Override
                    protected void initChannel(SocketChannel ch) {
                        // Incoming bytes are split on line endings, and any line longer than 1 MiB
                        // raises an exception; exceptionCaught then closes the channel. The string
                        // codecs turn frames into UTF-8 text and back.
                        ch.pipeline().addLast(new LineBasedFrameDecoder(1024 * 1024));
                        ch.pipeline().addLast(new StringDecoder(StandardCharsets.UTF_8));
                        ch.pipeline().addLast(new StringEncoder(StandardCharsets.UTF_8));
                        ch.pipeline().addLast(new NettyClientHandler());
                    }
                });
        try {
            // The attempt times out after 10 s. A non-numeric port makes parseInt throw, which the
            // catch treats like any other connect failure.
            ChannelFuture future = bootstrap.connect(info[0], Integer.parseInt(info[1])).sync();
            channel = future.channel();
        } catch (Exception e) {
            XLogger.e(TAG, "connect failed: " + e.getMessage());
            isConnect = false;
            group.shutdownGracefully();
            if (listener != null) {
                listener.onServiceStatusConnectChanged(NettyListener.STATUS_CONNECT_ERROR);
            }
            reconnect();
        } finally {
            // isConnecting is cleared in every case. This runs after reconnect has started its
            // thread, and the delayed connect call needs the flag cleared so it is not rejected.
            isConnecting = false;
        }
    }

    /**
     * 按剩余次数延时重连
     */
    private void reconnect() {
        if (closedByUser || reconnectNum <= 0 || isConnect) {
            return;
        }
        reconnectNum--;
        // Each attempt runs on its own thread because connect blocks. An interrupt during the
        // sleep drops this attempt and schedules no other.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(reconnectIntervalTime);
                } catch (InterruptedException e) {
                    return;
                }
                // closedByUser is checked again after the sleep, so a disconnect during the wait
                // cancels the attempt.
                if (!closedByUser) {
                    connect();
                }
            }
        }).start();
    }

    /**
     * 主动断开连接
     */
    public void disconnect() {
        // closedByUser is set first so that channelInactive, which fires on the close below,
        // neither shuts the group down again nor schedules a reconnect.
        closedByUser = true;
        isConnect = false;
        if (channel != null) {
            channel.close();
            channel = null;
        }
        if (group != null) {
            group.shutdownGracefully();
        }
    }

    /**
     * 发送一条消息(自动追加换行), 未连接时返回 false 且不回调
     */
    public boolean sendMsgToServer(String data, ChannelFutureListener listener) {
        Channel current = channel;
        // Sending is refused unless a channel exists and channelActive has run. The appended
        // newline matches the line-based framing this client reads with.
        boolean flag = current != null && isConnect;
        if (flag) {
            // The caller's listener is attached to this write's future, so it learns whether this
            // particular write succeeded.
            current.writeAndFlush(data + "\n").addListener(listener);
        }
        return flag;
    }

    public boolean getConnectStatus() {
        return isConnect;
    }

    public void setReconnectNum(int reconnectNum) {
        this.reconnectNum = reconnectNum;
    }

    public void setListener(NettyListener listener) {
        this.listener = listener;
    }

    private class NettyClientHandler extends SimpleChannelInboundHandler<String> {

        @Override
        public void channelActive(ChannelHandlerContext ctx) {
            // channel is also set here, so it is available as soon as the connection becomes
            // active.
            channel = ctx.channel();
            isConnect = true;
            if (listener != null) {
                listener.onServiceStatusConnectChanged(NettyListener.STATUS_CONNECT_SUCCESS);
            }
        }

        @Override
        public void channelInactive(ChannelHandlerContext ctx) {
            isConnect = false;
            if (listener != null) {
                listener.onServiceStatusConnectChanged(NettyListener.STATUS_CONNECT_CLOSED);
            }
            // On an unexpected close this connection's event loop is shut down before reconnect
            // creates a new one. After disconnect it has already been shut down there.
            if (group != null && !closedByUser) {
                group.shutdownGracefully();
            }
            reconnect();
        }

        @Override
        protected void channelRead0(ChannelHandlerContext ctx, String msg) {
            // Blank lines are dropped. Every other line is passed to the listener on the event
            // loop thread.
            if (listener != null && msg.trim().length() > 0) {
                listener.onMessageResponse(msg);
            }
        }

        @Override
        public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
            XLogger.e(TAG, "exception: " + cause.getMessage());
            // Closing the channel leads to channelInactive, which reports the closed status and
            // starts a reconnect.
            ctx.close();
        }
    }
}
