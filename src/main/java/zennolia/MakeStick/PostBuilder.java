/*
 * Shows a Swing window where the user picks an EUM_Ini header suffix, a GCT project directory and
 * a resource name, then runs an external post-build command with those three values as arguments.
 * A caller first passes the command path to setCommand, which also records its directory for the
 * file chooser, then calls perform, which builds the panels through init and shows the frame. The
 * three text fields are shared state: the chooser listeners fill them, and doPostBuild reads them
 * when the Post-Build button fires. After the command ends or fails to start, the window is
 * disposed.
 */
package zennolia.MakeStick;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**  Post build utility.
*    It runs the configured post-build command that does the work.
 */



public class PostBuilder extends JFrame{

    /**
     * Always refers to this same window; the inner listener classes use it to hide and dispose the
     * frame.
     */
    private JFrame  frame;
    private String postBuildCommandString;
    private String postBuildCommandDirectory;

    /**
     * init calls pack first, but these sizes are then set over the packed size.
     */
    private final int aFrameHeight = 400;
    private final int aFrameWidth  = 600;
    private final String aFrameTitle = "PostBuilder";

    /**
     * Created by the make*Panel methods, so they stay null until init has run; doPostBuild and the
     * choosers depend on that order.
     */
    private JTextField eumIniField;
    private JTextField gctField;
    private JTextField outputField;

    public PostBuilder() {
        super();
        System.out.println("PostBuilder constructor");
        frame = this;
    }
    /**
     * Builds "command eumIni gct output" and runs it. It is split on whitespace, as exec does,
     * so a field containing spaces becomes several arguments, and a blank or whitespace-only field
     * adds none. The parameter order below is what the command relies on.
     */
    private void doPostBuild() {
        System.out.println("PostBuilder.doPostBuild");
        String eumIniText  = eumIniField.getText();
        String gctText     = gctField.getText();
        String outputText  = outputField.getText();
        // The trailing separator only shows in the printed line; trim removes it before the
        // command is split.
        String nl = System.getProperty("line.separator");
        // these parms must be in the order expected by the post-build command
        StringBuffer commandOut = new StringBuffer();
        commandOut.append(postBuildCommandString);
        commandOut.append(" ");
        commandOut.append(eumIniText);
        commandOut.append(" ");
        commandOut.append(gctText);
        commandOut.append(" ");
        commandOut.append(outputText);
        commandOut.append(nl);

        System.out.println(commandOut.toString());

        try {
            // stderr is merged into stdout, so a command that writes much to either cannot block
            // on a full pipe while the other is read; the stderr loop below then finds nothing.
            Process proc        = new ProcessBuilder(commandOut.toString().trim().split("\\s+")).redirectErrorStream(true).start();
            // This runs on the event thread from the button handler, so the window does not
            // repaint until the command closes its output.
            BufferedReader br   = new BufferedReader(new InputStreamReader(proc.getInputStream()));
            String instr        = br.readLine();

            while (instr != null) {
                System.out.println(instr);
                instr = br.readLine();
            }
            br = new BufferedReader(new InputStreamReader(proc.getErrorStream()));
            instr = br.readLine();

            while (instr != null) {
                System.out.println(instr);
                instr = br.readLine();
            }

			// Waiting here means the process has exited before the frame is disposed; the exit
			// code is not read, so a command that fails ends the same way as one that succeeds.
			proc.waitFor();
        }
        catch (IOException ioe) {
            ioe.printStackTrace();
            // Only failures to start the command or read its output reach this dialog.
            JOptionPane.showMessageDialog(null, ioe.getMessage(), "Post-Build failed", JOptionPane.ERROR_MESSAGE);
        }
        catch (InterruptedException ie) {
			ie.printStackTrace();
        }
        // Reached after success and after either caught exception, so the window closes however
        // the run ended.
        frame.dispose();
    }

    class EumIniListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            JFileChooser fc = new JFileChooser();
            // start in the directory of the post-build command
            fc.setCurrentDirectory(new File(postBuildCommandDirectory));
            int ok = fc.showOpenDialog(null);

