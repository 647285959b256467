/*
 * Sends this phone's answer to a transfer ask back to the peer as one JSON POST on its
 * "transferanswer" route. onDone only ever hears of success. A reply other than 200 leaves it
 * uncalled without a log line, and any exception is logged and swallowed.
 */
package com.zenrivio.droidkit.cmodel.transfer;

import com.zenrivio.droidkit.util.FastTransJson;
import com.zenrivio.droidkit.util.UrlUtil;
import com.zenrivio.droidkit.util.log.LogMessagerUtil;
import com.zenrivio.lambdainterfacelib.IConsumer;
import com.zenrivio.protocol.response.transfer.TransferAnswer;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Calls to the transfer routes of a peer.
 */
public class CTransferPairModel {
    /**
     * This applies to both connecting and reading, in milliseconds, so an unreachable peer fails
     * after about five seconds per phase.
     */
    private static final int TIMEOUT = 5000;

    /**
     * POSTs the answer to the peer at ip ("host:port"); onDone gets true once the peer took it.
     */
    public void transferAnswer(String ip, TransferAnswer transferAnswer, IConsumer<Object> onDone) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(UrlUtil.getAddress(ip, "transferanswer", false)).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json");
            // The body is written and its stream closed before getResponseCode, which then sends
            // the request and waits for the reply.
            try (OutputStream out = connection.getOutputStream()) {
                out.write(FastTransJson.toJson(transferAnswer).getBytes(StandardCharsets.UTF_8));
            }
            // Only HTTP 200 counts as taken; any other code is ignored.
            boolean accepted = connection.getResponseCode() == HttpURLConnection.HTTP_OK;
            connection.disconnect();
            if (accepted) {
                onDone.accept(true);
            }
        } catch (Exception e) {
            LogMessagerUtil.error(getClass(), "transfer answer to " + ip + " failed: " + e.getMessage());
        }
    }
}
