/*
 * Reads the panel XML file named by the first argument, then on the Swing event thread builds an
 * XmlGuiPanel from it, puts it in a resizable internal frame that cannot be closed, with an Apply
 * button below, and shows it in a desktop window that ends the program when closed.
 */
import com.uc4.be.guibuilder.main.Util;
import com.uc4.be.guibuilder.screen.XmlGuiPanel;

import java.awt.BorderLayout;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JButton;
import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.SwingUtilities;

/**
 * Opens a panel XML file in an XmlGuiPanel inside an internal frame; Apply prints the form's job
 * data to stdout.
 */
public class FormViewer {
  public static void main(String[] args) throws Exception {
    // Reading happens on the main thread before any window exists, so a missing argument or an
    // unreadable file ends main with an exception and nothing opens.
    String xml = Files.readString(Path.of(args[0]));
    SwingUtilities.invokeLater(() -> {
      XmlGuiPanel panel = new XmlGuiPanel(args[0], xml);
      JInternalFrame frame = new JInternalFrame(panel.getName(), true, false, true);
      frame.add(panel, BorderLayout.CENTER);
      JButton apply = new JButton("Apply");
      apply.addActionListener(e -> System.out.println(Util.getXmlJobData(panel)));
      frame.add(apply, BorderLayout.SOUTH);
      JDesktopPane desktop = new JDesktopPane();
      desktop.add(frame);
      JFrame window = new JFrame("Form viewer");
      window.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
      window.setContentPane(desktop);
      window.setSize(900, 600);
      window.setVisible(true);
      frame.pack();
      // Internal frames start hidden; pack sizes this one to the panel's preferred size, and
      // without setVisible it would never appear on the desktop.
      frame.setVisible(true);
    });
  }
}
