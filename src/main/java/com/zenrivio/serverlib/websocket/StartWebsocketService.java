package com.zenrivio.serverlib.websocket;

import com.zenrivio.lambdainterfacelib.IConsumer;
import com.zenrivio.lambdainterfacelib.IFunction;
import com.zenrivio.serverlib.model.RequestData;
import com.zenrivio.serverlib.model.ResponseData;

public class StartWebsocketService {
    private WebSocketServer webSocketServer;
    private TrashCacheWebSocketServer cacheServer;

    /**
     * Starts both servers on one background thread and returns at once. success receives true only
     * after both have started, or false if either constructor or start throws; a null success is
     * skipped.
     */
    public void Start(int port, int trashPort, TrashCallBack callBack, IFunction<RequestData, ResponseData> callback, IConsumer<Boolean> success) {
        Thread thread = new Thread(() -> {
            try {
                // a retry stops the trash server of the failed try before it binds the port again
                if (cacheServer != null) {
                    cacheServer.stop();
                }
                cacheServer = new TrashCacheWebSocketServer(trashPort, callBack);
                // no read timeout: an idle client stays connected
                cacheServer.start(0);
                // requests are dispatched through the connection manager
                webSocketServer = new WebSocketServer(port, s -> ConnectionManager.getInstance().handle(s));
                webSocketServer.start(0);
                // The manager is handed the server only after start returned without throwing.
                ConnectionManager.getInstance().setWebSocketServer(webSocketServer);
                if (success != null) {
                    success.accept(true);
                }
            } catch (Exception e) {
                // the trash server started before a failing main server is not left open
                if (cacheServer != null) {
                    cacheServer.stop();
                }
                if (success != null) {
                    success.accept(false);
                }
            }
        });
        thread.setName("zenriVio_websocket_Server");
        thread.start();
    }


}
