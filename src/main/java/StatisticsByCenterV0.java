import constdb.browser.Common.PluginInterface;
import constdb.browser.Components.BBToolbar;
import constdb.db.connect.DBConnection;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.CategoryLabelPositions;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.renderer.category.BarRenderer;
import org.jfree.data.category.CategoryDataset;
import org.jfree.data.category.DefaultCategoryDataset;

/**	
 * the statistics are computed using the history. you should use this plug-in one you are sure
 * that your history is complete (all actions done on objects)
 * The information is plotted without normalisation. the plot is updated when the dates 
 * are validated with the button. The default date is from beginning to now (now is the date when you run the statistics)
 * you can choose a starting date and an end date to perform the statistics you want
 * Here is computed the number of actions in the DB for each center (except CONVEYOR)
*/
public class StatisticsByCenterV0 extends JPanel implements PluginInterface,ActionListener {
    private int nW;
    private int nH;
    private DBConnection db;
    private Vector result = null;
    private JPanel thePlot;
    private JTextField jtStartDate, jtEndDate;
    private JButton jbCreate;
    /**
     * Two-digit years are used in both the parser and the SQL to_date mask, so the typed text is
     * passed to the query in the same form.
     */
    static final String DATE_FORMAT = "dd-MM-yy";
    private JFreeChart jfreechart; 
     
