// Stand-in for the database browser that loads plug-ins, which is not to be had here: it opens the
// plug-in whose class name it is given in a window, under the host's toolbar.
import constdb.browser.Common.PluginInterface;
import constdb.browser.Components.BBToolbar;

import java.awt.BorderLayout;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

public class PluginHost {
    public static void main(String[] args) throws Exception {
        PluginInterface plugin =
            (PluginInterface) Class.forName(args[0]).getDeclaredConstructor().newInstance();
        SwingUtilities.invokeLater(() -> {
            BBToolbar toolbar = new BBToolbar();
            JFrame frame = new JFrame(args[0]);
            frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
            frame.add(toolbar, BorderLayout.NORTH);
            frame.add(plugin.buildIt(), BorderLayout.CENTER);
            plugin.switchTBContext(toolbar);
            frame.setSize(900, 600);
            frame.setVisible(true);
        });
    }
}
