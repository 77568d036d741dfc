/*
 * Sends one shutdown text line over TCP to port 44331 on the local loopback address.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

public final class ShutdownSignal {

    public static boolean sendShutdownSignal(){
        try{
            Socket socket = new Socket(InetAddress.getByName("127.0.0.1"), 44331);
            OutputStream os = socket.getOutputStream();
            os.write("$$SHUTDOWN$$\n".getBytes());
            os.close();
            socket.close();
            // False means the line was sent; true means connecting or writing failed, e.g. when
            // nothing listens.
            return false;
        }catch(UnknownHostException ex){
            return true;
        }catch(IOException ex){
            return true;
        }
    }
    
}
