/*
 * Keeps one shared socket connection over Wi‑Fi and runs one command at a time through it.
 * sendCommand claims the busy flag and hands the work to a thread pool. sendCommandCore writes the
 * command bytes through getSocket, which requests a Wi‑Fi network, binds a new socket to it and
 * connects. waitForResponse then polls the input stream until a reply arrives or the time runs
 * out, and retry reconnects and resends before reporting failure. Outcomes of a send are posted to
 * the main thread, and setContext must be called before any send because getSocket uses the
 * connectivity manager it sets.
 */
package com.selsatra.editor.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

import com.selsatra.editor.BuildConfig;
import com.selsatra.editor.CurrentApplication;
import com.selsatra.editor.R;
import com.selsatra.editor.biz.PrinterConfig;
import com.selsatra.editor.biz.Utils;
import com.selsatra.editor.callbacks.DataCallback;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.lang3.ArrayUtils;

public class Engine
{

    // region network
    // region consts
    private final int retryMax = 2;
    // endregion consts

    // region member variables
    private Socket socket = null;
    /**
     * Set by setContext; getSocket needs it to request the Wi‑Fi network.
     */
    private ConnectivityManager cm;
    /**
     * Callback of the latest network request; getSocket registers a new one before unregistering
     * the one it replaces.
     */
    private ConnectivityManager.NetworkCallback networkCallback;
    /**
     * Becomes true once onAvailable has bound the current socket to the network; reconnect clears
     * it.
     */
    private boolean bound = false;
    /**
     * Non-null only while getSocket is waiting for onAvailable, which notifies it to end the wait
     * early.
     */
    private Object waitLock = null;
    /**
     * Counts failed attempts of the command in flight; it is reset to 0 on success and on final
     * failure.
     */
    private int retryCount = 0;
    /**
     * Volatile because the caller's thread and pool threads both read and write it.
     */
    private volatile boolean processing = false;
    /**
     * Kept with processingDataCallback so reSendCommand can send the same command again after a
     * reconnect.
     */
    private Command processingCommand = null;
    private DataCallback processingDataCallback = null;
    /**
     * Default reply timeout in milliseconds, used when a command's own getTimeout is null.
     */
    private final int timeout = CurrentApplication.getResource().getInteger(R.integer.timeout);
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private Handler uiHandler = new Handler(Looper.getMainLooper());
    private final Object lock = new Object();
    /**
     * Reply bytes gathered across polls; cleared before each write so earlier bytes never join a
     * new reply.
     */
    private List<Byte> buffer = new ArrayList<>();
    /**
     * Time of the last write; waitForResponse measures its timeout from here.
     */
    private long tStart;
    private boolean connected;
    // endregion member variables

    // region methods
    private static Engine instance;

    /**
     * Creates the shared instance on first call and returns it afterwards.
     */
    public static Engine get()
    {
        if (instance == null)
        {
            instance = new Engine();
        }
        return instance;
    }

    private Engine()
    {

    }

    protected void setKeepaliveSocketOptions(Socket socket, int idle, int intvl, int cnt)
    {
        try {
            socket.setKeepAlive(true);
        } catch (Exception e) {
            // keep-alive is optional
        }
    }

    public WifiManager getWifi() {
        if (this.wifi==null) {
            // Requires setContext to have run; otherwise this throws with the message "Context".
            Objects.requireNonNull(context, "Context");
            this.wifi=(WifiManager)context.getSystemService(Context.WIFI_SERVICE);
        }

        return(wifi);
    }