            if (ok == JFileChooser.APPROVE_OPTION) {
                File file = fc.getSelectedFile();
                String fileName = file.getName();
                // check if is valid EUM_Ini file
                if (! (fileName.startsWith("EUM_Ini") && fileName.endsWith(".h"))){
                    JOptionPane.showMessageDialog(null,
                            "Not a valid 'EUM_Inixxxx.h file:" + fileName,
                            "File name error", JOptionPane.ERROR_MESSAGE);
                    // out of here
                    return;
                }

                // pare down to the xxxx part
                String target = fileName.substring(7, fileName.length() - 2);
                // The prefix "EUM_Ini" is 7 characters and ".h" is 2, so "EUM_Ini_GEC.h" (13
                // characters) gives substring(7, 11) = "_GEC", the same form as the field's
                // default.
                eumIniField.setText(target);
            }
        }
    }

    private void gctChooser() {
        BootChooser gctChooser = new BootChooser();

        // A null result means no directory was chosen, and both fields keep their current text.
        String fileName = gctChooser.getText();
        if (fileName == null)
            return;
        File gctProject = new File(fileName);
        // check if is a directory
        if (! gctProject.isDirectory()){
            JOptionPane.showMessageDialog(null,
                "Not a directory: " + "\n" + fileName,
                "GCT Project Directory: Not a directory",
                JOptionPane.ERROR_MESSAGE);
            // out of here
            return;
        }
        // Only the last path component is kept, so /work/projects/Alpha gives Alpha; it also goes
        // to the output field as a starting value the user may edit.
        String projectName = gctProject.getName();

        gctField.setText(projectName);
        // fill in output name too
        outputField.setText(projectName);
    }
    class GctListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            gctChooser();
        }
    }
    /**
     * Runs once per perform call; calling it again would add a second set of panels and replace
     * the field references.
     */
    public void init() {
        JPanel panel = makePanel();
        addWindowListener(new WL());
        getContentPane().add(panel);
        setTitle(aFrameTitle);
        pack();
        setSize(aFrameWidth, aFrameHeight);
    }
    private JPanel makeEumIniPanel() {
        JPanel panel = new JPanel();
        panel.add(new JLabel("Choose EUM_Inixxxx.h to use, entering only 'xxxx'"));
        // The default "_GEC" already has the form the EUM_Ini chooser produces.
        eumIniField  = new JTextField("_GEC",10);
        panel.add(eumIniField);
        JButton chooseEumIni = new JButton("Choose");
        chooseEumIni.addActionListener(new EumIniListener());
        panel.add(chooseEumIni);
        return panel;
    }
    private JPanel makeGctPanel() {
        JPanel panel = new JPanel();
        JLabel label = new JLabel("GCT project name");
        // The blank default adds no argument, since the command line is trimmed and split on
        // whitespace before it runs.
        gctField = new JTextField("  ", 20);
        JButton gctButton = new JButton("Choose");
        gctButton.addActionListener(new GctListener());

        panel.add(label);
        panel.add(gctField);
        panel.add(gctButton);
        return panel;
    }
    private JPanel makeOutputPanel() {
        JPanel panel = new JPanel();
        JLabel label = new JLabel("Enter the resource name, case sensitive");
        outputField = new JTextField(" ", 20);

        panel.add(label);
        panel.add(outputField);
        return panel;
    }
    private JPanel makePanel() {
        JPanel panel = new JPanel();

        JPanel eumIniPanel = makeEumIniPanel();
        panel.add(eumIniPanel);

        JPanel gctPanel = makeGctPanel();
        panel.add(gctPanel);

        JPanel outputPanel = makeOutputPanel();
        panel.add(outputPanel);

        JPanel makeItPanel = makePostBuildPanel();
        panel.add(makeItPanel);

        return panel;
    }
    private JPanel makePostBuildPanel() {
        JPanel panel = new JPanel();
        JButton postBuildButton = new JButton("Post-Build");
        postBuildButton.addActionListener(new PostBuildListener());
        JButton quitButton = new JButton("Quit");
        quitButton.addActionListener(new QuitListener());

        panel.add(postBuildButton);
        panel.add(quitButton);
        return panel;
    }
    /**
     * Entry point for callers; setCommand should come first so doPostBuild and the EUM_Ini chooser
     * have a command and a directory.
     */
    public void perform() {
        System.out.println("PostBuilder.perform");
        init();
        setVisible(true);
    }
    class PostBuildListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            doPostBuild();
        }
    }
    class QuitListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            // Closes the window without running any command.
            frame.setVisible(false);
            frame.dispose();
        }
    }
    public void setCommand(String s) {
        postBuildCommandString = s;
        // save the directory name
        File f =  new File(s);
        // A bare file name gives the working directory.
        postBuildCommandDirectory = f.getAbsoluteFile().getParent();
    }

    /**
     * windowClosing is empty, so closing the window is left to JFrame's default close operation.
     */
    static class WL extends WindowAdapter {
        public void windowClosing(WindowEvent e) {
        }
    }

}
