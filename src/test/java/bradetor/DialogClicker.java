/*
 * Runs the uninstaller's Window.main on the main thread while a daemon thread presses buttons in
 * the order their texts were given as arguments, pressing each as soon as a showing window
 * contains a button with exactly that text.
 */
package bradetor;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;

import javax.swing.JButton;

/** Test-only start: clicks the dialog buttons named in args, in turn, then runs Window.main. */
public final class DialogClicker {

    public static void main(String[] args) {
        Deque<String> buttons = new ArrayDeque<>(Arrays.asList(args));
        Thread clicker = new Thread(() -> {
            while (!buttons.isEmpty()) {
                try {
                    Thread.sleep(200);
                    // The search and click run on the event thread and the loop waits for them, so
                    // at most one button is pressed per 200 ms round and a name stays queued until
                    // its button appears.
                    EventQueue.invokeAndWait(() -> {
                        for (java.awt.Window window : java.awt.Window.getWindows()) {
                            JButton button = window.isShowing() ? find(window, buttons.peek()) : null;
                            if (button != null) {
                                buttons.poll();
                                button.doClick();
                                return;
                            }
                        }
                    });
                } catch (Exception ex) {
                    return;
                }
            }
        });
        // As a daemon, this thread does not keep the JVM alive once the application ends, even if
        // names are still queued.
        clicker.setDaemon(true);
        clicker.start();
        Window.main(new String[0]);
    }

    private static JButton find(Container container, String text) {
        for (Component component : container.getComponents()) {
            if (component instanceof JButton && text.equals(((JButton) component).getText())) {
                return (JButton) component;
            }
            JButton found = find((Container) component, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
