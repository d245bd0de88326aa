/*
 * Binding to port 0 lets the system pick a free port, which is then advertised through
 * MainActivity.mNsdHelper, so that static field must be set before construction. A background
 * thread accepts connections in a loop, logs each peer's address and closes its socket at once.
 */
package com.taldador.relaxarea.socketNSD;

import android.util.Log;

import com.taldador.relaxarea.MainActivity;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

/** Opens a server socket on a free port and registers it on the local network. */
public class serverNSD {
    private ServerSocket mServerSocket;

    public serverNSD() {
        try {
            mServerSocket = new ServerSocket(0);
        } catch (IOException e) {
            Log.d("debug", "server socket failed: " + e);
            // Without a socket nothing is registered and no accept thread starts.
            return;
        }
        MainActivity.mNsdHelper.registerService(mServerSocket.getLocalPort());
        new Thread(new Runnable() {
            public void run() {
                while (!mServerSocket.isClosed()) {
                    try {
                        Socket client = mServerSocket.accept();
                        Log.d("debug", "connected: " + client.getInetAddress());
                        client.close();
                    } catch (IOException e) {
                        // An accept failure is logged, then the loop checks isClosed again.
                        Log.d("debug", "server socket closed: " + e);
                    }
                }
            }
        }).start();
    }
}
