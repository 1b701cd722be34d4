// Stand-in for the database browser's toolbar, handed to a plug-in by the host program, which is
// not to be had here. The plug-ins call none of its members.
package constdb.browser.Components;

import javax.swing.JToolBar;

public class BBToolbar extends JToolBar {
}
