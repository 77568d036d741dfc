/*
 * Shows a small always-on-top status window and carries out the uninstall from it. main sets the
 * system look and feel and queues UninstallTask on the Swing event thread, which builds this
 * window and calls uninstall. uninstall finds the install folder from where the code was loaded.
 * It then either consumes a silent marker file or asks twice before deleting two data folders, and
 * exits.
 */
package bradetor;

import java.awt.EventQueue;
import java.io.File;

import javax.swing.GroupLayout;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

public class Window extends JFrame{
    
    /**
     * Set by uninstall to the folder holding the loaded code; empty until then.
     */
    private String installPath = "";
    /**
     * Platform separator used to normalize installPath and join every path built from it.
     */
    private static String fileSeparator = System.getProperty("file.separator");
    private final JScrollPane scrollPane;
    private final JTextArea messageArea;
     
    public Window(){
        this.scrollPane = new JScrollPane();
        this.messageArea = new JTextArea();

        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        setTitle("Uninstallation in progress");
        setAlwaysOnTop(true);

        this.messageArea.setColumns(20);
        this.messageArea.setLineWrap(true);
        this.messageArea.setRows(1);
        this.messageArea.setText("Uninstallation in progress");
        this.messageArea.setAutoscrolls(false);
        this.messageArea.setEnabled(false);
        this.scrollPane.setViewportView(this.messageArea);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // The scroll pane stretches sideways from a 296-pixel preferred width; vertically a
        // growing top gap holds it 39 pixels above the bottom.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(this.scrollPane, GroupLayout.DEFAULT_SIZE, 296, Short.MAX_VALUE)
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(this.scrollPane, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(39, 39, 39))
        );
        pack();
    }

    public final void uninstall(){
        setAlwaysOnTop(true);
        setResizable(false);
        setEnabled(false);
        
        String codeSourcePath = "";
        try{codeSourcePath = new File(Window.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();}catch(Exception ex){}
        // The parent of the jar or class folder is taken as the install folder, so
        // /opt/app/uninstall.jar gives /opt/app.
        String applicationDataDirectory = new File(codeSourcePath).getParentFile().getPath();
        // Both slash kinds become the platform separator, so C:/app\lib becomes C:\app\lib on
        // Windows.
        installPath = applicationDataDirectory.replace("/" , fileSeparator).replace("\\" , fileSeparator);
        
        // A marker file requests a silent uninstall: it is consumed and no questions are asked
        boolean forceNoAsk = (new File(installPath + fileSeparator + "Server" + fileSeparator + "uninssilent.txt")).exists();
        if (forceNoAsk) (new File(installPath + fileSeparator + "Server" + fileSeparator + "uninssilent.txt")).delete();    
        
        // With the marker present nothing is deleted and the method goes straight to exit.
        if (!forceNoAsk) {
            int answer = JOptionPane.showConfirmDialog(this, "Should I delete the entire database folder as well?\nOnce deleted the data can not be retrieved", "Confirm DataBase Delete", JOptionPane.YES_NO_OPTION);
            if (answer == JOptionPane.YES_OPTION) {
                int reconfirmAnswer = JOptionPane.showConfirmDialog(this, "You chose to delete the entire database folder!\nOnce deleted the data can not be retrieved", "Please Re-Confirm DataBase Delete", JOptionPane.OK_CANCEL_OPTION);
                if (reconfirmAnswer == JOptionPane.OK_OPTION) {
                    // Only after Yes and then OK are the Databases and db_fr folders under the
                    // install folder removed.
                    File[] dataFolders = new File[2];
                    dataFolders[0] = new File(installPath + fileSeparator + "Databases");
                    dataFolders[1] = new File(installPath + fileSeparator + "db_fr");
                    deleteAll(dataFolders);
                }
            }
        }
        // Ends the process whichever answers were given, so the window is not left open.
        System.exit(0);
    }
    
    /**
     * Results are ignored, so a failure in the first folder does not stop the second being tried.
     */
    private static void deleteAll(File[] files) {
        for (File file : files) {
            deleteRecursively(file);
        }
    }

    /**
     * Returns false if the file is missing or any part of it could not be deleted.
     */
    private static boolean deleteRecursively(File file) {
        if (!file.exists()) {
            return false;
        }
        if (file.isDirectory()) {
            String[] fileList = file.list();
            for (int i = 0; i < fileList.length; i++) {
                boolean success = deleteRecursively(new File(file, fileList[i]));
                // Stops at the first child that fails, leaving later siblings and this directory
                // in place.
                if (!success) {
                    return false;
                }
            }
        }
        boolean state = false;
        try{state = file.delete();}catch(Exception ex){}
        return state;
    }
    
    /**
     * @param args the command line arguments
     */
    public static void main(String[] args) {
        try {
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (UnsupportedLookAndFeelException | ClassNotFoundException | InstantiationException | IllegalAccessException ex) {
        }
        
        // The whole task, including its five-second wait and the modal dialogs, runs on the Swing
        // event thread.
        EventQueue.invokeLater(new UninstallTask());
    }
}
