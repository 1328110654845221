/*
 * Decides whether this process is the first. start takes a non-blocking lock on the lock file,
 * opens a loopback server socket on a free port, saves that port to the port file and serves
 * connections on a daemon thread. A later process calls sendToRunningInstance, which reads the
 * port file and sends its arguments. The listener thread hands them to the
 * InstanceMessageListener, or buffers them until one is set.
 */
package org.fenreto.update.launcher.singleinstance;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.appwork.utils.Application;
import org.appwork.utils.IO;
import org.appwork.utils.singleapp.AnotherInstanceRunningException;
import org.appwork.utils.singleapp.InstanceMessageListener;

/**
 * Lets one instance run: the first locks tmp/singleApp/FenreTo.lock and listens on a loopback port
 * written to tmp/singleApp/FenreTo.port; later ones send their args there.
 */
public class SingleInstanceController {

    private final File                    lockFile = Application.getResource("tmp/singleApp/FenreTo.lock");
    private final File                    portFile = Application.getResource("tmp/singleApp/FenreTo.port");
    private FileLock                      lock;
    private InstanceMessageListener       listener;
    /** Args received before a listener was set. */
    private final ArrayList<String[]>     pending  = new ArrayList<String[]>();

    public void start() throws AnotherInstanceRunningException, IOException {
        lockFile.getParentFile().mkdirs();
        try {
            // tryLock yields null when another process holds the lock and throws
            // OverlappingFileLockException when this JVM already holds it; both cases end in
            // AnotherInstanceRunningException.
            lock = new RandomAccessFile(lockFile, "rw").getChannel().tryLock();
        } catch (final OverlappingFileLockException e) {
            lock = null;
        }
        if (lock == null) { throw new AnotherInstanceRunningException(lockFile.getName()); }
        // Port 0 lets the system pick a free port, which is why the chosen port is written to the
        // port file for other processes to find.
        final ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        IO.secureWrite(portFile, String.valueOf(server.getLocalPort()).getBytes(StandardCharsets.UTF_8));
        final Thread thread = new Thread("SingleInstanceListener") {
            @Override
            public void run() {
                // Each connection carries an int count, then that many modified-UTF strings, and
                // is answered with a single true. An IOException drops only that connection, and
                // the loop keeps accepting.
                while (true) {
                    try (Socket socket = server.accept()) {
                        final DataInputStream in = new DataInputStream(socket.getInputStream());
                        final String[] args = new String[in.readInt()];
                        for (int i = 0; i < args.length; i++) {
                            args[i] = in.readUTF();
                        }
                        // The acknowledgement goes out before delivery, so the sender learns of
                        // receipt, not of handling.
                        new DataOutputStream(socket.getOutputStream()).writeBoolean(true);
                        deliver(args);
                    } catch (final IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        thread.setDaemon(true);
        thread.start();
    }

    private synchronized void deliver(final String[] args) {
        if (listener == null) {
            pending.add(args);
        } else {
            listener.parseMessage(args);
        }
    }

    /**
     * deliver and this method share the instance lock, so arguments arriving while a listener is
     * set are neither lost nor delivered twice. Buffered arguments are replayed in arrival order.
     */
    public synchronized void setInstanceMessageListener(final InstanceMessageListener listener) {
        this.listener = listener;
        for (final String[] args : pending) {
            listener.parseMessage(args);
        }
        pending.clear();
    }

    /** True once the running instance confirmed that it received the args. */
    public boolean sendToRunningInstance(final String[] args) {
        // A missing or unparsable port file, a refused connection or a missing reply all end in
        // the catch and return false.
        try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), Integer.parseInt(IO.readFileToString(portFile).trim()))) {
            final DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            out.writeInt(args.length);
            for (final String arg : args) {
                out.writeUTF(arg);
            }
            out.flush();
            return new DataInputStream(socket.getInputStream()).readBoolean();
        } catch (final Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
