/*
 * Keeps a binary socket session to a quote server alive from an Android foreground service. A
 * login thread (reconnectRunnable, or ReloginTask after a failure) authenticates either through
 * the separate login socket in loginWithAccount or through the auth manager's tokens. It then
 * opens stockEndpoint, starts a reader thread and sends a login packet. The reader feeds
 * parseBuffer, which cuts ESC-framed packets and dispatches them through CallbackRegistry to the
 * nested parsers registered in the static initializer, and those parsers set the shared static
 * flags loggedIn, authenticated, heartbeatAck and connectWanted. A Timer-driven KeepAliveTask
 * sends heartbeats, and handleDisconnect with nextRetryDelay drives backoff reconnects. All state
 * is static, so calls from any thread act on the same session.
 */
package com.quadetec.android.quadetec.data.client;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import android.util.Base64;
import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.NotificationHelper;
import com.quadetec.android.quadetec.data.commodity.MarketInfo;
import com.quadetec.android.quadetec.data.download.BookDownloader;
import com.quadetec.android.quadetec.data.http.HttpRequest;
import com.quadetec.android.quadetec.data.util.CredentialStore;
import com.quadetec.android.quadetec.data.util.CryptoUtil;
import com.quadetec.android.quadetec.data.util.PreferenceStore;
import com.quadetec.android.quadetec.data.util.ProductConfig;
import com.quadetec.android.quadetec.data.util.SystemUtils;
import com.quadetec.android.quadetec.ui.setting.Q98_PreferencesSetting;
import com.quadetec.android.quadetec.ui.setting.SettingConnection;
import com.quadetec.android.quadetec.ui.util.ToastHelper;
import com.quadetec.android.q98.AppResources;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class Client extends Service {

    /**
     * Status text for the contract deadline: ServerLoginParser fills it with the server's deadline
     * string, LoginResponseParser with a localized title plus deadlineDate, and a failed server
     * login clears it.
     */
    private static String deadlineText = "";
    /**
     * Deadline as year-month-day with hyphens, built by loginWithAccount from an eight-character
     * server field (ABCDEFGH becomes ABCD-EF-GH); any other length leaves it empty, which
     * LoginResponseParser checks before showing the expiry notice.
     */
    private static String deadlineDate = "";
    public static String lastAccount = "";
    public static String lastPassword = "";
    public static byte[] pendingPacket = null;
    /**
     * Owned by the running service: onStart replaces it and stopSelfIfRunning cancels and clears
     * it, so at most one tick schedule is live per service start.
     */
    private static Timer keepAliveTimer = null;
    /**
     * Set by both login reply parsers on success and cleared by resetSession and stopRelogin
     * together with loggedIn.
     */
    public static boolean authenticated = false;
    /**
     * Written as a 16-bit field into both the login-server request and LoginQuery;
     * loginWithAccount forces it back to 2 before each attempt.
     */
    public static int loginType = 2;
    /**
     * These four values are copied out of the login server's success reply in loginWithAccount and
     * read back by LoginQuery, so LoginQuery only carries valid credentials after loginWithAccount
     * has returned true in the same login run.
     */
    private static String userName = "";
    private static String userAccount = "";
    private static String userPassword = "";
    private static String userToken = "";
    /**
     * Target of setEndpoint when not in ApiV2 mode; a change rebuilds loginEndpoint, and port 0 is
     * replaced by 2174.
     */
    private static String loginHost = "";
    private static int loginPort = 2174;
    /**
     * Target of setEndpoint in ApiV2 mode; loadServers falls back to the default endpoint while
     * the host is still empty.
     */
    private static String stockHost = "";
    private static int stockPort = 2171;
    /**
     * Lets the first lost-network event for a subscription product pass without the
     * network-unavailable toast; every later one shows it.
     */
    private static boolean firstRetry = true;
    /**
     * Set in onStart and cleared by stopSelfIfRunning; handleDisconnect also uses it as the
     * Context for its network check, so while it is null that check is skipped.
     */
    private static Client instance;
    private static LoginFailedListener loginFailedListener;
    private static EventListener eventListener;
    public static boolean closeExpire = false;
    public static List<DateEntry> yearList = null;
    private static ReloginCallback reloginCallback;
    private static PendingIntent logoutIntent;
    private static PendingIntent loginIntent;
    private static PendingIntent keepAliveIntent;
    /**
     * True while a ReloginTask is scheduled or running; scheduleRelogin returns early while it is
     * set and ReloginTask clears it on every exit, which keeps relogin requests from stacking up.
     */
    public static boolean reloginPending;
    private static boolean loggedIn;
    /**
     * Whether the app wants the connection kept up. login sets it; rejected logins, fatal status
     * codes and resetSession clear it; handleDisconnect, KeepAliveTask, LoginHandler and both
     * login runnables only reconnect while it is true.
     */
    private static boolean connectWanted;
    private static boolean paused;
    /**
     * Recorded by login; when false, a failed step in reconnectRunnable also clears connectWanted,
     * so a user-started login that fails stops instead of retrying.
     */
    private static boolean autoLogin;
    /**
     * Set by LoginHandler just before login(true) so that the login run it starts skips
     * stopReconnect once, then cleared again by that run.
     */
    private static boolean pendingReconnect;
    /**
     * The single login thread shared by login and scheduleRelogin under reconnectRunnable's
     * monitor; a new one is started only when the field is null, the old thread is dead, or (in
     * scheduleRelogin) the caller is that thread itself.
     */
    static Thread reloginThread;
    /**
     * Market ids (enum ordinals as strings) taken from the today_open_market entry of the server's
     * extra information; hasOpenSymbols compares them per region, and null means no market open.
     */
    private static String[] openMarkets;
    private static AuthClient authClient;
    private static AccountInfo accountInfo;
    /**
     * Backoff step counter for nextRetryDelay; login and onNetworkConnected reset it to 0.
     */
    private static int retryCount;
    /**
     * Set while handleDisconnect works through its reconnect path so that a second disconnect
     * report arriving meanwhile returns at once.
     */
    private static boolean reconnecting;
    /**
     * Backoff bounds used by nextRetryDelay: the delay starts at BASE_BACKOFF_MS, doubles every
     * ten retries and stops at MAX_BACKOFF_MS.
     */
    private static final int MAX_BACKOFF_MS = 60000;
    private static final int BASE_BACKOFF_MS = 4500;
    private static final int RELOGIN_DELAY_MS = 3000;
    static SocketClient stockEndpoint;
    static SocketClient loginEndpoint;
    /**
     * Identity of the current reader thread. readRunnable and parseBuffer compare it with
     * Thread.currentThread(), so starting a new reader makes an older one stop at its next check
     * and drop packets instead of dispatching them.
     */
    static Thread readerThread;
    /**
     * Staging area of 6144 bytes for data handed in through receivePacketWithFlag; recvLength
     * counts the used bytes and parseRunnable sends and clears them, taking bufferLock so only one
     * flush runs at a time.
     */
    private static byte[] recvBuffer;
    private static Integer recvLength;
    private static final Object bufferLock;
    public static byte[] pendingPayload;
    public static Integer pendingSize;
    /**
     * Set from the VIP byte of the server login reply in ServerLoginParser.
     */
    public static boolean isVip;
    /**
     * Liveness flag: set by any received data, by heartbeat replies and by successful logins, and
     * cleared by KeepAliveTask when it sends a heartbeat; still false at the next tick means a
     * relogin.
     */
    private static boolean heartbeatAck;
    /**
     * Maps "name:code" to the numeric value from the symbol parsers as a decimal string; the first
     * value stored for a key is kept and later duplicates are ignored.
     */
    private static HashMap<String, String> symbolNames;
    /**
     * Notified by notifyListener after YearListParser, SymbolParser and SymbolMapParser have
     * finished updating their data.
     */
    private static LogoutCallback callback;
    private static Runnable readRunnable;
    /**
     * One-shot flag: when set, the next login packet writer or login reply parser clears it and
     * does nothing, and the login runnables stop their run and clear connectWanted.
     */
    public static boolean skipNextResponse;
    private static Runnable parseRunnable;
    /**
     * The login procedure run by login(); its monitor also guards reloginThread.
     */
    private static final Runnable reconnectRunnable;
    /**
     * Stage value passed to every LoginFailedListener and EventListener call and returned by
     * getLoginType; setLoginFailedListener overwrites it and the static initializer starts it at
     * 1.
     */
    private static int reconnectStage;
    public static String serverMessage;
    /**
     * LoginHandler handed to the AuthClient; message.arg1 carries the HTTP-like result of the auth
     * manager's login.
     */
    static Handler handler;

    @Override
    public void onCreate() {
        super.onCreate();
        startForeground(1001, NotificationHelper.buildLoginNotification(this));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onStart(Intent intent, int startId) {
        instance = this;
        if (keepAliveTimer != null) {
            keepAliveTimer.cancel();
        }
        keepAliveTimer = new Timer();
        keepAliveTimer.schedule(new KeepAliveTask(), 30000L, 30000L);
    }

    /**
     * Reports true only when a ConnectivityManager exists and its active network is connected; no
     * manager or no active network gives false.
     */
    private static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager != null) {
            NetworkInfo networkInfo = manager.getActiveNetworkInfo();
            if (networkInfo != null) {
                return networkInfo.isConnected();
            }
        }
        return false;
    }

    /**
     * Does nothing unless onStart has run; otherwise cancels the heartbeat timer before stopping
     * the service so no tick fires against a stopped session.
     */
    public static void stopSelfIfRunning() {
        if (instance != null) {
            if (keepAliveTimer != null) {
                keepAliveTimer.cancel();
                keepAliveTimer = null;
            }
            try {
                instance.stopSelf();
                instance = null;
            } catch (NullPointerException ignored) {
            }
        }
    }

    /**
     * Clears heartbeatAck and asks the app to start the client service again; unless data or a
     * login reply sets the flag meanwhile, the next KeepAliveTask tick with connectWanted then
     * calls relogin.
     */
    private static void stopReconnect() {
        heartbeatAck = false;
        Quadetec.startClientService();
    }

    /**
     * Calls the LogoutCallback when one is set.
     */
    private static void notifyListener() {
        if (callback != null) {
            callback.onLogout();
        }
    }

    public static void receivePacket(byte[] data, int length) {
        receivePacketWithFlag(data, length, null);
    }

    /**
     * Accepts only non-empty data whose first byte is ESC (27), and only while the stock socket is
     * connected; the flag argument is not used. The bytes are appended to recvBuffer when they fit
     * (with 6000 bytes staged, a 200-byte chunk is dropped whole), and a short-lived thread
     * running parseRunnable then sends everything staged.
     */
    public static void receivePacketWithFlag(final byte[] data, int length, Boolean flag) {
        if (length <= 0 || data[0] != 27) {
            return;
        }
        if (stockEndpoint.isConnected()) {
            synchronized (recvBuffer) {
                synchronized (recvLength) {
                    if (recvLength + length <= recvBuffer.length) {
                        System.arraycopy(data, 0, recvBuffer, recvLength, length);
                        recvLength += length;
                    }
                }
            }
            new Thread(null, parseRunnable).start();
        }
    }

    /**
     * Toggles the login menu on the UI thread; does nothing unless the current activity is the
     * Quadetec activity.
     */
    private static void updateLoginUi(final boolean visible) {
        final Activity activity = Quadetec.getActivity();
        if (activity instanceof Quadetec) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((Quadetec) activity).setMenuVisible(visible);
                }
            });
        }
    }

    /**
     * Retries 0-9 give 4500 ms, 10-19 give 9000, 20-29 give 18000 and 30-39 give 36000, because
     * retryCount / 10 is integer division. At 40 the product 72000 reaches the cap, so 60000 is
     * returned without incrementing and every later call also returns 60000.
     */
    private static int nextRetryDelay() {
        int delay = (int) (BASE_BACKOFF_MS * Math.pow(2.0, retryCount / 10));
        if (delay < MAX_BACKOFF_MS) {
            retryCount++;
            return delay;
        }
        return MAX_BACKOFF_MS;
    }

    /**
     * Reconnect trigger for a returning network; it acts only when the network is up, the
     * connection is wanted and the stock socket is down, then resets the backoff, re-arms the
     * heartbeat check and schedules a relogin after 1 ms.
     */
    static void onNetworkConnected(Context context) {
        if (!isNetworkConnected(context) || !connectWanted || stockEndpoint.isConnected()) {
            return;
        }
        retryCount = 0;
        stopReconnect();
        updateLoginUi(true);
        scheduleRelogin(1);
    }

    /**
     * Central reaction to a failed socket. With no network, the service is stopped, the connection
     * dropped and the login UI hidden. Otherwise, if connectWanted, it waits 500 ms and schedules
     * a backoff relogin when the socket is still down. If the connection is not wanted but a
     * session was logged in, it resets the session so no retry follows.
     */
    private static void handleDisconnect() {
        if (instance != null && !isNetworkConnected(instance)) {
            stopSelfIfRunning();
            stopRelogin();
            updateLoginUi(false);
            // For subscription products the first lost-network event returns before the toast;
            // firstRetry is never set back, so only that first one is silent.
            if (Quadetec.isSubscriptionProduct()) {
                if (firstRetry) {
                    firstRetry = false;
                    return;
                }
            }
            Quadetec.showStringRes(AppResources.StringRes.network_unavailable);
            return;
        } else if (reconnecting) {
            return;
        }
        reconnecting = true;
        if (connectWanted) {
            // Short pause so that a socket which reconnected in the meantime is seen as connected
            // and no needless relogin is scheduled.
            try {
                Thread.sleep(500L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (!stockEndpoint.isConnected()) {
                scheduleRelogin(nextRetryDelay());
            }
        } else if (loggedIn && !stockEndpoint.isConnected()) {
            resetSession(false);
        }
        reconnecting = false;
    }

    /**
     * Splits stockEndpoint.buffer into packets and dispatches them. Each packet starts with a
     * 10-byte header (ESC, type, 32-bit sequence, command, compression flag, 16-bit total length).
     * An incomplete header or packet is moved to the front of the buffer and kept for the next
     * read, and an invalid header skips one byte and rescans. The loop stops as soon as this
     * thread is no longer the current reader.
     */
    public static void parseBuffer() {
        Thread thread = Thread.currentThread();
        int offset = 0;
        int totalBits = stockEndpoint.bufferLength * 8;
        while (offset < stockEndpoint.bufferLength) {
            if (Client.readerThread != thread) {
                return;
            }
            SystemUtils.PriceBitReader reader = new SystemUtils.PriceBitReader(stockEndpoint.buffer, offset * 8);
            // skip forward to the next ESC (27) marker
            while (reader.position < totalBits && reader.readBits(8) != 27) {
            }
            if (reader.position >= totalBits) {
                break;
            }
            // The reader has already consumed the ESC byte, so its byte position minus one is
            // where the marker sits; a marker at byte 12 leaves the reader at bit 104, and 104 / 8
            // - 1 = 12.
            int markerOffset = reader.position / 8 - 1;
            if (offset != markerOffset) {
                offset = markerOffset;
            }
            int remaining = stockEndpoint.bufferLength - offset;
            if (remaining < 0) {
                remaining = 0;
            }
            // Fewer than 10 bytes from the marker cannot hold a full header, so the tail is kept
            // at the buffer start and parsing waits for more data.
            if (remaining < 10) {
                System.arraycopy(stockEndpoint.buffer, offset, stockEndpoint.buffer, 0, remaining);
                stockEndpoint.bufferLength = remaining;
                return;
            }
            // The reader sits just past the ESC byte, so these reads take header bytes 1 to 9 in
            // order.
            int typeCode = reader.readBits(8);
            int sequence = reader.readBits(32);
            int command = reader.readBits(8);
            int compressFlag = reader.readBits(8);
            int packetLength = reader.readBits(16);
            SystemUtils.MessageType messageType = SystemUtils.MessageType.fromCode(typeCode);
            // A header is accepted only when the type code is known, the compression flag is 0 or
            // 1, and the total length covers at least the 10 header bytes.
            if (messageType != null && (compressFlag == 0 || compressFlag == 1) && packetLength >= 10) {
                int available = stockEndpoint.bufferLength - offset;
                if (available < 0) {
                    available = 0;
                }
                // Example: packetLength 300 with 120 bytes present moves those 120 bytes to index
                // 0, sets bufferLength to 120 and waits for the next read to complete the packet.
                if (available < packetLength) {
                    System.arraycopy(stockEndpoint.buffer, offset, stockEndpoint.buffer, 0, available);
                    stockEndpoint.bufferLength = available;
                    return;
                }
                byte[] packet = new byte[packetLength];
                System.arraycopy(stockEndpoint.buffer, offset, packet, 0, packetLength);
                offset += packetLength;
                // The header object gets the whole packet with its payload starting at offset 10,
                // so parsers read their fields from header.offset.
                SystemUtils.PacketHeader header = new SystemUtils.PacketHeader(packet, 10, packetLength, compressFlag,
                        messageType.ordinal(), command, sequence, false);
                // Checked again because the reader may have been replaced while the packet was
                // being copied; a stale thread must not deliver packets.
                if (Client.readerThread == thread) {
                    CallbackRegistry.dispatch(messageType, command, header);
                }
            } else {
                // Invalid header: advancing one byte makes the next pass search for an ESC after
                // this false marker.
                ++offset;
            }
        }
        // Reached only when the scan found no further marker or consumed every packet exactly, so
        // nothing is kept.
        stockEndpoint.bufferLength = 0;
    }

    /**
     * Starts a login as a manual one (auto false), so a failed step in the login run also clears
     * connectWanted.
     */
    public static void onLoginSuccessShim() {
        login(false);
    }

    /**
     * Sets an RTC_WAKEUP alarm for AuthTokenReloginReciver five minutes before the access token
     * expires and returns true. It returns false when no expiry is stored, when the expiry parses
     * badly, or when that moment has already passed: for an expiry at 10:00 UTC the alarm is set
     * for 09:55, and at 09:57 the method returns false. On false, reconnectRunnable asks the auth
     * manager for a fresh login instead of connecting.
     */
    private static boolean scheduleTokenRelogin() {
        try {
            if (getAuthManager().getServiceInfo().getTokenExpiry().equals("")) {
                return false;
            } else {
                String tokenExpiry = getAuthManager().getServiceInfo().getTokenExpiry();
                // The pattern has a literal Z, so the parser's time zone is set to UTC explicitly;
                // without it the expiry would be read in device-local time.
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
                format.setTimeZone(TimeZone.getTimeZone("UTC"));

                Calendar preloginDate = Calendar.getInstance();
                preloginDate.setTime(format.parse(tokenExpiry));

                Date now = new Date();
                if ((preloginDate.getTimeInMillis() - 5L * 60L * 1000L) < now.getTime())
                    return false;

                Intent intent = new Intent(Quadetec.getAppContext(), AuthTokenReloginReciver.class);
                AlarmManager manager = (AlarmManager) Quadetec.getAppContext().getSystemService(ALARM_SERVICE);
                PendingIntent pendingIntent = PendingIntent.getBroadcast(Quadetec.getAppContext(), 0, intent, 0);
                // Cancelling the matching PendingIntent first means only the latest expiry has an
                // alarm.
                manager.cancel(pendingIntent);
                manager.set(AlarmManager.RTC_WAKEUP, preloginDate.getTimeInMillis() - 5L * 60L * 1000L, pendingIntent);
            }
        } catch (ParseException e) {
            e.printStackTrace();
            return false;
        }
        return true;

    }

    /**
     * First login step when not in ApiV2 mode: it sends the stored account, device id, 32-byte
     * password, client name and app id to the login server over loginEndpoint, then polls for the
     * reply. On success it stores the returned credentials and product configuration and points
     * stockEndpoint at the server address from the reply. Connect failures hand over to
     * handleDisconnect for a backoff retry, and rejections report through notifyLoginFailed and
     * clear connectWanted.
     */
    static private boolean loginWithAccount() {
        loginType = 2;

        // A failed connect waits 500 ms and then runs handleDisconnect, which schedules the
        // backoff relogin when the connection is still wanted.
        if (!loginEndpoint.connect()) {
            try {
                Thread.sleep(500L);
            } catch (InterruptedException e) {
                e.printStackTrace();
                return false;
            }
            handleDisconnect();
            Quadetec.logNetworkErrorEvent();
            return false;
        }

        byte[] packet = new byte[6144];
        String deviceId = SystemUtils.getDeviceId();
        if (deviceId == null) {
            deviceId = "";
        }

        String accountId = CredentialStore.getAccountId();
        byte[] password = CredentialStore.loadPassword();

        // Without a stored password and a non-empty account id nothing is sent, and the attempt
        // ends in handleDisconnect.
        if (password.length != 0 && accountId != null && !accountId.equals("")) {
            // Request header: byte 0 is 28, bytes 1 and 2 hold 1 and 5, bytes 3-4 get the total
            // length at the end, byte 5 holds 2, bytes 6-7 the login type and byte 8 the account
            // length; the variable fields start at byte 9.
            SystemUtils.BitUtils.writeBits(packet, 0, 8, 28);
            SystemUtils.BitUtils.writeBits(packet, 8, 8, 1);
            SystemUtils.BitUtils.writeBits(packet, 16, 8, 5);
            SystemUtils.BitUtils.writeBits(packet, 40, 8, 2);
            SystemUtils.BitUtils.writeBits(packet, 48, 16, loginType);
            SystemUtils.BitUtils.writeBits(packet, 64, 8, accountId.length());
            int index = 9;

            // Strings go one byte per character, each prefixed with its 8-bit length.
            for (int i = 0; i < accountId.length(); ++i) {
                SystemUtils.BitUtils.writeBits(packet, index * 8, 8, accountId.charAt(i));
                ++index;
            }

            SystemUtils.BitUtils.writeBits(packet, index * 8, 8, deviceId.length());
            ++index;

            for (int i = 0; i < deviceId.length(); ++i) {
                SystemUtils.BitUtils.writeBits(packet, index * 8, 8, deviceId.charAt(i));
                ++index;
            }

            // The password always takes exactly 32 bytes: longer stored values are cut and shorter
            // ones padded with zero bytes.
            for (int i = 0; i < 32; ++i) {
                if (i < password.length) {
                    SystemUtils.BitUtils.writeBits(packet, index * 8, 8, password[i] & 255);
                } else {
                    SystemUtils.BitUtils.writeBits(packet, index * 8, 8, 0);
                }
                ++index;
            }

            String clientName = buildClientName();
            SystemUtils.BitUtils.writeBits(packet, index * 8, 8, clientName.length());
            ++index;

            for (int i = 0; i < clientName.length(); ++i) {
                SystemUtils.BitUtils.writeBits(packet, index * 8, 8, clientName.charAt(i));
                ++index;
            }

            String appId = getAppId();
            SystemUtils.BitUtils.writeBits(packet, index * 8, 8, appId.length());
            ++index;

            for (int i = 0; i < appId.length(); ++i) {
                SystemUtils.BitUtils.writeBits(packet, index * 8, 8, appId.charAt(i));
                ++index;
            }

            // Written last because only now is index the total byte count of the request.
            SystemUtils.BitUtils.writeBits(packet, 24, 16, index);
            if (!loginEndpoint.sendPartial(packet, index)) {
                loginEndpoint.disconnect();
                Quadetec.logNetworkErrorEvent();
                return false;
            }

            // Polls up to 10 times at 300 ms intervals, so the server has about 3 s to reply
            // before the attempt fails.
            for (int retry = 0; retry < 10; retry++) {
                try {
                    Thread.sleep(300L);
                } catch (InterruptedException e) {
                    loginEndpoint.disconnect();
                    e.printStackTrace();
                    Quadetec.logNetworkErrorEvent();
                    return false;
                }

                if (loginEndpoint.read() > 0) {
                    // bufferLength is reset so the reply is read from the buffer start and not
                    // appended to by a later read.
                    loginEndpoint.bufferLength = 0;
                    SystemUtils.PriceBitReader reader = new SystemUtils.PriceBitReader(loginEndpoint.buffer, 0);
                    // The reply must begin with the same 28 marker the request used; anything else
                    // ends the attempt.
                    if (reader.readBits(8) != 28) {
                        loginEndpoint.disconnect();
                        return false;
                    }
                    // The following 32 bits are skipped; the byte after them is the result, 1 for
                    // success and 2 for a rejection with an error code.
                    reader.readBits(32);
                    int result = reader.readBits(8);
                    // Success fields in order: token, password and user name (8-bit lengths),
                    // configuration password (8-bit), configuration token (16-bit length),
                    // deadline (8-bit), server address as host:port, 16-bit portfolio limit, then
                    // a length-prefixed flag block.
                    if (result == 1) {
                        ProductConfig config = new ProductConfig();
                        userAccount = CredentialStore.getAccountId();

                        try {
                            int length = reader.readBits(8);
                            byte[] bytes = new byte[length];
                            for (int i = 0; i < length; ++i) {
                                bytes[i] = (byte) reader.readBits(8);
                            }
                            userToken = new String(bytes, "UTF8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                            userToken = "";
                        }

                        try {
                            int length = reader.readBits(8);
                            byte[] bytes = new byte[length];
                            for (int i = 0; i < length; ++i) {
                                bytes[i] = (byte) reader.readBits(8);
                            }
                            userPassword = new String(bytes, "UTF8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                            userPassword = "";
                        }

                        try {
                            int length = reader.readBits(8);
                            byte[] bytes = new byte[length];
                            for (int i = 0; i < length; ++i) {
                                bytes[i] = (byte) reader.readBits(8);
                            }
                            userName = new String(bytes, "UTF8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                            userName = "";
                        }

                        config.setUserName(userName);

                        String configPassword;
                        try {
                            int length = reader.readBits(8);
                            byte[] bytes = new byte[length];
                            for (int i = 0; i < length; ++i) {
                                bytes[i] = (byte) reader.readBits(8);
                            }
                            configPassword = new String(bytes, "UTF8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                            configPassword = "";
                        }

                        config.setPassword(configPassword);

                        String token;
                        try {
                            int length = reader.readBits(16);
                            byte[] bytes = new byte[length];
                            for (int i = 0; i < length; ++i) {
                                bytes[i] = (byte) reader.readBits(8);
                            }
                            token = new String(bytes, "UTF8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                            token = "";
                        }

                        config.setToken(token);

                        String date;
                        try {
                            int length = reader.readBits(8);
                            byte[] bytes = new byte[length];
                            for (int i = 0; i < length; ++i) {
                                bytes[i] = (byte) reader.readBits(8);
                            }
                            date = new String(bytes, "UTF8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                            date = "";
                        }
                        //contract date format is YYYYMMDD

                        if (date.length() == 8) {
                            String year = date.substring(0, 4);
                            String month = date.substring(4, 6);
                            String day = date.substring(6, 8);

                            deadlineDate = year + "-" + month + "-" + day;
                        } else {
                            deadlineDate = "";
                        }

                        String serverAddress;
                        try {
                            int length = reader.readBits(8);
                            byte[] bytes = new byte[length];
                            for (int i = 0; i < length; ++i) {
                                bytes[i] = (byte) reader.readBits(8);
                            }
                            serverAddress = new String(bytes, "UTF8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                            serverAddress = "";
                        }

                        // The address is split on the colon, so "h:2171" gives host h and port
                        // 2171; any connected stock socket is closed before the endpoint is
                        // replaced.
                        serverAddress = serverAddress.trim();
                        String[] server = serverAddress.split(":");
                        if (stockEndpoint.isConnected())
                            stockEndpoint.disconnect();
                        stockEndpoint = new SocketClient(server[0], Integer.valueOf(server[1]).intValue());

                        config.setServerAddress(serverAddress);
                        config.setMaxPortfolioItems(reader.readBits(16));

                        int flagLength = reader.readBits(8);
                        byte[] flags = new byte[flagLength];

                        for (int i = 0; i < flagLength; ++i) {
                            flags[i] = (byte) reader.readBits(8);
                        }

                        config.parseFlags(flags);
                        // Made the global configuration only after every field was read, so a
                        // partial reply never replaces the previous one.
                        ProductConfig.setInstance(config);

                        // The login socket is closed on success; the caller opens the stock socket
                        // and sends LoginQuery with the credentials just stored.
                        loginEndpoint.disconnect();
                        return true;
                    }
                    // The error code picks a localized message; only code 4 also changes the
                    // title, to the service-expired one.
                    if (result == 2) {
                        String errorMessage = "";
                        String title = Quadetec.getAppContext().getString(AppResources.StringRes.login_failed);
                        int errorCode = reader.readBits(8);
                        switch (errorCode) {
                            case 1:
                                errorMessage = Quadetec.getAppContext().getString(AppResources.StringRes.LoginErrMsg_PasswordError);
                                break;
                            case 2:
                                errorMessage = Quadetec.getAppContext().getString(AppResources.StringRes.LoginErrMsg_AccError);
                                break;
                            case 3:
                                errorMessage = Quadetec.getAppContext().getString(AppResources.StringRes.LoginErrMsg_NoSuchIMEI);
                                break;
                            case 4:
                                errorMessage = Quadetec.getAppContext().getString(AppResources.StringRes.LoginErrMsg_ServiceExpired);
                                title = Quadetec.getAppContext().getString(AppResources.StringRes.service_expired);
                                break;
                            case 5:
                                errorMessage = Quadetec.getAppContext().getString(AppResources.StringRes.LoginErrMsg_ServiceUnavailableCurrently);
                                break;
                            case 6:
                                errorMessage = Quadetec.getAppContext().getString(AppResources.StringRes.LoginErrMsg_UnrecognizedMessage);
                                break;
                            case 7:
                                errorMessage = Quadetec.getAppContext().getString(AppResources.StringRes.LoginErrMsg_MiscellaneousError);
                                break;
                            default:
                                break;
                        }

                        Quadetec.getActionType("" + errorMessage);
                        int messageLength = reader.readBits(16);
                        byte[] message = new byte[messageLength];

                        for (int i = 0; i < messageLength; ++i) {
                            message[i] = (byte) reader.readBits(8);
                        }

                        String serverText;
                        try {
                            serverText = new String(message, "UTF8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                            serverText = "";
                        }

                        // A rejected login is final: connectWanted is cleared, so neither
                        // handleDisconnect nor KeepAliveTask retries it.
                        connectWanted = false;
                        // Code 4 with server text goes to the listener (login type 0) or to the
                        // action list (type 1); other codes with server text pass the text to
                        // getActionType and report the title; without text only the title is
                        // reported.
                        if (serverText.compareTo("") != 0 && errorCode == 4) {
                            if (getLoginType() == 0) {
                                notifyLoginFailed(serverText, errorCode);
                            } else if (getLoginType() == 1) {
                                Quadetec.addToActionList(serverText);
                            }
                        } else if (serverText.compareTo("") != 0) {
                            Quadetec.getActionType(serverText);
                            notifyLoginFailed(title, errorCode);
                        } else if (serverText.compareTo("") == 0) {
                            notifyLoginFailed(title, errorCode);
                        }
                    }

                    // Any result other than 1, including 2 after its reporting, closes the socket
                    // and fails.
                    loginEndpoint.disconnect();
                    return false;
                }
            }
            // No reply within the ten polls: the socket is closed and the attempt fails with no
            // retry scheduled here.
            loginEndpoint.disconnect();
            return false;
        }
        handleDisconnect();
        return false;
    }

    /**
     * Marks the connection as wanted, resets the backoff and starts reconnectRunnable on a new
     * thread unless a live login thread already exists. For ApiV2 tips products without an access
     * token it returns before any thread starts; the auth manager's later 200 result calls
     * login(true) through LoginHandler.
     */
    public static void login(boolean auto) {
        if (!isLoggedIn()) {
            updateLoginUi(true);
        }
        autoLogin = auto;
        connectWanted = true;
        retryCount = 0;
        if (Quadetec.isApiV2() && Quadetec.isTipsProduct()) {
            if (getAuthManager().getServiceInfo().getAccessToken().equals("")) {
                return;
            }
        }
        synchronized (reconnectRunnable) {
            if (reloginThread == null) {
                reloginThread = new Thread(null, reconnectRunnable);
                reloginThread.start();
            } else if (!reloginThread.isAlive()) {
                reloginThread = new Thread(null, reconnectRunnable);
                reloginThread.start();
            }
        }
    }

    /**
     * Schedules a relogin after 3000 ms; KeepAliveTask calls it when a heartbeat went unanswered.
     */
    public static void relogin() {
        scheduleRelogin(RELOGIN_DELAY_MS);
    }

    /**
     * Starts a ReloginTask thread named FsRelogin after the given delay, first dropping the
     * current connection through stopRelogin. reloginPending lets only one request through at a
     * time. When a live login thread of another name is running, the pending flag is released and
     * nothing new is started, leaving that run in charge.
     */
    public static void scheduleRelogin(final int delay) {
        if (reloginPending) {
            return;
        }
        reloginPending = true;
        stopRelogin();
        synchronized (reconnectRunnable) {
            // a login thread whose own connect failed schedules its retry here while still alive
            if (reloginThread == null || !reloginThread.isAlive() || reloginThread == Thread.currentThread()) {
                reloginThread = new Thread(null, new ReloginTask(delay), "FsRelogin");
                reloginThread.start();
            } else if (!"FsRelogin".equals(reloginThread.getName())) {
                reloginPending = false;
            }
        }
    }

    /**
     * Used when a login outcome must end the session: clears the session and connectWanted so
     * nothing reconnects.
     */
    public static void onLoginFailure() {
        resetSession(true);
    }

    /**
     * Unlike stopRelogin it also clears connectWanted and tells the app the user is logged out, so
     * no reconnect follows; the argument is not read.
     */
    public static void resetSession(boolean full) {
        if (stockEndpoint.isConnected()) {
            stockEndpoint.disconnect();
        }
        loggedIn = false;
        connectWanted = false;
        authenticated = false;
        Quadetec.onConnectionClosed();
        Quadetec.onLoggedOut();
    }

    /**
     * Drops the stock connection and the logged-in flags but keeps connectWanted, so the relogin
     * and backoff paths still reconnect afterwards.
     */
    public static void stopRelogin() {
        if (stockEndpoint.isConnected()) {
            stockEndpoint.disconnect();
        }
        loggedIn = false;
        authenticated = false;
        Quadetec.onConnectionClosed();
    }

    // text of the expiry notice (a format with the expiry date) and whether it offers a renewal
    public static String expiryMessage;
    public static boolean canRenew;

    /**
     * 1 while logged in, 0 otherwise.
     */
    public static int getLoginState() {
        return loggedIn ? 1 : 0;
    }

    public static String getAppPath() {
        return getAppId();
    }

    // applies the stored connection choice (custom server or the default endpoint)
    public static void loadSettings() {
        SettingConnection.applyApnSettings(Quadetec.getAppContext());
    }

    // the socket endpoint falls back to the default one until a login or the setting names one
    public static void loadServers() {
        if (stockHost.equals("")) {
            useDefaultEndpoint();
        }
    }

    // back in the foreground: make sure the service and its keep-alive timer run
    public static void resume() {
        if (connectWanted) {
            Quadetec.startClientService();
        }
    }

    // the connection stays up in the background (foreground service)
    public static void pause() {
    }

    // a session that is up is kept (a login run clears the caches first)
    public static void resumeSession() {
        if (!isLoggedIn() || !isConnected()) {
            login(true);
        }
    }

    // stops the connection service; the session stays up for the requests that follow
    public static void shutdown() {
        connectWanted = false;
        stopSelfIfRunning();
    }

    public static boolean isConnected() {
        return stockEndpoint.isConnected();
    }

    /**
     * Builds the client identifier sent in login packets: a fixed prefix, the app id (with
     * underscores turned into hyphens for the US/CN pattern-trader variant), the region part and
     * the app version with its last dot replaced, so version 3.2.1 contributes 3.2_1.
     */
    public static String buildClientName() {
        String version = Quadetec.getAppVersion();
        int lastDot = version.lastIndexOf(46);
        String versionPart = "" + version.substring(0, lastDot) + "_" + version.substring(lastDot + 1);
        String region = "";
        switch (Quadetec.getMarketRegion()) {
            case TW:
                region = "";
                break;
            case CN:
                region = "";
                break;
            case US:
                region = "";
                break;
            case HK:
                region = "";
                break;
            default:
                break;
        }

        return "Acme-Android-" + (Quadetec.isPatternTraderUsCn() ? getAppId().replaceAll("_", "-") : getAppId())
                + "_" + region + "_" + versionPart;
    }

    /**
     * Returns reconnectStage, the value loginWithAccount uses to route expiry text.
     */
    public static int getLoginType() {
        return reconnectStage;
    }

    /**
     * Replaces the single failure listener and the stage value that every later notifyLoginFailed
     * call reports.
     */
    public static void setLoginFailedListener(LoginFailedListener listener, int stage) {
        loginFailedListener = listener;
        reconnectStage = stage;
    }

    public static void setEventListener(EventListener listener, int stage) {
        eventListener = listener;
    }

    /**
     * Sends the same message, code and current stage to both listeners when they are set.
     */
    static void notifyLoginFailed(String msg, int errorType) {
        if (loginFailedListener != null) {
            loginFailedListener.onLoginFailed(msg, errorType, reconnectStage);
        }
        if (eventListener != null) {
            eventListener.onEvent(msg, errorType, reconnectStage);
        }
    }

    public static boolean isLoggedIn() {
        return loggedIn;
    }

    /**
     * Outside the current trading window it arms the logout alarm 60 s ahead; inside the window
     * nothing is scheduled.
     */
    public static void scheduleLogoutCheck() {
        long now = System.currentTimeMillis();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(now);
        if (!isWithinHours(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE))) {
            scheduleAlarm(60000L);
        }

    }

    /**
     * One-shot RTC_WAKEUP broadcast to LogoutReceiver after the delay; any earlier pending logout
     * alarm is cancelled first so only one is armed.
     */
    public static void scheduleAlarm(long delay) {
        Context context = Quadetec.getAppContext();
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Service.ALARM_SERVICE);
        if (logoutIntent != null) {
            alarmManager.cancel(logoutIntent);
        }
        logoutIntent = PendingIntent.getBroadcast(context, 0, new Intent(context, LogoutReceiver.class), 0);
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delay, logoutIntent);
    }

    /**
     * Cancels the armed logout alarm and forgets its intent; without one it does nothing.
     */
    public static void cancelLogout() {
        if (logoutIntent != null) {
            Context context = Quadetec.getAppContext();
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Service.ALARM_SERVICE);
            alarmManager.cancel(logoutIntent);
            logoutIntent = null;
        }
    }

    /**
     * Connecting is allowed only with the realtime setting on and never on a Sunday in the device
     * calendar.
     */
    public static boolean isLoginAllowed(Context context) {
        return Q98_PreferencesSetting.isRealtimeConnectEnabled(context)
                && Calendar.getInstance().get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY;
    }

    public static boolean isWithinHours(int hour, int minute) {
        return isInTradingWindow(hour, minute, false);
    }

    /**
     * False when there is no app context, no open market in openMarkets or connecting is not
     * allowed; otherwise compares the time with the regular or the extended window of the current
     * market.
     */
    public static boolean isInTradingWindow(int hour, int minute, boolean useExtended) {
        Context ctx = Quadetec.getAppContext();
        boolean hasMarkets = hasOpenSymbols();
        if (ctx == null || !hasMarkets || !isLoginAllowed(ctx)) {
            return false;
        } else {
            if (useExtended) {
                return isWithinWindow(hour, minute, getTimezoneHour(true), getExtraMinutes(true), getCloseHour(true),
                        getOffsetMinutes(true));
            }
            return isWithinWindow(hour, minute, getOpenHour(), getOpenMinute(), getDefaultCloseHour(), getEndOffset());
        }
    }


    /**
     * Uses a wider window than isWithinHours before declaring the time outside. Taiwan and others
     * run from 8:55 to 13:35 (8:00 plus 55 minutes; 14 minus one hour with 0 plus 35 minutes).
     * China runs from 8:55 to 15:05. US opens 55 minutes past one hour before its open hour and
     * closes 35 minutes past its close hour. Minutes above 59 are fine because isWithinWindow adds
     * hour * 60 + minute. With no open markets the time always counts as outside.
     */
    public static boolean isOutsideWindow(int hour, int minute) {
        boolean hasOpenSymbols = Client.hasOpenSymbols();
        if (!hasOpenSymbols) {
            return true;
        } else {
            int openHour = Client.getOpenHour();
            int openMinute = Client.getOpenMinute();
            int closeHour = Client.getDefaultCloseHour();
            int closeMinute = Client.getEndOffset();
            if (Quadetec.isUsMarket()) {
                openHour -= 1;
                openMinute += 55;
                closeMinute += 5;
            } else if (Quadetec.isChinaMarket()) {
                openHour -= 1;
                openMinute += 55;
                closeHour -= 1;
                closeMinute += 5;
            } else {
                openMinute += 55;
                closeHour -= 1;
                closeMinute += 35;
            }

            return !isWithinWindow(hour, minute, openHour, openMinute, closeHour, closeMinute);
        }
    }

    /**
     * Compares the open market ids with the ordinals of the region's stock markets: TSE or OTC for
     * Taiwan, the two exchanges for China, NYSE, NASDAQ or AMEX for the US. Other regions and a
     * null list give false.
     */
    private static boolean hasOpenSymbols() {
        boolean hasOpenMarket = false;
        if (openMarkets != null) {
            switch (Quadetec.getMarketRegion()) {
                case TW:
                    for (String market : openMarkets) {
                        if (market.equals(String.valueOf(MarketInfo.MarketId.TaiwanStockTSE.ordinal()))
                                || market.equals(String.valueOf(MarketInfo.MarketId.TaiwanStockOTC.ordinal()))) {
                            hasOpenMarket = true;
                        }
                    }

                    return hasOpenMarket;
                case CN:
                    for (String market : openMarkets) {
                        if (market.equals(String.valueOf(MarketInfo.MarketId.CN_SHE.ordinal()))
                                || market.equals(String.valueOf(MarketInfo.MarketId.CN_SZE.ordinal()))) {
                            hasOpenMarket = true;
                        }
                    }

                    return hasOpenMarket;
                case US:
                    for (String market : openMarkets) {
                        if (market.equals(String.valueOf(MarketInfo.MarketId.US_NYSE.ordinal()))
                                || market.equals(String.valueOf(MarketInfo.MarketId.US_NASD.ordinal()))
                                || market.equals(String.valueOf(MarketInfo.MarketId.US_AMEX.ordinal()))) {
                            hasOpenMarket = true;
                        }
                    }

                    return hasOpenMarket;
                default:
                    break;
            }
        }
        return false;
    }

    private static int getOpenHour() {
        return getTimezoneHour(false);
    }

    /**
     * For the US the open hour is derived from the device's raw zone offset (ZONE_OFFSET, daylight
     * saving excluded) as 5 + offset hours + 8, taken mod 24: UTC+8 gives 21 and UTC-5 gives 8.
     * Integer division drops half-hour offsets, and the add-24 guard covers Java's negative
     * remainder. China opens at 9, others at 8, or 9 when extended.
     */
    private static int getTimezoneHour(boolean extended) {
        int hour;
        if (Quadetec.isUsMarket()) {
            hour = 5 + Calendar.getInstance(Locale.getDefault()).get(Calendar.ZONE_OFFSET) / 60 / 60 / 1000 + 8;
            hour = hour % 24;
            if (hour < 0) {
                hour += 24;
            }
        } else if (Quadetec.isChinaMarket()) {
            hour = 9;
        } else if (extended) {
            hour = 9;
        } else {
            hour = 8;
        }

        return hour;
    }

    private static int getOpenMinute() {
        return getExtraMinutes(false);
    }

    /**
     * Adds 30 minutes to the open only for the extended US window.
     */
    private static int getExtraMinutes(boolean extended) {
        return Quadetec.isUsMarket() && extended ? 30 : 0;
    }

    private static int getDefaultCloseHour() {
        return getCloseHour(false);
    }

    /**
     * The US close hour is 5 + offset hours + 16 mod 24, so on a UTC+8 device it is 5 against an
     * open of 21 and the window wraps past midnight. China closes at 16 (15 extended), others at
     * 14 (13 extended).
     */
    private static int getCloseHour(boolean extended) {
        int hour;
        if (Quadetec.isUsMarket()) {
            hour = 5 + Calendar.getInstance(Locale.getDefault()).get(Calendar.ZONE_OFFSET) / 60 / 60 / 1000 + 16;
            hour = hour % 24;
            if (hour < 0) {
                hour += 24;
            }
        } else if (Quadetec.isChinaMarket()) {
            if (extended) {
                hour = 15;
            } else {
                hour = 16;
            }
        } else if (extended) {
            hour = 13;
        } else {
            hour = 14;
        }

        return hour;
    }

    private static int getEndOffset() {
        return getOffsetMinutes(false);
    }

    /**
     * Close minutes: the regular US window ends at half past, the extended one on the hour; China
     * always on the hour; other markets on the hour, or half past when extended.
     */
    private static int getOffsetMinutes(boolean extended) {
        int minutes = 0;
        if (Quadetec.isUsMarket()) {
            if (!extended) {
                minutes = 30;
            }
        } else if (!Quadetec.isChinaMarket() && extended) {
            minutes = 30;
        }

        return minutes;
    }

    /**
     * Both ends are inclusive. A start hour above the end hour means the window wraps: 21:00 to
     * 5:30 accepts 23:10 (1390 >= 1260) and 04:00 (240 <= 330) but not 12:00. Equal hours are
     * treated as a normal window.
     */
    private static boolean isWithinWindow(int hour, int minute, int startHour, int startMinute, int endHour, int endMinute) {
        if (startHour > endHour) {
            // window wraps past midnight
            int current = hour * 60 + minute;
            return current >= startHour * 60 + startMinute && current < 1440 || current <= endHour * 60 + endMinute;
        } else {
            int current = hour * 60 + minute;
            return current >= startHour * 60 + startMinute && current <= endHour * 60 + endMinute;
        }
    }

    /**
     * Arms a daily repeating wake-up login at 8:00 plus 0-40 minutes taken from the device id's
     * hash, which spreads devices across that span; a missing id gives 8:00 exactly. A time
     * already past today moves the first trigger to tomorrow, and any earlier login alarm is
     * cancelled first.
     */
    public static void scheduleDailyLogin() {
        String deviceId = SystemUtils.getDeviceId();
        int hash = deviceId != null ? Math.abs(deviceId.hashCode()) : 0;
        int minuteOffset = hash % 41;
        Context context = Quadetec.getAppContext();
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 8);
        calendar.set(Calendar.MINUTE, minuteOffset);
        calendar.set(Calendar.SECOND, 0);
        long triggerTime = calendar.getTimeInMillis();
        if (Calendar.getInstance().compareTo(calendar) > 0) {
            triggerTime += AlarmManager.INTERVAL_DAY;
        }
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Service.ALARM_SERVICE);
        if (loginIntent != null) {
            alarmManager.cancel(loginIntent);
        }
        loginIntent = PendingIntent.getBroadcast(context, 0, new Intent(context, LoginReceiver.class), 0);
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, triggerTime, AlarmManager.INTERVAL_DAY, loginIntent);
    }

    /**
     * Inexact repeating RTC broadcast to KeepAliveReceiver starting now, about every 60 s; RTC
     * does not wake the device, so ticks can wait until it is awake.
     */
    public static void scheduleKeepAlive() {
        Context context = Quadetec.getAppContext();
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Service.ALARM_SERVICE);
        if (keepAliveIntent != null) {
            alarmManager.cancel(keepAliveIntent);
        }
        keepAliveIntent = PendingIntent.getBroadcast(context, 0, new Intent(context, KeepAliveReceiver.class), 0);
        alarmManager.setInexactRepeating(AlarmManager.RTC, System.currentTimeMillis(), 60000L, keepAliveIntent);
    }

    public static void setReloginCallback(ReloginCallback reloginCallback) {
        Client.reloginCallback = reloginCallback;
    }

    /**
     * Forwards a change-password result to the registered callback when there is one.
     */
    private static void notifyRelogin(int result) {
        if (reloginCallback != null) {
            reloginCallback.onRelogin(result);
        }
    }

    public static void setConnectWanted(boolean wanted) {
        connectWanted = wanted;
    }

    /**
     * Acts only on a real change; pausing resets the endpoint to the default one.
     */
    public static void setPaused(boolean value) {
        if (Client.paused == value) {
            return;
        }
        Client.paused = value;
        if (value) {
            useDefaultEndpoint();
        }
    }

    public static boolean isPaused() {
        return paused;
    }

    /**
     * Parses host:port; without a port it passes 0 so the two-argument overload picks the mode's
     * default port. Null or empty input is ignored.
     */
    public static void setEndpoint(String address) {
        if (address != null && address.length() != 0) {
            String[] parts = address.trim().split(":");
            int port = 0;
            if (parts.length > 1) {
                port = Integer.parseInt(parts[1]);
            }

            setEndpoint(parts[0], port);
        }
    }

    /**
     * In ApiV2 mode the address is the stock server (default port 2171), otherwise the login
     * server (default 2174). The socket is rebuilt only when host or port differ, and a connected
     * old socket is closed first, so repeating the same address keeps the current connection.
     */
    public static void setEndpoint(String host, int port) {
        if (Quadetec.isApiV2()) {
            if (port == 0) {
                port = 2171;
            }

            if (!stockHost.equals(host) || stockPort != port) {
                stockHost = host;
                stockPort = port;
                if (stockEndpoint.isConnected()) {
                    stockEndpoint.disconnect();
                }

                stockEndpoint = new SocketClient(host, port);
            }
        } else {
            if (port == 0) {
                port = 2174;
            }

            if (!loginHost.equals(host) || loginPort != port) {
                loginHost = host;
                loginPort = port;
                if (loginEndpoint.isConnected()) {
                    loginEndpoint.disconnect();
                }
                loginEndpoint = new SocketClient(host, port);
            }
        }

    }

    /**
     * An empty host restores the default endpoint for the mode in effect.
     */
    public static void useDefaultEndpoint() {
        setEndpoint("", 2174);
    }

    public static String getDeadlineDate() {
        return deadlineDate;
    }

    public static void setDeadlineDate(String dl) {
        deadlineDate = dl;
    }

    public static String getDeadlineText() {
        return deadlineText;
    }

    public static void setDeadlineText(String dl) {
        deadlineText = dl;
    }

    /**
     * Created lazily with LoginHandler, so the auth manager's results arrive as arg1 codes in
     * handleMessage.
     */
    public static AuthClient getAuthManager() {
        if (authClient == null) {
            authClient = new AuthClient(Quadetec.getAppContext(), handler);
        }
        return authClient;
    }

    public static AccountInfo getAccountInfo() {
        if (accountInfo == null) {
            accountInfo = new AccountInfo();
        }
        return accountInfo;
    }

    /**
     * In ApiV2 mode the base URL uses the auth service's host and port; otherwise a fixed query
     * server.
     */
    public static String getServerUrl() {
        if (Quadetec.isApiV2()) {
            return "http://" + getAuthManager().getServiceInfo().getHost() + ":"
                    + getAuthManager().getServiceInfo().getPort() + "/";
        } else {
            return "http://kqquery.acme.example:2172/";
        }
    }

    public static String getMarketPrefix() {
        String prefix = "";
        switch (Quadetec.getMarketRegion()) {
            case TW:
                prefix = "";
                break;
            case CN:
                prefix = "";
                break;
            case US:
                prefix = !Quadetec.isPatternTraderUsCn() && !Quadetec.isUsSimplifiedCnVariant() ? "" : "";
                break;
            case HK:
                prefix = "";
                break;
            default:
                break;
        }

        return prefix;
    }

    /**
     * Built in three steps: a region part, a product name appended per product (an unknown product
     * adds nothing), and a telecom suffix, plus _game for the Taiwan pattern-trader game variant.
     * The result feeds buildClientName and the login packets.
     */
    public static String getAppId() {
        String appId = "";
        switch (Quadetec.getMarketRegion()) {
            case TW:
                appId = "";
                break;
            case CN:
                appId = "";
                break;
            case US:
                appId = "";
                break;
            case HK:
                appId = "";
                break;
            default:
                break;
        }

        switch (Quadetec.getProduct()) {
            case Q98_S:
            case Q98_A:
                appId = appId + "goodlead";
                break;
            case QUADETEC_APP:
            case QUADETEC_FS:
                appId = appId + "stockpower";
                break;
            case Q98_F:
                appId = appId + "freelead";
                break;
            case Q98_K:
            case Q98_K_FS:
                appId = appId + (Quadetec.isLpcbSource() ? (Quadetec.isPatternTraderUsCn() ? "charttrade_cn" : "charttrade") : "chartlead");
                break;
            case TREND_FS:
            case TREND:
                appId = appId + (Quadetec.isUsSimplifiedCnVariant() ? "trendtrade_cn" : "trendtrade");
                break;
            case STRATEGY:
                appId = appId + "strategylead";
                break;
            case WARRANT:
                appId = appId + "warrantlead";
                break;
            case PATTERN_TIPS:
                appId = appId + "pattern";
                break;
            case EarlyLearner:
                appId = appId + "pattern";
                break;
            case DIVERGENCE_TIPS:
                appId = appId + "divergence";
                break;
            case DIVERGENCE_TRADER:
                appId = appId + "divergencetrade";
                break;
            case Q98_L:
                appId = appId + "lightlead";
            case ARBITRAGE_TIPS:
                appId = appId + "arbitrage";
            case TIMING:
                appId = appId + "charttrade";
                break;
            default:
                break;
        }

        switch (Quadetec.getTelecomType()) {
            case CHT:
                appId = appId + "";
                break;
            case FET_CHT:
                appId = appId + (Quadetec.isQ98SProduct() ? "" : "");
                break;
            default:
                break;
        }

        return Quadetec.isPatternTraderTwGame() ? appId + "_game" : appId;
    }

    /**
     * Returns the app id except for Trend products and for Trend FS without a valid stored
     * account. Those cases get a region-based id only for the TREND product in the TW, CN or US
     * region; every other case returns null.
     */
    public static String getPlatformId() {
        if (!Quadetec.isTrendProduct() && (!Quadetec.isTrendFsProduct() || CredentialStore.hasValidStoredAccount())) {
            return getAppId();
        }
        String region;
        switch (Quadetec.getMarketRegion()) {
            case TW:
                region = "";
                break;
            case CN:
                region = "";
                break;
            case US:
                region = "";
                break;
            default:
                return null;
        }

        switch (Quadetec.getProduct()) {
            case TREND: {
                String platformId = region
                        + (Quadetec.isChannelPlusVariant() && Quadetec.isUsMarket() ? "_channel_pro" : "_earning_channel");
                return Quadetec.isUsSimplifiedCnVariant() ? platformId + "" : platformId;
            }
            default:
                return null;
        }
    }

    public static boolean isTrialExpired() {
        return trialExpired;
    }

    public static String getRegionSuffix() {
        String region = "";
        if (Quadetec.isTaiwanMarket()) {
            region = "";
        } else if (Quadetec.isChinaMarket()) {
            region = "";
        } else if (Quadetec.isUsMarket()) {
            region = Quadetec.isPatternTraderUsCn() ? "" : "";
        }
        return region;
    }

    public static void setTrialExpired(boolean b) {
        trialExpired = b;
    }

    /**
     * Read by reconnectRunnable to skip the auth-manager login; every exit of that run resets it
     * to false, so a true value affects only the next run.
     */
    private static boolean trialExpired = false;

    /**
     * On a background thread, posts the normalized device id, platform id and installer name to
     * the trial registration service. For a 200 reply it parses the JSON on the main thread:
     * status 0 or 1 with a non-empty message saves the message as the password hash and starts a
     * manual login, while any other content or bad JSON ends in onLoginFailure. Other HTTP codes
     * and I/O errors leave the session untouched.
     */
    public static void createTrialAccount() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpPost httpPost = new HttpPost("https://reg.acme.example/api/CreateTrial");
                    httpPost.setHeader("Content-Type", "application/json");

                    String data = "{\"account\":" + "\"" + CredentialStore.getNormalizedDeviceId() + "\",\"app_id\":" + "\""
                            + getPlatformId() + "\",\"platform\":" + "\"" + SystemUtils.getInstallerName() + "\"}";

                    httpPost.setEntity(new StringEntity(data));

                    HttpResponse response = (new DefaultHttpClient()).execute(httpPost);
                    if (response.getStatusLine().getStatusCode() == 200) {
                        final String msg = EntityUtils.toString(response.getEntity());
                        Quadetec.runOnMain(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    JSONObject jsonObj = new JSONObject(msg);
                                    int status = jsonObj.getInt("status");
                                    String message = jsonObj.getString("");
                                    if (status != 0 && status != 1 || message == null || message.length() <= 0) {
                                        onLoginFailure();
                                    } else {
                                        CredentialStore.savePasswordHash(message);
                                        onLoginSuccessShim();
                                    }
                                } catch (JSONException e) {
                                    onLoginFailure();
                                }
                            }
                        });
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public static String getEmptyString() {
        return "";
    }

    public static void noOp() {
    }

    static {
        // The stock endpoint starts with an empty host and port 2171 until setEndpoint or a login
        // reply supplies a server.
        stockEndpoint = new SocketClient("", 2171);
        loginEndpoint = new SocketClient(loginHost, loginPort);
        recvBuffer = new byte[6144];
        recvLength = 0;
        bufferLock = new Object();
        pendingPayload = null;
        pendingSize = 0;
        isVip = false;
        heartbeatAck = true;
        symbolNames = new HashMap<String, String>();
        yearList = new ArrayList<DateEntry>();

        // Maps (message type, command) pairs to the parsers parseBuffer dispatches to: Command
        // 0x0f answers LoginQuery, bCommand 2 answers ServerInfoQuery, Command 5 answers
        // KeepAliveQuery, and Securities 0x11 answers SecuritiesQuery.
        CallbackRegistry.register(SystemUtils.MessageType.Command, 0x0f, new ServerLoginParser());
        CallbackRegistry.register(SystemUtils.MessageType.Command, 5, new HeartbeatParser());
        CallbackRegistry.register(SystemUtils.MessageType.Command, 6, new ResultHandler());
        CallbackRegistry.register(SystemUtils.MessageType.bCommand, 6, new ResultParser());
        CallbackRegistry.register(SystemUtils.MessageType.bCommand, 1, new LoginResponseParser());
        CallbackRegistry.register(SystemUtils.MessageType.bCommand, 2, new LoginResponseParser());
        CallbackRegistry.register(SystemUtils.MessageType.Command, 0, new MessageParser());
        CallbackRegistry.register(SystemUtils.MessageType.Securities, 0, new MessageParser());
        CallbackRegistry.register(SystemUtils.MessageType.TA, 0, new MessageParser());
        CallbackRegistry.register(SystemUtils.MessageType.News, 0, new MessageParser());
        CallbackRegistry.register(SystemUtils.MessageType.KPI, 0, new MessageParser());
        CallbackRegistry.register(SystemUtils.MessageType.Securities, 0x10, new SymbolParser());
        CallbackRegistry.register(SystemUtils.MessageType.Securities, 0x17, new SymbolMapParser());
        CallbackRegistry.register(SystemUtils.MessageType.Securities, 0x11, new YearListParser());
        CallbackRegistry.register(SystemUtils.MessageType.Command, 3, new ChangePasswordParser());
        CallbackRegistry.register(SystemUtils.MessageType.ConsultancyVIP, 1, new ExpireInfoParser());

        // Loop of the reader thread: a positive read marks the link alive and parses the buffer; a
        // negative read reports the disconnect and ends the thread; a zero read just loops. It
        // also ends once a newer reader replaces it.
        readRunnable = new Runnable() {

            @Override
            public void run() {
                Thread thread = Thread.currentThread();

                while (readerThread == thread) {
                    int received = stockEndpoint.read();
                    if (received > 0) {
                        heartbeatAck = true;
                        parseBuffer();
                        continue;
                    }

                    if (received < 0) {
                        handleDisconnect();
                        break;
                    }
                }
            }
        };


        // Flushes the staging buffer after 100 ms, so several receivePacket calls in quick
        // succession go out as one send. bufferLock serializes the flush threads, and later ones
        // find recvLength at 0 and send nothing. Staged data is sent only when it starts with ESC
        // but is cleared in any case, and a failed send goes to handleDisconnect.
        parseRunnable = new Runnable() {

            @Override
            public void run() {
                try {
                    Thread.sleep(100L);
                    synchronized (bufferLock) {
                        byte[] payload = null;

                        synchronized (recvBuffer) {
                            synchronized (recvLength) {
                                if (recvLength > 0) {
                                    if (recvBuffer[0] == 27) {
                                        payload = new byte[recvLength];
                                        System.arraycopy(recvBuffer, 0, payload, 0, recvLength);
                                    }
                                    recvLength = 0;

                                    for (int idx = 0; idx < recvBuffer.length; idx++) {
                                        recvBuffer[idx] = 0;
                                    }
                                }
                            }
                        }

                        if (payload != null && !stockEndpoint.send(payload)) {
                            handleDisconnect();
                        }
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        };
        // Full login run started by login(). It clears caches, re-arms the heartbeat check for
        // automatic logins, then, while not logged in and still wanted, prepares the network,
        // obtains credentials (auth token path or loginWithAccount), reopens the stock socket,
        // starts the reader and sends the login packet. Every exit resets the trial-expired flag.
        reconnectRunnable = new Runnable() {
            @Override
            public void run() {
                Quadetec.clearCaches();
                if (autoLogin) {
                    // A run started by LoginHandler after a 200 result skips stopReconnect once.
                    if (!pendingReconnect) {
                        stopReconnect();
                    }
                    pendingReconnect = false;
                }
                skipNextResponse = false;
                if (!isLoggedIn() && connectWanted) {
                    if (!SocketClient.prepareNetwork()) {
                        if (!autoLogin) {
                            connectWanted = false;
                        }
                        handleDisconnect();
                        Quadetec.logNetworkErrorEvent();
                        setTrialExpired(false);
                        return;
                    }
                    // ApiV2 without a token alarm in place (no or near expiry) asks the auth
                    // manager to log in, unless the trial expired, and ends the run; the manager's
                    // 200 result restarts the login through LoginHandler.
                    if (Quadetec.isApiV2() && !scheduleTokenRelogin()) {
                        if (CredentialStore.getAccountId() != null
                                && !CredentialStore.getAccountId().equals("") && !isTrialExpired()) {
                            getAuthManager().login();
                        }
                        setTrialExpired(false);
                        return;
                    }
                    if (!Quadetec.isApiV2() && !loginWithAccount()) {
                        ProductConfig.initialize();
                        if (!autoLogin) {
                            connectWanted = false;
                        }
                        setTrialExpired(false);
                        return;
                    }
                    if (skipNextResponse) {
                        skipNextResponse = false;
                        connectWanted = false;
                        setTrialExpired(false);
                        return;
                    }
                    // The old socket is closed and a new SocketClient built from it, so each login
                    // uses a fresh connection.
                    if (stockEndpoint.isConnected()) {
                        stockEndpoint.disconnect();
                    }
                    stockEndpoint = new SocketClient(stockEndpoint);
                    if (!stockEndpoint.connect()) {
                        if (!autoLogin) {
                            connectWanted = false;
                        }
                        handleDisconnect();
                        Quadetec.logNetworkErrorEvent();
                        setTrialExpired(false);
                        return;
                    }
                    // The reader is started before the login packet is sent so the server's reply
                    // cannot arrive before anything is reading.
                    synchronized (readRunnable) {
                        readerThread = new Thread(null, readRunnable);
                        readerThread.start();
                    }
                    // The packet matches the mode: ServerInfoQuery (bCommand 2) in ApiV2 mode,
                    // LoginQuery (Command 15) otherwise; their replies reach LoginResponseParser
                    // and ServerLoginParser.
                    if (Quadetec.isApiV2()) {
                        PacketSender.sendPacket(new ServerInfoQuery(), null);
                    } else {
                        PacketSender.sendPacket(new LoginQuery(), null);
                    }
                }
                setTrialExpired(false);
            }

        };
        reconnectStage = 1;
        // A Handler built with no arguments binds to the current thread's Looper and throws
        // without one, so the class must first be loaded on a thread that has a Looper, such as
        // the main thread.
        handler = new LoginHandler();
    }

    /**
     * Receives the auth manager's result codes in arg1. On 200 it restarts the socket login if the
     * connection is still wanted; on 401 it sends a signup-initialization request whose payload is
     * encrypted with the bundled public key and Base64-encoded. A reply containing init.ok starts
     * a manual login, and any other reply shows the server's message, resets the session and
     * reports code 401.
     */
    private static class LoginHandler extends Handler {

        @Override
        public void handleMessage(Message message) {
            if (message.arg1 == 200) {
                if (connectWanted) {
                    pendingReconnect = true;
                    login(true);
                }
            } else if (message.arg1 == 401) {
                HttpRequest request;
                if (Quadetec.isTaiwanMarket()) {
                    request = new HttpRequest("https://www.acme-tw.example/fs_service/apiSignup/initial", HttpRequest.HttpMethod.POST);
                } else {
                    request = new HttpRequest("https://register.acme.example/fs_service/apiSignup/initial", HttpRequest.HttpMethod.POST);
                }

                String accountId = CredentialStore.getAccountId();
                // Without a stored account id there is nothing to register, so no request is made.
                if (accountId == null || accountId.equals("")) {
                    return;
                }

                String payload = "" + accountId + "\",\"app_id\":" + "\"" + getAppId() + "\",\"mac_id\":" + "\""
                        + SystemUtils.getDeviceId().trim() + "\"}";
                String body;
                try {
                    body = Base64.encodeToString(CryptoUtil.encryptWithPublicKey(payload,
                            Quadetec.getAppContext().getAssets().open(CryptoUtil.verifyFileName)), Base64.NO_WRAP);
                } catch (IOException e) {
                    e.printStackTrace();
                    body = null;
                }
                request.setBody(body);
                request.setCallback(new HttpRequest.ResponseCallback() {
                    @Override
                    public void onResponse(final String resp) {
                        Quadetec.runOnMain(new Runnable() {
                            @Override
                            public void run() {
                                if (resp.contains("init.ok")) {
                                    onLoginSuccessShim();
                                } else {
                                    try {
                                        Quadetec.showToast((String) new JSONObject(resp).get("message"));
                                        onLoginFailure();
                                        notifyLoginFailed("", 401);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        });
                    }
                });
                request.send();
            }
        }
    }

    /**
     * Passes the first payload byte (signed) as the change-password result to the ReloginCallback.
     */
    static class ChangePasswordParser implements CallbackRegistry.Callback {
        @Override
        public void onResult(SystemUtils.PacketHeader header) {
            Log.d("ChangePassword", "ParserOfChangePassword");
            byte result = header.bytes[header.offset];
            String resultText = Integer.toString(result);
            notifyRelogin(result);
            Log.d("ParserChangePassword", resultText);
        }
    }

    /**
     * Expects the password hash bytes in args[0]: marker bytes 5 and 38 bracket the hash copied
     * from byte 6, so a 32-byte hash fills bytes 6 to 37 and the body ends at byte 39.
     */
    public static class ChangePasswordQuery implements PacketSender.PacketWriter {
        @Override
        public void fillPacket(SystemUtils.PacketData data) {
            byte[] bytes = data.bytes;
            byte[] passwordHash = (byte[]) data.args[0];
            bytes[5] = 99;
            System.arraycopy(passwordHash, 0, bytes, 6, passwordHash.length);
            bytes[38] = 104;
            PacketSender.writeHeader(bytes, 39, SystemUtils.MessageType.Command, 3);
            Log.d("ChangePassword", "QueryOfChangePassword");
        }
    }

    /**
     * Told the message, error code and stage of a rejected login.
     */
    public interface LoginFailedListener {
        void onLoginFailed(final String message, final int errorCode, final int stage);
    }

    // screens that follow the connection's events (the drawer's login state)
    public interface EventListener {
        void onEvent(String message, int code, int stage);
    }

    /**
     * Called after the year list or the symbol table has been refreshed.
     */
    public interface LogoutCallback {
        void onLogout();
    }

    /**
     * Handles the Securities 0x11 reply requested by SecuritiesQuery. The first year and month
     * bytes become the first entry (type 1), and a zero in either leaves the list untouched. Then
     * each entry has a two-byte code and a name read up to 100 bytes; when the name is present its
     * year, month and type bytes follow. Years are stored as the byte plus 1960, so 0-255 covers
     * 1960-2215.
     */
    static class YearListParser implements CallbackRegistry.Callback {
        @Override
        public void onResult(SystemUtils.PacketHeader header) {
            String name = "";
            byte[] code = new byte[2];
            SystemUtils.PriceBitReader reader = new SystemUtils.PriceBitReader(header.bytes, header.offset * 8);
            int year = reader.readBits(8);
            int month = reader.readBits(8);
            if (year == 0 || month == 0) {
                return;
            }

            // The list is cleared only once a valid first year and month arrived, so a bad reply
            // keeps the previous list.
            Client.yearList.clear();
            DateEntry first = new DateEntry();
            first.name = "";
            first.year = year + 1960;
            first.month = month;
            first.type = 1;
            Client.yearList.add(first);
            int count = reader.readBits(8);
            if (count == 0) {
                return;
            }
            int type = 1;
            for (int i = 0; i < count; ++i) {
                for (int j = 0; j < 2; ++j) {
                    code[j] = (byte) reader.readBits(8);
                }

                String codeText;
                try {
                    codeText = new String(code, "UTF8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    codeText = "";
                }

                int nameLength = reader.readBits(8);
                if (nameLength > 0) {
                    int length = 100;
                    if (nameLength <= 100) {
                        length = nameLength;
                    }

                    byte[] nameBytes = new byte[length];

                    for (int j = 0; j < length; ++j) {
                        nameBytes[j] = (byte) reader.readBits(8);
                    }

                    try {
                        name = new String(nameBytes, "UTF8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        name = "";
                    }

                    year = reader.readBits(8);
                    month = reader.readBits(8);
                    type = reader.readBits(8);
                }

                // An entry is kept only when month, name and code are all non-empty.
                if (month > 0 && name.length() > 0 && codeText.length() > 0) {
                    DateEntry entry = new DateEntry();
                    entry.name = name;
                    entry.year = year + 1960;
                    entry.month = month;
                    entry.type = type;
                    Client.yearList.add(entry);
                }
            }

            Client.notifyListener();
        }
    }

    /**
     * Handles the VIP expiry reply: 16-bit today, a skipped 16-bit field and an entry count, then
     * per entry category, service type, expiry day and a flag byte. Only service type 31 updates
     * the account info, with status NORMAL when the expiry day is today or later and EXPIRE
     * otherwise.
     */
    static class ExpireInfoParser implements CallbackRegistry.Callback {
        @Override
        public void onResult(SystemUtils.PacketHeader header) {
            SystemUtils.PriceBitReader reader = new SystemUtils.PriceBitReader(header.bytes, header.offset * 8);
            int today = reader.readBits(16);
            reader.readBits(16);
            int vipCount = reader.readBits(16);

            for (int i = 0; i < vipCount; ++i) {
                int category = reader.readBits(8);
                int serviceType = reader.readBits(16);
                int expireDay = reader.readBits(16);
                // toBinaryString drops leading zeros, so a length of 8 means the top bit is set:
                // 0x80 gives "10000000" and true, 0x7F gives "1111111" and false.
                String flagBits = Integer.toBinaryString(reader.readBits(8));
                boolean expire;
                if (flagBits.length() < 8) {
                    expire = false;
                } else {
                    expire = flagBits.startsWith("1");
                }

                if (serviceType == 31) {
                    Client.getAccountInfo().setCategory(category);
                    Client.getAccountInfo().setServiceType(serviceType);
                    Client.getAccountInfo().setExpireDay(expireDay);
                    Client.getAccountInfo().setExpireFlag(expire);
                    if (expireDay >= today) {
                        Client.getAccountInfo().setStatus(AccountInfo.AccountStatus.NORMAL);
                    } else {
                        Client.getAccountInfo().setStatus(AccountInfo.AccountStatus.EXPIRE);
                    }
                }
            }

        }
    }

    /**
     * Handles the reply to LoginQuery. Result 2 maps the error code to a message, reports it and
     * notifies the listeners with code -1; code 10 also resets the session and closes the current
     * activity. Result 1 reads the VIP flag, deadline text, notification id, server message and
     * the semicolon-separated extra information, then marks the session logged in and starts the
     * app's follow-up requests.
     */
    static class ServerLoginParser implements CallbackRegistry.Callback {
        @Override
        public void onResult(SystemUtils.PacketHeader header) {
            // The one-shot skip consumes this reply without touching the session.
            if (Client.skipNextResponse) {
                Client.skipNextResponse = false;
                return;
            }
            SystemUtils.PriceBitReader reader = new SystemUtils.PriceBitReader(header.bytes, header.offset * 8);
            int result = reader.readBits(8);
            if (result != 1) {
                deadlineText = "";
                if (result == 2) {
                    String errorMessage = "";
                    switch (reader.readBits(8)) {
                        case 1:
                            errorMessage = Quadetec.getAppContext().getString(AppResources.StringRes.LoginErrMsg_PasswordError);
                            break;
                        case 2:
                            errorMessage = Quadetec.getAppContext().getString(AppResources.StringRes.LoginErrMsg_AccError);
                            break;
                        case 3:
                            errorMessage = Quadetec.getAppContext().getString(AppResources.StringRes.LoginErrMsg_NoSuchIMEI);
                            break;
                        case 4:
                            errorMessage = Quadetec.getAppContext().getString(AppResources.StringRes.LoginErrMsg_ServiceExpired);
                            break;
                        case 5:
                            errorMessage = Quadetec.getAppContext().getString(AppResources.StringRes.LoginErrMsg_ServiceNotAvailableMustRedirect);
                            break;
                        case 6:
                            errorMessage = Quadetec.getAppContext().getString(AppResources.StringRes.LoginErrMsg_ServiceUnavailableCurrently);
                            break;
                        case 7:
                            errorMessage = Quadetec.getAppContext().getString(AppResources.StringRes.LoginErrMsg_UnrecognizedMessage);
                            break;
                        case 8:
                            errorMessage = Quadetec.getAppContext().getString(AppResources.StringRes.LoginErrMsg_MiscellaneousError);
                            break;
                        case 9:
                            errorMessage = Quadetec.getAppContext().getString(AppResources.StringRes.LoginErrMsg_OTAVersionError);
                            break;
                        case 10: {
                            errorMessage = Quadetec.getAppContext().getString(AppResources.StringRes.LoginErrMsg_Version_Not_Support);
                            onLoginFailure();
                            final Activity activity = Quadetec.getActivity();
                            if (activity != null) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        activity.finish();
                                    }
                                });
                            }
                            break;
                        }
                        default:
                            break;
                    }

                    Quadetec.getActionType(Quadetec.getAppContext().getString(AppResources.StringRes.loginFail) + errorMessage);
                    int messageLength = reader.readBits(16);
                    byte[] message = new byte[messageLength];

                    for (int i = 0; i < messageLength; ++i) {
                        message[i] = (byte) reader.readBits(8);
                    }

                    String serverText;
                    try {
                        serverText = new String(message, "UTF8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        serverText = "";
                    }

                    if (serverText.compareTo("") != 0) {
                        Quadetec.getActionType(serverText);
                    }

                    notifyLoginFailed("", -1);
                }
                return;
            }

            // Four session bytes are read and decoded but the text is not kept; these reads only
            // move the reader to the next field.
            byte[] sessionBytes = new byte[4];
            for (int i = 0; i < 4; ++i) {
                sessionBytes[i] = (byte) reader.readBits(8);
            }

            try {
                new String(sessionBytes, "UTF8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            reader.readBits(16);
            if (reader.readBits(8) == 1) {
                Client.isVip = true;
            } else {
                Client.isVip = false;
            }

            int deadlineLength = reader.readBits(16);
            byte[] deadlineBytes = new byte[deadlineLength];

            for (int i = 0; i < deadlineLength; ++i) {
                deadlineBytes[i] = (byte) reader.readBits(8);
            }

            String deadline;
            try {
                deadline = new String(deadlineBytes, "UTF8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                deadline = "";
            }

            Client.deadlineText = deadline;
            int notificationId = reader.readBits(32);
            reader.skipBits(8);
            // Between the two strings the reader is realigned to a byte boundary, keeping the next
            // 16-bit length byte-aligned.
            Client.serverMessage = reader.readUtf8Fixed(reader.readBits(16));
            reader.alignByte();
            String extraInformation = reader.readUtf8Fixed(reader.readBits(16));
            Client.closeExpire = false;
            // Items are key=value pairs separated by semicolons:
            // "today_open_market=1,2;is_close_expire=1" gives openMarkets {"1","2"} and
            // closeExpire true.
            String[] separated = extraInformation.split(";");

            for (String item : separated) {
                if (item.contains("today_open_market")) {
                    Client.openMarkets = item.split("=")[1].split(",");
                }

                if (item.contains("is_close_expire=1")) {
                    Client.closeExpire = true;
                }
            }

            // These three flags flip together, so isLoggedIn, authenticated and the heartbeat
            // check all reflect the new session from here on.
            Client.authenticated = true;
            Client.loggedIn = true;
            Client.heartbeatAck = true;
            Log.d("ss", "extraInformation = " + extraInformation);
            Quadetec.initializeApp();
            if (!Quadetec.isTipsProduct()) {
                MarketInfo.requestMarketListing();
            }

            if (Quadetec.isTaiwanMarket() && Quadetec.hasAccountType()) {
                PacketSender.sendPacketDefault(new SecuritiesQuery(), null);
            }

            // A server message is shown as the expiry notice (500 ms later on the main thread)
            // when the contract closes and must be checked; otherwise it goes out as a
            // notification with the server-given id.
            if (Client.serverMessage.length() > 0) {
                if (Client.closeExpire && Quadetec.shouldCheckContract()) {
                    Runnable showMsg = new Runnable() {
                        @Override
                        public void run() {
                            Quadetec.setContractChecked(false);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Quadetec.showExpiryNotice();
                                }
                            }, 500L);
                        }
                    };
                    Quadetec.runOnMain(showMsg);
                } else {
                    NotificationHelper.showImportantNotification(Quadetec.getAppContext(), notificationId);
                }
            }
        }
    }

    /**
     * Stock-server login for the non-ApiV2 path, built from the credentials loginWithAccount
     * stored. Byte 5 is 2, byte 6 the account length and the account starts at byte 7, followed by
     * the 16-bit login type. Then come password, user name, "2.0", "Android" and the client name,
     * each length-prefixed, and finally the 32-byte SHA-256 of the user token. It is sent as
     * Command 15.
     */
    static class LoginQuery implements PacketSender.PacketWriter {
        @Override
        public void fillPacket(SystemUtils.PacketData data) {
            // With the skip flag set, the packet is left unfilled and the connection is no longer
            // wanted.
            if (Client.skipNextResponse) {
                Client.skipNextResponse = false;
                Client.connectWanted = false;
                return;
            }

            byte[] bytes = data.bytes;
            String account = Client.userAccount;
            String password = Client.userPassword;
            String name = Client.userName;
            String token = Client.userToken;
            String clientName = Client.buildClientName();
            SystemUtils.BitUtils.writeBits(bytes, 40, 8, Integer.parseInt("2"));
            SystemUtils.BitUtils.writeBits(bytes, 48, 8, account.length());
            int index = 7;

            for (int i = 0; i < account.length(); ++i) {
                SystemUtils.BitUtils.writeBits(bytes, index * 8, 8, account.charAt(i));
                ++index;
            }

            SystemUtils.BitUtils.writeBits(bytes, index * 8, 16, Client.loginType);
            index += 2;
            SystemUtils.BitUtils.writeBits(bytes, index * 8, 8, password.length());
            ++index;

            for (int i = 0; i < password.length(); ++i) {
                SystemUtils.BitUtils.writeBits(bytes, index * 8, 8, password.charAt(i));
                ++index;
            }

            SystemUtils.BitUtils.writeBits(bytes, index * 8, 8, name.length());
            ++index;

            for (int i = 0; i < name.length(); ++i) {
                SystemUtils.BitUtils.writeBits(bytes, index * 8, 8, name.charAt(i));
                ++index;
            }

            SystemUtils.BitUtils.writeBits(bytes, index * 8, 8, "2.0".length());
            ++index;

            for (int i = 0; i < "2.0".length(); ++i) {
                SystemUtils.BitUtils.writeBits(bytes, index * 8, 8, "2.0".charAt(i));
                ++index;
            }

            SystemUtils.BitUtils.writeBits(bytes, index * 8, 8, "Android".length());
            ++index;

            for (int i = 0; i < "Android".length(); ++i) {
                SystemUtils.BitUtils.writeBits(bytes, index * 8, 8, "Android".charAt(i));
                ++index;
            }

            SystemUtils.BitUtils.writeBits(bytes, index * 8, 8, clientName.length());
            ++index;

            for (int i = 0; i < clientName.length(); ++i) {
                SystemUtils.BitUtils.writeBits(bytes, index * 8, 8, clientName.charAt(i));
                ++index;
            }

            // A SHA-256 digest is 32 bytes, so the loop copies it whole; the zero branch only pads
            // a shorter result.
            byte[] hash = CryptoUtil.sha256(token);

            for (int i = 0; i < 32; ++i) {
                if (i < hash.length) {
                    SystemUtils.BitUtils.writeBits(bytes, index * 8, 8, hash[i] & 255);
                } else {
                    SystemUtils.BitUtils.writeBits(bytes, index * 8, 8, 0);
                }

                ++index;
            }

            for (int i = 0; i < "".length(); ++i) {
                SystemUtils.BitUtils.writeBits(bytes, index * 8, 8, "".charAt(i));
                ++index;
            }

            PacketSender.writeHeader(bytes, index, SystemUtils.MessageType.Command, 15);
        }
    }

    /**
     * Delayed login used by scheduleRelogin: clears caches and sleeps the given delay, then, if
     * still logged out and wanted, follows the same steps as reconnectRunnable. ApiV2 always hands
     * over to the auth manager without checking the token expiry, and a successful socket connect
     * also shows the reconnecting notice. Every exit clears reloginPending so the next
     * scheduleRelogin can run.
     */
    private static class ReloginTask implements Runnable {

        private final int delay;

        ReloginTask(int delay) {
            this.delay = delay;
        }

        @Override
        public void run() {
            Quadetec.clearCaches();

            try {
                Thread.sleep((long) this.delay);
            } catch (InterruptedException e) {
                e.printStackTrace();
                Client.reloginPending = false;
                return;
            }

            Client.skipNextResponse = false;
            if (!Client.isLoggedIn() && Client.connectWanted) {
                if (Quadetec.isApiV2()) {
                    if (CredentialStore.getAccountId() != null) {
                        if (!CredentialStore.getAccountId().equals("")) {
                            Client.getAuthManager().login();
                        }
                    }
                    Client.reloginPending = false;
                    return;
                } else if (!Client.loginWithAccount()) {
                    ProductConfig.initialize();
                    Client.reloginPending = false;
                    return;
                } else if (Client.skipNextResponse) {
                    Client.skipNextResponse = false;
                    Client.connectWanted = false;
                } else {
                    if (Client.stockEndpoint.isConnected()) {
                        Client.stockEndpoint.disconnect();
                    }

                    Client.stockEndpoint = new SocketClient(Client.stockEndpoint);
                    if (Client.stockEndpoint.connect()) {
                        synchronized (Client.readRunnable) {
                            Client.readerThread = new Thread(null, Client.readRunnable);
                            Client.readerThread.start();
                        }

                        Quadetec.showReconnecting();
                        if (Quadetec.isApiV2()) {
                            PacketSender.sendPacket(new ServerInfoQuery(), null);
                        } else {
                            PacketSender.sendPacket(new LoginQuery(), null);
                        }
                    } else {
                        // A failed connect clears the flag before handleDisconnect so that its
                        // backoff scheduleRelogin is not refused.
                        Client.reloginPending = false;
                        Client.handleDisconnect();
                        return;
                    }
                }
            }

            Client.reloginPending = false;
        }

    }

    /**
     * Handles bCommand 6 while logged in: skips 48 bits, a next byte of 1 clears connectWanted, a
     * UTF-8 message is shown as a toast, and the entire received packet (header included) is
     * echoed back as bCommand 6 through ChangeQuery.
     */
    private static class ResultParser implements CallbackRegistry.Callback {
        @Override
        public void onResult(SystemUtils.PacketHeader header) {
            if (Client.isLoggedIn()) {
                SystemUtils.BitReader reader = new SystemUtils.BitReader(header.bytes, header.offset * 8);
                reader.skipBits(48);
                if (reader.readBits(8) == 1) {
                    Client.connectWanted = false;
                }

                String message = reader.readUtf8String();
                if (message.length() != 0) {
                    Quadetec.showToast(message);
                }

                PacketSender.sendPacketDefault(new ChangeQuery(), new Object[]{header.bytes});
            }
        }
    }

    /**
     * Handles Securities 0x17: only version 2 with a non-zero count is read. Each entry is a
     * two-byte code, a name up to 100 bytes and, when a name is present, a 32-bit value; entries
     * with a positive value, a name and a code land in symbolNames under "name:code".
     */
    static class SymbolMapParser implements CallbackRegistry.Callback {

        @Override
        public void onResult(SystemUtils.PacketHeader header) {
            byte[] code = new byte[2];
            SystemUtils.PriceBitReader reader = new SystemUtils.PriceBitReader(header.bytes, header.offset * 8);
            int version = reader.readBits(8);
            int count = reader.readBits(8);
            if (version != 2) {
                return;
            }
            if (count == 0) {
                return;
            }

            String name = "";
            for (int i = 0; i < count; ++i) {
                for (int j = 0; j < 2; ++j) {
                    code[j] = (byte) reader.readBits(8);
                }

                String codeText;
                try {
                    codeText = new String(code, "UTF8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    codeText = "";
                }

                int nameLength = reader.readBits(8);
                int value;
                if (nameLength > 0) {
                    int length = 100;
                    if (nameLength <= 100) {
                        length = nameLength;
                    }

                    byte[] nameBytes = new byte[length];

                    for (int j = 0; j < length; ++j) {
                        nameBytes[j] = (byte) reader.readBits(8);
                    }

                    try {
                        name = new String(nameBytes, "UTF8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        name = "";
                    }

                    value = reader.readBits(32);
                } else {
                    value = 0;
                }

                if (value > 0 && name.length() > 0 && codeText.length() > 0) {
                    String key = name + ":" + codeText;
                    if (Client.symbolNames.get(key) == null) {
                        Client.symbolNames.put(key, String.valueOf(value));
                    }
                }
            }

            Client.notifyListener();
        }
    }

    /**
     * Handles the reply to ServerInfoQuery (and bCommand 1): a 16-bit HTTP-like status, then error
     * text, server message and extra information, each with a 16-bit length. The extra information
     * is applied even on failure. 400 and 401 stop the connection and reset the auth service info,
     * 500 and 503 schedule a backoff relogin, 505 shows the version error and ends the session,
     * and every failure notifies the listeners with code -1.
     */
    static class LoginResponseParser implements CallbackRegistry.Callback {
        @Override
        public void onResult(SystemUtils.PacketHeader header) {

            if (Client.skipNextResponse) {
                Client.skipNextResponse = false;
                return;
            }

            SystemUtils.PriceBitReader reader = new SystemUtils.PriceBitReader(header.bytes, header.offset * 8);
            int status = reader.readBits(16);
            String errorMessage = reader.readUtf8Fixed(reader.readBits(16));
            Client.serverMessage = reader.readUtf8Fixed(reader.readBits(16));
            String extraInformation = reader.readUtf8Fixed(reader.readBits(16));
            Client.closeExpire = false;

            for (String item : extraInformation.split(";")) {
                if (item.contains("today_open_market")) {
                    Client.openMarkets = item.split("=")[1].split(",");
                }

                if (item.contains("is_close_expire=1")) {
                    Client.closeExpire = true;
                }
            }

            if (status != 200) {
                Client.notifyLoginFailed("", -1);
                if (status != 400 && status != 401) {
                    if (status == 500 || status == 503) {
                        Client.scheduleRelogin(Client.nextRetryDelay());
                    } else if (status == 505) {
                        ToastHelper.showToastRes(Quadetec.getAppContext(), AppResources.StringRes.LoginErrMsg_Version_Not_Support);
                        Client.connectWanted = false;
                        Client.onLoginFailure();
                    }
                } else {
                    Client.connectWanted = false;
                    Client.getAuthManager().resetServiceInfo();
                }

                if (errorMessage.length() > 0) {
                    Quadetec.getActionType(Quadetec.getAppContext().getString(AppResources.StringRes.loginFail) + errorMessage);
                }
                return;
            }

            // Success uses the deadline date stored earlier for the status text, marks the session
            // live and clears the stored logged-out preference.
            Client.deadlineText = Quadetec.getAppContext().getString(AppResources.StringRes.deadline_title) + " " + Client.getDeadlineDate();
            Client.authenticated = true;
            Client.loggedIn = true;
            Client.heartbeatAck = true;
            PreferenceStore.getInstance(Quadetec.getAppContext()).setLoggedOut(false);
            Quadetec.initializeApp();
            if (Client.serverMessage.length() > 0) {
                // The expiry notice also requires a known deadline date; otherwise the server
                // message becomes a notification with id 0.
                if (Client.closeExpire && !Client.getDeadlineDate().equals("") && Quadetec.shouldCheckContract()) {
                    Runnable showMsg = new Runnable() {
                        @Override
                        public void run() {
                            Quadetec.setContractChecked(false);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Quadetec.showExpiryNotice();
                                }
                            }, 500L);
                        }
                    };
                    Quadetec.runOnMain(showMsg);
                } else {
                    NotificationHelper.showImportantNotification(Quadetec.getAppContext(), 0);
                }
            }

            if (!Quadetec.isTipsProduct()) {
                MarketInfo.requestMarketListing();
            }

            if (Quadetec.isLpcbSource() && Quadetec.getMenuState() == Quadetec.MenuState.ENABLE) {
                BookDownloader.startDownload();
            }

            if (Quadetec.isTaiwanMarket() && Quadetec.hasAccountType()) {
                PacketSender.sendPacketDefault(new SecuritiesQuery(), null);
            }
        }
    }

    /**
     * Sends a header-only packet (body length 5) of type Securities 0x11, answered through
     * YearListParser.
     */
    public static class SecuritiesQuery implements PacketSender.PacketWriter {

        @Override
        public void fillPacket(SystemUtils.PacketData data) {
            PacketSender.writeHeader(data.bytes, 5, SystemUtils.MessageType.Securities, 0x11);
        }
    }

    /**
     * Copies the packet passed in args[0] byte by byte from offset 5 and sends it as bCommand 6.
     */
    private static class ChangeQuery implements PacketSender.PacketWriter {

        @Override
        public void fillPacket(SystemUtils.PacketData data) {
            byte[] bytes = data.bytes;
            byte[] echoed = (byte[]) data.args[0];
            int index = 5;

            for (int i = 0; i < echoed.length; ++i) {
                SystemUtils.BitUtils.writeBits(bytes, index * 8, 8, echoed[i]);
                ++index;
            }

            PacketSender.writeHeader(bytes, index, SystemUtils.MessageType.bCommand, 6);
        }
    }

    /**
     * Answers a Command 6 while logged in by echoing the whole packet back through TimeQuery.
     */
    static class ResultHandler implements CallbackRegistry.Callback {
        @Override
        public void onResult(SystemUtils.PacketHeader header) {
            if (Client.isLoggedIn()) {
                PacketSender.sendPacketDefault(new TimeQuery(), new Object[]{header.bytes});
            }

        }
    }

    /**
     * ApiV2 login packet: byte 5 holds the account length and the account starts at byte 6. It is
     * followed by token expiry, device id, platform id, access token, client name and region code,
     * each with an 8-bit length prefix, and sent as bCommand 2. Without a stored account the
     * packet stays unfilled.
     */
    static class ServerInfoQuery implements PacketSender.PacketWriter {
        @Override
        public void fillPacket(SystemUtils.PacketData data) {
            if (Client.skipNextResponse) {
                Client.skipNextResponse = false;
                Client.connectWanted = false;
                return;
            }

            byte[] bytes = data.bytes;

            String accountId = CredentialStore.getAccountId();
            if (accountId == null || accountId.equals("")) {
                return;
            }

            String tokenExpiry = Client.getAuthManager().getServiceInfo().getTokenExpiry();
            String deviceId = SystemUtils.getDeviceId();
            Client.getAuthManager().getServiceInfo().getSessionId();
            String appId = Client.getPlatformId();
            String accessToken = Client.getAuthManager().getServiceInfo().getAccessToken();
            String clientName = Client.buildClientName();
            String regionCode = Client.getRegionSuffix();
            SystemUtils.BitUtils.writeBits(bytes, 40, 8, accountId.length());
            int index = 6;

            for (int i = 0; i < accountId.length(); ++i) {
                SystemUtils.BitUtils.writeBits(bytes, index * 8, 8, accountId.charAt(i));
                ++index;
            }

            SystemUtils.BitUtils.writeBits(bytes, index * 8, 8, tokenExpiry.length());
            ++index;

            for (int i = 0; i < tokenExpiry.length(); ++i) {
                SystemUtils.BitUtils.writeBits(bytes, index * 8, 8, tokenExpiry.charAt(i));
                ++index;
            }

            if (deviceId == null) {
                deviceId = "";
            }
            SystemUtils.BitUtils.writeBits(bytes, index * 8, 8, deviceId.length());
            ++index;

            for (int i = 0; i < deviceId.length(); ++i) {
                SystemUtils.BitUtils.writeBits(bytes, index * 8, 8, deviceId.charAt(i));
                ++index;
            }

            SystemUtils.BitUtils.writeBits(bytes, index * 8, 8, appId.length());
            ++index;

            for (int i = 0; i < appId.length(); ++i) {
                SystemUtils.BitUtils.writeBits(bytes, index * 8, 8, appId.charAt(i));
                ++index;
            }

            SystemUtils.BitUtils.writeBits(bytes, index * 8, 8, accessToken.length());
            ++index;

            for (int i = 0; i < accessToken.length(); ++i) {
                SystemUtils.BitUtils.writeBits(bytes, index * 8, 8, accessToken.charAt(i));
                ++index;
            }

            SystemUtils.BitUtils.writeBits(bytes, index * 8, 8, clientName.length());
            ++index;

            for (int i = 0; i < clientName.length(); ++i) {
                SystemUtils.BitUtils.writeBits(bytes, index * 8, 8, clientName.charAt(i));
                ++index;
            }

            SystemUtils.BitUtils.writeBits(bytes, index * 8, 8, regionCode.length());
            ++index;

            for (int i = 0; i < regionCode.length(); ++i) {
                SystemUtils.BitUtils.writeBits(bytes, index * 8, 8, regionCode.charAt(i));
                ++index;
            }

            PacketSender.writeHeader(bytes, index, SystemUtils.MessageType.bCommand, 2);
        }
    }

    /**
     * Copies the packet passed in args[0] from offset 5 and sends it back as Command 6.
     */
    static class TimeQuery implements PacketSender.PacketWriter {

        @Override
        public void fillPacket(SystemUtils.PacketData data) {
            byte[] bytes = data.bytes;
            byte[] echoed = (byte[]) data.args[0];
            int index = 5;

            for (int i = 0; i < echoed.length; ++i) {
                SystemUtils.BitUtils.writeBits(bytes, index * 8, 8, echoed[i]);
                ++index;
            }

            PacketSender.writeHeader(bytes, index, SystemUtils.MessageType.Command, 6);
        }
    }

    /**
     * Handles Securities 0x10 like SymbolMapParser but with a 16-bit value per entry; both write
     * into the same symbolNames table, and whichever stores a key first keeps it.
     */
    static class SymbolParser implements CallbackRegistry.Callback {
        @Override
        public void onResult(SystemUtils.PacketHeader header) {
            byte[] code = new byte[2];
            SystemUtils.PriceBitReader reader = new SystemUtils.PriceBitReader(header.bytes, header.offset * 8);
            int version = reader.readBits(8);
            int count = reader.readBits(8);
            if (version != 2) {
                return;
            }
            if (count == 0) {
                return;
            }

            String name = "";
            for (int i = 0; i < count; ++i) {
                for (int j = 0; j < 2; ++j) {
                    code[j] = (byte) reader.readBits(8);
                }

                String codeText;
                try {
                    codeText = new String(code, "UTF8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    codeText = "";
                }

                int nameLength = reader.readBits(8);
                int value;
                if (nameLength > 0) {
                    int length = 100;
                    if (nameLength <= 100) {
                        length = nameLength;
                    }

                    byte[] nameBytes = new byte[length];

                    for (int j = 0; j < length; ++j) {
                        nameBytes[j] = (byte) reader.readBits(8);
                    }

                    try {
                        name = new String(nameBytes, "UTF8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        name = "";
                    }

                    value = reader.readBits(16);
                } else {
                    value = 0;
                }

                if (value > 0 && name.length() > 0 && codeText.length() > 0) {
                    String key = name + ":" + codeText;
                    if (Client.symbolNames.get(key) == null) {
                        Client.symbolNames.put(key, String.valueOf(value));
                    }
                }
            }

            Client.notifyListener();
        }
    }

    /**
     * Skips one byte, reads a text with an 8-bit length and hands any non-empty text to the app's
     * network-error log.
     */
    static class MessageParser implements CallbackRegistry.Callback {
        @Override
        public void onResult(SystemUtils.PacketHeader header) {
            SystemUtils.PriceBitReader reader = new SystemUtils.PriceBitReader(header.bytes, header.offset * 8);
            reader.readBits(8);
            int length = reader.readBits(8);
            if (length <= 0)
                return;

            if (length > 256)
                length = 256;

            byte[] bytes = new byte[length];
            for (int i = 0; i < length; ++i)
                bytes[i] = (byte) reader.readBits(8);

            String message;
            try {
                message = new String(bytes, "UTF8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                message = "";
            }

            if (message.compareTo("") != 0)
                Quadetec.logNetworkError(message);

        }
    }

    /**
     * Reply to KeepAliveQuery; marks the link alive for the next KeepAliveTask tick.
     */
    static class HeartbeatParser implements CallbackRegistry.Callback {

        @Override
        public void onResult(SystemUtils.PacketHeader header) {
            Client.heartbeatAck = true;
        }
    }

    /**
     * The heartbeat body is the ASCII text "Keep Alive" from offset 5, sent as Command 5.
     */
    static class KeepAliveQuery implements PacketSender.PacketWriter {

        @Override
        public void fillPacket(SystemUtils.PacketData data) {
            byte[] bytes = data.bytes;
            int index = 5;

            for (int i = 0; i < "Keep Alive".length(); ++i) {
                SystemUtils.BitUtils.writeBits(bytes, index * 8, 8, "Keep Alive".charAt(i));
                ++index;
            }

            PacketSender.writeHeader(bytes, index, SystemUtils.MessageType.Command, 5);
        }
    }

    /**
     * Runs every 30 s. While the connection is wanted, a flag still false since the last tick
     * triggers relogin; otherwise the flag is cleared and, when logged in, a heartbeat is sent. A
     * heartbeat sent at one tick with no reply or data before the next tick 30 s later leads to a
     * relogin 3 s after that. When the connection is not wanted the flag is held true, so wanting
     * it again does not relogin at once.
     */
    public static class KeepAliveTask extends TimerTask {

        @Override
        public void run() {
            if (Client.connectWanted) {
                if (!Client.heartbeatAck) {
                    Client.relogin();
                } else {
                    heartbeatAck = false;
                    if (Client.isLoggedIn()) {
                        PacketSender.sendPacketDefault(new KeepAliveQuery(), null);
                    }
                }
            } else {
                Client.heartbeatAck = true;
            }
        }
    }

    /**
     * One row of the year list built by YearListParser: name, full year (byte plus 1960), month
     * and type.
     */
    public static class DateEntry {
        private String name;
        private int year;
        private int month;
        private int type;
    }

    /**
     * Receives the signed result byte of a change-password reply.
     */
    public interface ReloginCallback {
        void onRelogin(int result);
    }
}
