/*
 * Tests the uninstaller end to end by copying its compiled classes into app inside a fresh
 * temporary install folder, adding server and data folders beside it, and running it in a separate
 * JVM that DialogClicker steers through its dialogs. The assertions set the expected outcomes: a
 * silent-uninstall marker makes it send $$SHUTDOWN$$ to a local port, delete the marker and keep
 * the data; Yes then OK removes the data folders; No, or Yes then Cancel, leaves them.
 */
package bradetor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Runs the uninstaller as a user does: its classes in a folder of an install folder, in a child JVM. */
class UninstallJobsTest {

    @TempDir
    Path install;

    @BeforeEach
    void layOutInstallFolder() throws Exception {
        // This is the folder holding Window's compiled classes. Files.walk lists a directory
        // before its contents, so each directory is copied as an empty directory before its files,
        // starting with app itself.
        Path classes = Paths.get(Window.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        try (Stream<Path> files = Files.walk(classes)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                Files.copy(file, this.install.resolve("app").resolve(classes.relativize(file).toString()));
            }
        }
        Files.createDirectories(this.install.resolve("Server"));
        Files.createDirectories(this.install.resolve("Databases/users"));
        Files.createFile(this.install.resolve("Databases/users/table.db"));
        Files.createDirectories(this.install.resolve("db_fr"));
        Files.createFile(this.install.resolve("db_fr/index.db"));
    }

    @AfterEach
    void stopChildren() {
        // Kills any child JVM still running, for example one left waiting on a dialog after a
        // failed assertion.
        ProcessHandle.current().descendants().forEach(ProcessHandle::destroyForcibly);
    }

    @Test
    void startSignalsServerAndSilentUninstallKeepsData() throws Exception {
        Path marker = Files.createFile(this.install.resolve("Server/uninssilent.txt"));
        // Listening starts before the child is launched so its shutdown line has somewhere to
        // connect; a backlog of 1 is enough for the single expected connection.
        try (ServerSocket server = new ServerSocket(44331, 1, InetAddress.getByName("127.0.0.1"))) {
            Process child = start();
            // accept gives up after 30 seconds with a SocketTimeoutException, so the test fails
            // instead of hanging.
            server.setSoTimeout(30000);
            try (Socket socket = server.accept()) {
                assertEquals("$$SHUTDOWN$$", new BufferedReader(new InputStreamReader(socket.getInputStream())).readLine());
            }
            assertEquals(0, exitCode(child));
        }
        assertFalse(Files.exists(marker));
        assertDataStands();
    }

    @Test
    void yesThenOkDeletesDataFolders() throws Exception {
        assertEquals(0, exitCode(start("Yes", "OK")));
        assertFalse(Files.exists(this.install.resolve("Databases")));
        assertFalse(Files.exists(this.install.resolve("db_fr")));
        assertTrue(Files.isDirectory(this.install.resolve("Server")));
    }

    @Test
    void noOrCancelKeepsData() throws Exception {
        assertEquals(0, exitCode(start("No")));
        assertDataStands();
        assertEquals(0, exitCode(start("Yes", "Cancel")));
        assertDataStands();
    }

    private void assertDataStands() {
        assertTrue(Files.exists(this.install.resolve("Databases/users/table.db")));
        assertTrue(Files.exists(this.install.resolve("db_fr/index.db")));
    }

    private Process start(String... buttons) throws Exception {
        String clicker = Paths.get(DialogClicker.class.getProtectionDomain().getCodeSource().getLocation().toURI()).toString();
        List<String> command = new ArrayList<>(Arrays.asList(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "-Duser.language=en", "-cp", this.install.resolve("app") + File.pathSeparator + clicker, DialogClicker.class.getName()));
        command.addAll(Arrays.asList(buttons));
        return new ProcessBuilder(command).inheritIO().start();
    }

    private static int exitCode(Process child) throws Exception {
        // A child still running after 60 seconds yields -1, so the zero-exit assertion fails.
        return child.waitFor(60, TimeUnit.SECONDS) ? child.exitValue() : -1;
    }
}
