/*
 * Asks a local server to shut down, waits five seconds, then opens the window and uninstalls.
 */
package bradetor;

import unnamed.ShutdownSignal;

final class UninstallTask implements Runnable {

    @Override
    public final void run(){
        ShutdownSignal.sendShutdownSignal();
        try{Thread.sleep(5000);}catch(Exception ignored){}
        Window window = new Window();
        window.setVisible(true);
        window.uninstall();
    }

}