    /**
     * Constructor
     */
    public StatisticsByCenterV0() {
	// get a DB connection	
	db = DBConnection.getConnection();
       
	// The chart starts with no dataset. updateChart fills it in and must run after this
	// assignment, because it returns early while the chart is null.
	jfreechart = ChartFactory.createBarChart(
	    "Number of actions by center", "CENTER", "Number of actions", null, PlotOrientation.VERTICAL, true, true, false);
	thePlot = new ChartPanel(jfreechart);
	// get the physical dimension of the screen
	// we'll use it to resize the interface
	GraphicsDevice[] gs = GraphicsEnvironment.
	    getLocalGraphicsEnvironment().getScreenDevices();
	double dW = gs[0].getDisplayMode().getWidth()-200;
	double dH = gs[0].getDisplayMode().getHeight();
	nW = (int)(dW * 0.1);
	nH = (int)(dH * 0.1);

	// create a panel holding the date selector and the chart
	JPanel p = new JPanel(new java.awt.BorderLayout());
	p.setToolTipText("StatisticsByCenterV0 V0.2");


	JPanel selector = new JPanel();
	
        selector.add(new JLabel("Starting date (DD-MM-YY): ",SwingConstants.RIGHT));

	jtStartDate = new JTextField("",8);
	jtStartDate.setEditable(true);
	jtStartDate.setToolTipText("");
	selector.add(jtStartDate);
	
	selector.add(new JLabel(" "));
	
	// end date and a button to validate inputs:
        selector.add(new JLabel("End date (DD-MM-YY): ",SwingConstants.RIGHT));
	jtEndDate = new JTextField("",8);
	jtEndDate.setEditable(true);
	selector.add(jtEndDate);
	jbCreate = new JButton("Redo plot");
	jbCreate.addActionListener(this);
	selector.add(jbCreate);
	// "01-01-00" and "01-01-99" act as markers meaning no lower and no upper bound. An end date
	// typed as exactly "01-01-99" is therefore treated as no end limit.
	updateChart("01-01-00","01-01-99");
	p.add(selector, java.awt.BorderLayout.NORTH);
	p.add(thePlot, java.awt.BorderLayout.CENTER);
	// Create a scroll pane and add the panel
	JScrollPane sp = new JScrollPane(p,
					 ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
					 ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
	// generate the GUI 
	// now the various elements of the interface
	this.setLayout(new java.awt.BorderLayout());
	// add the scroll pane containing the dates boxes and the plot
	this.add(sp,java.awt.BorderLayout.CENTER);
	// set initial preferred size
	this.setPreferredSize(new java.awt.Dimension(nW,nH));

    }
	    /**
	      * Listener for JButtons.
	      */
	    public void actionPerformed(ActionEvent e) {
	       
	// update the plot
		if (e.getSource() == this.jbCreate) {
		String str1 = jtStartDate.getText();
		String str2 = jtEndDate.getText();
		// Empty fields fall back to the unbounded markers.
		if(str1 == null || str1.compareTo("") == 0) str1 = new String("01-01-00");
		if(str2 == null || str2.compareTo("") == 0) str2 = new String("01-01-99");
		// check date dat format: str_DD-MM-YY
		if(!isDateValid(str1)) {
		    Error("The starting date is not valid: check it.");
		    str1 = new String("01-01-00");
		}
		if(!isDateValid(str2)){ 
		    Error("The end date is not valid: check it.");
		    str2 = new String("01-01-99");
		}
		updateChart(str1,str2);

	    }
	}	    


	    /**
	     * Non-lenient parsing rejects dates like "31-02-10". The position check rejects trailing
	     * text, for example "01-03-10x", which would otherwise parse as a date.
	     */
	    public boolean isDateValid(String date_str) {
        DateFormat dfm = new SimpleDateFormat(DATE_FORMAT);
        dfm.setLenient(false);
        // the whole text must be a date, since it is put into the query
        ParsePosition pos = new ParsePosition(0);
        return dfm.parse(date_str, pos) != null && pos.getIndex() == date_str.length();
    }

    /**
     * Creates the dataset of the number of actions by center and action between the given dates.
     * 
     */
    private CategoryDataset createDataset(String str1, String str2) {
	String myQuery = new String();
	// Get actions by center or the enter database
	 myQuery = "SELECT H.center, H.current_action, count( H.center) FROM object_assembly OA , history H, object_description OD  WHERE OA.object=OD.object AND OA.type=OD.type AND OA.version=OD.version AND OA.object is not null and OA.type is not null and OA.version  is not null and H.center  is not null and H.position  is not null and H.current_action  is not null and H.faulty  is not null  and OA.object_id = H.object_id  and H.position!='shipping' ";
	 // concatenate dates conditions
	 if(str1.compareTo("01-01-00") != 0) {
	   // Both bounds are strict and to_date gives midnight. Example: from "05-03-10" to "07-03-10"
	   // counts actions on the 5th and 6th, but not on the 7th.
	   myQuery = myQuery.concat(" and H.sequence > to_date('"+str1+"','DD-MM-YY')");
	 }
	 if(str2.compareTo("01-01-99") != 0) {
	   myQuery = myQuery.concat("  and H.sequence<to_date('"+str2+"','DD-MM-YY')");
	 }
	 // Each row holds center, action and count, with one row per pair.
	 myQuery = myQuery.concat(" group by (H.center, H.current_action) order by H.center,H.current_action");
	 result = db.query(myQuery);	
	 DefaultCategoryDataset dataset = new DefaultCategoryDataset();
	 for (int i = 0; i < result.size(); i++) {
	     Double numberact =
	     		Double.parseDouble((String)(((Vector)(result.get(i))).get(2)));
	     String cen =
	     		(String)(((Vector)(result.get(i))).get(0));
	     String action =
	     		(String)(((Vector)(result.get(i))).get(1));
	     // The action becomes the series and the center becomes the category. Rows for CONVEYOR
	     // are dropped.
	     if(cen.compareTo("CONVEYOR") != 0)  dataset.addValue(numberact, action, cen);
	 }
	
	
	return dataset;
    }
	    
	    
    private void updateChart(String str1, String str2) {
    	// This guard covers any call made before the chart exists.
    	if (this.jfreechart== null) {
    		return;
    	}
    	String strTitle = new String("Number of actions by center ");
    	// Today's date appears only in the title. It is never used as a query bound.
    	String str_default = new SimpleDateFormat(DATE_FORMAT, java.util.Locale.FRANCE).format(new Date());
    	String title = new String();
    	if( str1.compareTo("01-01-00") != 0) {
    		if( str2.compareTo("01-01-99") != 0) {
    			title = strTitle.concat("from "+str1+" to "+str2);
    		}
    		else {
    			title = strTitle.concat("from "+str1+ " to now ("+str_default+")");		    	
    		}
    	}
    	else {
    		if( str2.compareTo("01-01-99") != 0) {
    			title = strTitle.concat("from beginning to "+str2);
    		}
    		else {
    			title = strTitle.concat("from beginning to now ("+str_default+")");		    		
    		}
    	}

    	((CategoryPlot)this.jfreechart.getPlot()).setDataset(createDataset(str1, str2));
    	this.jfreechart.setTitle(title);
    	this.jfreechart.setBackgroundPaint(Color.white);
    	final CategoryPlot plot = (CategoryPlot) this.jfreechart.getPlot();
    	NumberAxis numberaxis = (NumberAxis)plot.getRangeAxis();
    	// Counts are whole numbers, so the range axis uses integer ticks only.
    	numberaxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
    	final BarRenderer renderer = (BarRenderer) plot.getRenderer();
    	renderer.setDrawBarOutline(false);
    	final GradientPaint gp0 = new GradientPaint(
    			0.0f, 0.0f, Color.blue, 0.0f, 0.0f, new Color(0, 0, 64)
    	);
    	final GradientPaint gp1 = new GradientPaint(
    			0.0f, 0.0f, Color.green, 0.0f, 0.0f, new Color(0, 64, 0)
    	);
    	final GradientPaint gp2 = new GradientPaint(
    			0.0f, 0.0f, Color.red, 0.0f, 0.0f, new Color(64, 0, 0)
    	);
    	// Only the first three series get gradient colours; any further actions keep the theme
    	// colours. Series order is the order in which actions first appear in the rows, which are
    	// sorted by center and then by action.
    	renderer.setSeriesPaint(0, gp0);
    	renderer.setSeriesPaint(1, gp1);
    	renderer.setSeriesPaint(2, gp2);

    	final CategoryAxis domainAxis = plot.getDomainAxis();
    	// Center names are rotated 30 degrees upward so that long names do not overlap.
    	domainAxis.setCategoryLabelPositions(
    			CategoryLabelPositions.createUpRotationLabelPositions(
    					Math.PI / 6.0));
    }
	    
	    
	    
    private void Warning(String mess) {
	JOptionPane.showMessageDialog(this,mess,"Warning",JOptionPane.INFORMATION_MESSAGE);
    }
    private void Error(String mess) {
	JOptionPane.showMessageDialog(this,mess,"Error",JOptionPane.ERROR_MESSAGE);
    }

    public JPanel buildIt(){
      return this;
    }
    public void switchTBContext(BBToolbar toolbar){}
}
