/*
 * Sends text commands as UDP datagrams to port 7913 at serverAddress on pooled threads, and reads
 * replies in a background listener thread that receives on the same socket. That socket is created
 * on first need, under the object's lock, by getDatagramSocket, the listener or a send task,
 * whichever runs first. The shared isTimeOut flag links the two sides: a send sets it and resends
 * every half second, and any received packet clears it. A send that sees no packet for about
 * fifteen seconds reports a time-out by broadcast and callback. disconnect stops listening and
 * sending.
 */
package com.zalrerix.net_config.config;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.google.gson.Gson;
import com.zalrerix.util.LogUtils;
import com.zalrerix.util.WriteLogUtil;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SocketUdpClient {
    /**
     * Checked before each receive; set by disconnect, whose socket close also wakes a receive that
     * is blocked.
     */
    public boolean isStop = false;
    /**
     * Where send puts each command; by default the limited broadcast address, so every host on
     * the local network gets the packet on port 7913. Runs and tests set 127.0.0.1.
     */
    public static String serverAddress = "255.255.255.255";
    /**
     * Cleared by the listener on any packet, even one that fails to parse, so a single reply ends
     * the wait of every pending send.
     */
    private boolean isTimeOut = false;
    private Context mContext;
    private DatagramSocket mDatagramSocket;
    private int mServer_port = 7913;
    private ExecutorService mExecutorService;
    private ResponseCallBack mResponseCallBack;
    private Gson mGson;
    /**
     * Held by the listener only around each blocking receive.
     */
    private WifiManager.MulticastLock lock;

    public SocketUdpClient(Context context) {
        mContext = context;
        WifiManager manager = (WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        lock = manager.createMulticastLock("UDPwifi");
        mGson = new Gson();
    }


    /**
     * Uses the same lock as the listener and the send tasks, so only one socket is made; it binds
     * to a free local port, and null is returned if creation fails.
     */
    public synchronized DatagramSocket getDatagramSocket() {
        if (mDatagramSocket == null) {
            try {
                mDatagramSocket = new DatagramSocket();
            } catch (SocketException e) {
                e.printStackTrace();
            }
        }
        return mDatagramSocket;
    }

    /**
     * The callback is also kept for time-out reports from send; each call starts another listener
     * thread.
     */
    public void startListen(final ResponseCallBack callBack) {
        mResponseCallBack = callBack;
        new Thread(new Runnable() {
            @Override
            public void run() {


                while (!isStop) {
                    try {
                        synchronized (SocketUdpClient.this) {
                            if (mDatagramSocket == null) {
                                mDatagramSocket = new DatagramSocket();
                            }
                        }
                    } catch (SocketException e) {
                        e.printStackTrace();
                    }
                    // A fresh 2000-byte buffer on each pass; longer datagrams are cut to this
                    // size.
                    byte data[] = new byte[2000];
                    DatagramPacket packet = new DatagramPacket(data, data.length);
                    // Exceptions from receive are caught inside, so the release below still runs
                    // after each acquire.
                    lock.acquire();
                    try {
                        mDatagramSocket.receive(packet);
                        isTimeOut = false;
                        parsePackage(packet, callBack);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    lock.release();
                }
            }
        }).start();
    }

    /**
     * Decodes the whole buffer, trailing zero bytes included, and parses the text from the first
     * '{' through the first '}'. For example, ok {"a":1} gives first 3, last 9 and the substring
     * {"a":1}.
     */
    private void parsePackage(DatagramPacket packet, ResponseCallBack callBack) {
        try {
            String result = new String(packet.getData());
            Log.e("UDP Demo", "result==" + result);
            WriteLogUtil.getInstance().writeLog("Socket.Response：" + result, WriteLogUtil.SEND_TYPE);
            // Text without both braces in that order is dropped without a callback.
            int last = result.indexOf("}");
            if (last >= 0) {
                int first = result.indexOf("{");
                if (first >= 0 && first < last) {
                    SocketUdpResponse socketUdpResponse = mGson.fromJson(result.substring(first, last + 1), SocketUdpResponse.class);
                    socketUdpResponse.setTimeOut(false);
                    if (callBack != null) {
                        callBack.onUdpResponse(socketUdpResponse);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The explicit component delivers the intent only to ResultBroadcastReceiver, which reads the
     * same "data" key.
     */
    private void sendResultBroadcast(SocketUdpResponse socketUdpResponse) {
        Intent intent = new Intent("com.ld_aws.config");
        intent.setComponent(new ComponentName(mContext, ResultBroadcastReceiver.class));
        intent.putExtra("data", socketUdpResponse);
        mContext.sendBroadcast(intent);
    }

    /**
     * Reports time-outs by default.
     */
    public void send(final String message) {
        send(message, true);
    }

    /**
     * The pool is made on the first send; once disconnect has shut it down, send does nothing.
     */
    public void send(final String message, final boolean isCheckTimeOut) {
        if (this.mExecutorService == null) {
            mExecutorService = Executors.newCachedThreadPool();
        } else if (mExecutorService.isShutdown()) {
            // After disconnect no new sends are accepted.
            return;
        }
        mExecutorService.execute(new Runnable() {
            public void run() {
                LogUtils.e("UDP Demo", "UDP发送数据:" + message);
                try {
                    synchronized (SocketUdpClient.this) {
                        if (mDatagramSocket == null) {
                            mDatagramSocket = new DatagramSocket();
                        }
                    }
                } catch (SocketException e) {
                    e.printStackTrace();
                }
                InetAddress serverInetAddress = null;
                try {
                    serverInetAddress = InetAddress.getByName(serverAddress);
                    Log.e("UDP Demo", "local==" + serverInetAddress);
                } catch (UnknownHostException e1) {
                    e1.printStackTrace();
                }
                // Encoded with the platform default charset.
                byte[] messageByte = message.getBytes();
                WriteLogUtil.getInstance().writeLog("Socket.Send：" + message, WriteLogUtil.SEND_TYPE);
                DatagramPacket p = new DatagramPacket(messageByte, messageByte.length, serverInetAddress, mServer_port);
                try {
                    // Set before the first send, so that a quick reply cannot come first, and
                    // cleared by the listener when any reply arrives.
                    isTimeOut = true;
                    if (mDatagramSocket != null) {
                        mDatagramSocket.send(p);
                        WriteLogUtil.getInstance().writeLog("DatagramSocket.Send：" + p, WriteLogUtil.SEND_TYPE);
                    }
                    // Thirty passes of 500 ms: with no reply there are up to thirty resends after
                    // the first send, about fifteen seconds in all. A reply is noticed only at the
                    // next check after the current sleep.
                    int i = 30;
                    while (isTimeOut) {
                        Thread.sleep(500);
                        i--;
                        if (isTimeOut && mDatagramSocket != null)
                            mDatagramSocket.send(p);
                        if (i <= 0) {
                            break;
                        }
                    }
                    // Still set means no packet arrived in the window; the reply object carries
                    // only the flag, and the callback runs on this pool thread.
                    if (isTimeOut) {
                        // Callers passing false get no time-out broadcast and no time-out reply.
                        if (isCheckTimeOut) {
                            SocketUdpResponse socketUdpResponse = new SocketUdpResponse();
                            socketUdpResponse.setTimeOut(true);
                            sendResultBroadcast(socketUdpResponse);
                            if (mResponseCallBack != null) {
                                mResponseCallBack.onUdpResponse(socketUdpResponse);
                            }
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * isStop is never cleared, so a listener started later ends at once. Clearing isTimeOut ends
     * any pending retry loop within half a second, with no time-out report.
     */
    public void disconnect() {
        isStop = true;
        isTimeOut = false;
        if (mDatagramSocket != null) {
            mDatagramSocket.close();
        }
        // Lets the next getDatagramSocket create a fresh socket.
        mDatagramSocket = null;

        // Running tasks may finish, but later sends return early.
        if (mExecutorService != null && !mExecutorService.isShutdown()) {
            mExecutorService.shutdown();
        }
    }
}
