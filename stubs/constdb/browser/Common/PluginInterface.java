// Stand-in for the database browser's plug-in interface: the host program is not to be had, so
// this holds only the two members that the plug-ins implement.
package constdb.browser.Common;

import constdb.browser.Components.BBToolbar;

import javax.swing.JPanel;

public interface PluginInterface {
    /** Returns the panel that the host shows. */
    JPanel buildIt();

    /** Called by the host when the plug-in becomes the active one, with the host's toolbar. */
    void switchTBContext(BBToolbar toolbar);
}
