/*
 * Holds one lazily created shared instance that opens keep-alive TCP sockets to the configured
 * server host on a fixed port.
 */
package com.privedor.socket;

import com.privedor.config.Global;

import java.io.IOException;
import java.net.Socket;

/**
 * socket 单粒对象
 *
 **/
public class CreatSocket {
    private static class SingletonHolder{
        private static final CreatSocket INSTANCE = new CreatSocket();
    }

    private CreatSocket(){}

    public static final CreatSocket getInstance(){
        return SingletonHolder.INSTANCE;
    }

    /**
     * 生成socket，失败时返回 null
     */
    public Socket newSocket(){
        Socket socket = null;
        try {
            // Any IOException is printed and null is returned, so callers must cope with a null
            // socket.
            socket = new Socket(Global.SERVER_HOST_IP,1936);
            socket.setKeepAlive(true);
        }catch (IOException e){
            e.printStackTrace();
        }

        return socket;
    }
}