    /**
     * Closes the old socket and builds a new one through getSocket; returns true only when the new
     * socket connected.
     */
    private boolean reconnect()
    {

        if (socket!=null)
        {
            try
            {
                socket.close();
            } catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        socket = null;
        bound = false;
        return getSocket() != null;
    }

    /**
     * Returns the existing socket unchanged when there is one; otherwise requests Wi‑Fi, waits for
     * the bind and connects.
     */
    private Socket getSocket()
    {
        if (null == socket)
        {
            socket = new Socket();

            NetworkRequest.Builder builder = new NetworkRequest.Builder();
            builder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI);

            // The request made for the previous socket is released once this one is in place.
            ConnectivityManager.NetworkCallback previous = networkCallback;
            // onAvailable runs on a system thread, so it reaches getSocket only through the bound
            // flag and waitLock.
            cm.requestNetwork(builder.build(), networkCallback = new ConnectivityManager.NetworkCallback()
            {
                @Override
                public void onAvailable(Network network)
                {
                    try
                    {
                        // If a failed connect has cleared the socket, a new one is made so the
                        // bind has a target.
                        if (socket==null){
                            socket = new Socket();
                        }
                        network.bindSocket(socket);
                        bound = true;
                    } catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                    // Wakes getSocket early instead of letting it wait for the full timeout.
                    if (waitLock != null)
                    {
                        try
                        {
                            synchronized (waitLock)
                            {
                                waitLock.notify();
                            }
                        } catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                }

            });
            if (previous != null)
            {
                cm.unregisterNetworkCallback(previous);
            }
            try
            {
                // Waits at most BuildConfig.TIMEOUT milliseconds, and only if the callback has not
                // already bound the socket and no other wait is in progress.
                if (!bound && waitLock == null)
                {
                    waitLock = new Object();
                    synchronized (waitLock)
                    {
                        waitLock.wait(BuildConfig.TIMEOUT);
                        waitLock = null;
                    }
                }
                // Without a bind by the end of the wait, the caller gets null.
                if (bound)
                {
                    try
                    {
                        // Host and port come from app resources, and the connect is limited by the
                        // connectTimeout resource.
                        InetSocketAddress hostAddress = new InetSocketAddress(CurrentApplication.getResource().getString(R.string.ip), (CurrentApplication.getResource().getInteger(R.integer.port)));
                        socket.connect(hostAddress, CurrentApplication.getResource().getInteger(R.integer.connectTimeout));
                        setKeepaliveSocketOptions(socket, 10, 10, 1);
                        setConnected(true);
                    } catch (IOException e)
                    {
                        // Clearing the socket makes this call return null and the next call build
                        // a fresh socket.
                        socket = null;
                        setConnected(false);
                        e.printStackTrace();
                    }
                } else
                {
                    return null;
                }
            } catch (InterruptedException e)
            {
                if (bound)
                {
                    socket = null;
                    setConnected(false);
                    e.printStackTrace();
                } else
                {
                    return null;
                }
            }

        }
        return socket;
    }

    /**
     * With IsNoHd set, the command's dummy result is returned at once on the calling thread and
     * nothing is sent.
     */
    public <T extends Command> void sendCommand(T command, DataCallback callback) {
        if (CurrentApplication.IsNoHd()) {
            if (callback != null) callback.act(new Result<>(command, Result.EnumResult.Success, command.getDummyResult()));
            return;
        }
        // Only one command is in flight at a time. A second caller gets Busy and nothing is
        // queued. The check and the flag are taken together under lock.
        synchronized (lock) {
            if (processing) {
                if (callback != null) {
                    callback.act(new Result<>(Result.EnumResult.Busy,null));
                }
                return;
            }
            processing = true;
        }
        processingCommand = command;
        processingDataCallback = callback;
        // Runs on a pool thread; an I/O failure or an interruption is treated as NoConnection and
        // goes through retry.
        executor.execute(() -> {
            try {
                sendCommandCore(command, callback);
            } catch (IOException | InterruptedException e) {
                e.printStackTrace();
                retry(callback, new Result<>(Result.EnumResult.NoConnection, null));
            }
        });
    }

    /**
     * Resends the stored command with its stored callback, marking the engine busy again.
     */
    public <T extends Command> void reSendCommand() {

        executor.execute(() -> {
            try {
                processing = true;
                sendCommandCore(processingCommand, processingDataCallback);
            } catch (IOException | InterruptedException e) {
                e.printStackTrace();
                retry(processingDataCallback, new Result<>(Result.EnumResult.NoConnection, null));
            }
        });
    }

    /**
     * Writes the command and polls for the reply, wrapping the callback so it runs on the main
     * thread. Without a socket it reports NoConnection and frees the engine without retrying.
     */
    public <T extends Command> void sendCommandCore(T command, DataCallback<T> callback) throws IOException, InterruptedException {
        if (getSocket() != null) {
            buffer.clear();
            getSocket().getOutputStream().write(command.getCommandBytes());

            tStart = System.currentTimeMillis();
            int effectiveTimeout;
            // A command's own timeout overrides the default.
            if (command.getTimeout() == null) {
                effectiveTimeout = timeout;
            } else {
                effectiveTimeout = command.getTimeout();
            }
            this.waitForResponse(command, effectiveTimeout, new DataCallback<T>() {
                @Override
                public void act(Result<T> data) {
                    if (callback != null) {
                        uiHandler.post(()->callback.act(data));
                    }
                }
            });
        } else {
            processing = false;
            if (callback != null) {
                uiHandler.post(()-> callback.act(new Result<>(Result.EnumResult.NoConnection, null)));
            }
            processingCommand = null;
            processingDataCallback = null;
        }

    }

    /**
     * Polls by recursion: each call reads only the bytes available now, and while time remains
     * with nothing usable it sleeps breathDelay and calls itself again, measuring from the same
     * tStart.
     */
    private <T extends Command> void waitForResponse(T command, int timeout, DataCallback<T> callback) throws IOException, InterruptedException {
        boolean hasError = false;
        byte[] data = new byte[]{};

        InputStream is = null;
        int i;
        try {
            is = getSocket().getInputStream();
            while( is.available() > 0) {
                i = is.read();
                if(i==-1) {
                    break;
                }
                this.buffer.add((byte) i);
            }
            // The first three buffered bytes are handed to the command as its byte counter.
            if (command.hasByteCounter()) {
                if (buffer.size()>=3) {
                    command.setByteCounter(new byte[]{buffer.get(0), buffer.get(1), buffer.get(2)});
                }
            }
            data = ArrayUtils.toPrimitive(this.buffer.toArray(new Byte[0]));
        } catch (Exception e) {
            hasError = true;
        }
        // A counted frame is whole once it holds its counter plus the 3 counter bytes.
        boolean shortFrame = command.hasByteCounter() && this.buffer.size() < command.getByteCounter()+3;
        if (System.currentTimeMillis() - tStart < timeout &&
                (hasError ||
                        data.length == 0 ||
                        shortFrame)) {
            Thread.sleep(CurrentApplication.getResource().getInteger(R.integer.breathDelay));
            waitForResponse(command, command.getTimeout()!=null?command.getTimeout():timeout, callback);
        } else {
            // A counted frame still short of counter plus 3 bytes goes to retry like no reply.
            if (data.length > 0 && !shortFrame) {
                retryCount = 0;
                processing = false;
                if (command.hasByteCounter()) {
                    // Keeps only the counted bytes after the 3 counter bytes; with a counter of 10
                    // this is bytes 3 to 12, and any surplus is dropped.
                    data = Arrays.copyOfRange(data, 3, command.getByteCounter()+3);
                } else {
                    if (command.trimOnZero) {
                        data = Utils.extract(data);
                    }
                }

                // processing is cleared before this call, so the callback may send the next
                // command straight away.
                callback.act(new Result<>(command, Result.EnumResult.Success, data));
                processingCommand = null;
                processingDataCallback = null;
            } else {
                // Nothing, or only part of a counted frame, arrived before the timeout, so the
                // command counts as a Timeout and goes to retry.
                Thread.sleep(CurrentApplication.getResource().getInteger(R.integer.breathDelay));
                this.retry(callback, new Result<>(command, Result.EnumResult.Timeout));
            }

        }
    }

    public boolean isConnected() {
        return connected;
    }

    /**
     * Set true after a successful connect and false when a connect fails or is interrupted.
     */
    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    private Context context;

    public Context getContext() {
        return context;
    }

    /**
     * Must be called before any send, since getSocket uses the connectivity manager taken here.
     */
    public void setContext(Context context) {
        this.context = context;
        this.cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    private WifiManager wifi;

    /**
     * With retryMax 2, the first and second failures reconnect and resend, and the third reports
     * failedResult, so a command goes out at most three times. A failed reconnect reports the
     * failure at once.
     */
    private <T extends Command> void retry(DataCallback<T> callback, Result<T> failedResult)
    {
        retryCount++;
        if (retryCount <= retryMax)
        {
            boolean ok = reconnect();
            if (ok)
            {
                // processing stays true while resending, so other senders keep getting Busy.
                this.reSendCommand();
            } else
            {
                retryCount = 0;
                processing = false;
                if (callback != null)
                {
                    uiHandler.post(()-> callback.act(failedResult));
                }
                processingCommand = null;
                processingDataCallback = null;
            }
        } else
        {
            retryCount = 0;
            processing = false;
            if (callback != null)
            {
                uiHandler.post(()-> callback.act(failedResult));
            }
            processingCommand = null;
            processingDataCallback = null;
        }
    }
    // endregion network

    // region printer

    private String serial;
    private String kind;
    private boolean validKind;
    private PrinterConfig printerConfig;

    public String getSerial()
    {
        return serial;
    }

    public void setSerial(String value)
    {
        serial = value;
    }

    public String getKind()
    {
        return kind;
    }

    /**
     * The kind is valid when, after double quotes are turned into spaces and the ends trimmed, it
     * starts with "TEK-". Any cached config is dropped.
     */
    public void setKind(String value)
    {
        kind = value;
        printerConfig = null;
        if (kind == null || !kind.replace('"', ' ').trim().startsWith("TEK-"))
        {
            validKind = false;
        } else
        {
            validKind = true;
        }
    }

    /**
     * Returns the raw kind from index 5 up to its first space, so "TEK-AB123 X" gives "B123".
     */
    public String getModel()
    {
        if (kind == null)
        {
            return "unknown";
        }
        int end = kind.indexOf(" ");
        // A name without a space after its first five characters gives no model.
        return end < 5 ? "unknown" : kind.substring(5, end);
    }

    /**
     * Compares, case-insensitively, the raw kind from index 7 up to its first space with charsets;
     * for "TEK-AFHXY Z" the text checked is "XY".
     */
    public boolean hasSpecials(String charsets)
    {
        if (kind == null)
        {
            return false;
        }
        int ends = kind.indexOf(" ");
        String extra = ends < 7 ? "" : kind.substring(7, ends).toUpperCase();
        String chars = charsets.toUpperCase();
        return extra.contains(chars);
    }

    /**
     * The config is cached from the two characters at index 5 and 6, so "TEK-AFH..." gives
     * PrinterConfig.FH. An invalid kind gets Default without caching.
     */
    public PrinterConfig config()
    {
        if (printerConfig == null)
        {
            if (!validKind)
            {
                return PrinterConfig.Default;
            }
            String model = kind.substring(5, 7);
            switch (model)
            {
                case "FH":
                    printerConfig = PrinterConfig.FH;
                    break;
                case "LD":
                    printerConfig = PrinterConfig.LD;
                    break;
                case "MH":
                    printerConfig = PrinterConfig.MH;
                    break;
                default:
                    printerConfig = PrinterConfig.Default;
                    break;
            }
        }
        return printerConfig;
    }
    // endregion printer
    // endregion methods
}
