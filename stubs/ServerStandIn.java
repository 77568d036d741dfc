// Stand-in for the installed application's server, which is not part of this project: it listens
// where the uninstaller sends its shutdown line (127.0.0.1, port 44331), reads lines from each
// connection, ignores all but "$$SHUTDOWN$$", and on that one says so and exits.
// Run with no build: java stubs/ServerStandIn.java

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class ServerStandIn {

    public static void main(String[] args) throws Exception {
        try (ServerSocket server = new ServerSocket(44331, 50, InetAddress.getByName("127.0.0.1"))) {
            System.out.println("Server stand-in listening on 127.0.0.1:44331");
            while (true) {
                try (Socket socket = server.accept();
                     BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()))) {
                    String line;
                    while ((line = in.readLine()) != null) {
                        if (line.equals("$$SHUTDOWN$$")) {
                            System.out.println("Got $$SHUTDOWN$$: the server is stopping");
                            return;
                        }
                    }
                }
            }
        }
    }
}
