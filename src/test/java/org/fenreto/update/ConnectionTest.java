/*
 * Starts a local update server that also serves as a proxy requiring a login, then replaces the
 * dialog handler with one that records each dialog's class name and answers from a queue. It
 * drives an update client's HTTP client and checks when proxy dialogs appear, which answers they
 * take and that the entered proxy is kept.
 */
package org.fenreto.update;

import static org.junit.Assert.*;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.appwork.storage.config.JsonConfig;
import org.appwork.updatesys.client.ImplBuilder;
import org.appwork.updatesys.client.Setup;
import org.appwork.updatesys.client.defaultimpl.http.DefaultHttpClient;
import org.appwork.utils.net.httpconnection.HTTPProxy;
import org.appwork.utils.swing.dialog.AbstractDialog;
import org.appwork.utils.swing.dialog.Dialog;
import org.appwork.utils.swing.dialog.DialogCanceledException;
import org.appwork.utils.swing.dialog.DialogHandler;
import org.fenreto.TestRoot;
import org.fenreto.updatev2.UpdateSettings;
import org.junit.Test;

import updateserver.UpdateServer;

public class ConnectionTest {

    /** Answers the proxy dialogs in order; null cancels. */
    private final LinkedList<String> answers = new LinkedList<String>();
    private final List<String>       asked   = new ArrayList<String>();

    @Test
    public void proxyDialogsAfterAWeekWithoutConnection() throws Exception {
        final int port = UpdateServer.start(TestRoot.create(), 0, "user:pw").getAddress().getPort();
        Dialog.getInstance().setHandler(new DialogHandler() {
            @SuppressWarnings("unchecked")
            @Override
            public <T> T showDialog(final AbstractDialog<T> dialog) throws DialogCanceledException {
                asked.add(dialog.getClass().getSimpleName());
                final String answer = answers.poll();
                // An empty queue answers with a cancel. The first proxy dialog gets this cancel,
                // so that request fails.
                if (answer == null) { throw new DialogCanceledException(Dialog.RETURN_CANCEL); }
                return (T) answer;
            }
        });
        final DefaultHttpClient http = new JDUpdateClient(new Setup("FenreTo", "Updater"), new ImplBuilder(ProxySelector.getInstance())).getHttpClientInterface();
        final URL url = new URL("http://service.example/jdserv/JService/st?0&1&os");

        assertFails(http, url);
        assertTrue("no dialog within a week", asked.isEmpty());

        // 8 * 24 * 3600 * 1000 ms is 691,200,000 ms, eight days. The trailing l makes the last
        // multiplication long before the subtraction.
        JsonConfig.create(UpdateSettings.class).setLastSuccessfulConnection(System.currentTimeMillis() - 8 * 24 * 3600 * 1000l);
        assertFails(http, url);
        assertEquals(Arrays.asList("InputDialog"), asked);

        // The two answers fill the host dialog and then the login dialog, so the count grows from
        // one to three.
        answers.addAll(Arrays.asList("127.0.0.1:" + port, "user:pw"));
        assertEquals("\"1\"", new String(http.get(url)));
        assertEquals(3, asked.size());
        final HTTPProxy login = new HTTPProxy(HTTPProxy.TYPE.HTTP, "127.0.0.1", port, "user", "pw");
        // The proxy list now holds the entered proxy with its login, ahead of the direct
        // connection.
        assertEquals(Arrays.asList(login, HTTPProxy.NONE), ProxySelector.getInstance().getProxies(url));
        // The second request succeeds with no new dialog, showing that the entered proxy is
        // reused.
        assertEquals("\"2\"", new String(http.get(url)));
        assertEquals(3, asked.size());
    }

    /**
     * Passes only when get throws an IOException. The AssertionError from fail is not caught here,
     * so a successful get fails the test.
     */
    private static void assertFails(final DefaultHttpClient http, final URL url) {
        try {
            http.get(url);
            fail();
        } catch (final IOException e) {
        }
    }
}
