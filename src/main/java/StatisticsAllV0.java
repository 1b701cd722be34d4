import constdb.browser.Common.PluginInterface;
import constdb.browser.Components.BBToolbar;
import constdb.db.connect.DBConnection;

import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.text.SimpleDateFormat;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.PeriodAxis;
import org.jfree.chart.axis.PeriodAxisLabelInfo;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.data.time.Day;
import org.jfree.data.time.Month;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;
import org.jfree.data.time.Year;
import org.jfree.data.xy.IntervalXYDataset;

/**
 * Plugin panel showing one bar per day with the number of history actions recorded that day. The
 * data is queried once, when the panel is built, and is not refreshed afterwards.
 */
public class StatisticsAllV0 extends JPanel implements PluginInterface {
    private int nW;
    private int nH;
    private DBConnection db;
    private Vector result = null;
    private JPanel thePlot;

    /**
     * Constructor
     */
    public StatisticsAllV0() {

	// get a DB connection	
	db = DBConnection.getConnection();
	// create the panel inclusing the plot
	thePlot = createStatsPanel();
	
	// get the physical dimension of the screen
	// we'll use it to resize the interface
	GraphicsDevice[] gs = GraphicsEnvironment.
	    getLocalGraphicsEnvironment().getScreenDevices();
	// Only the first screen device is used. Example: on a 1920x1080 display, dW is 1720 and dH is
	// 1080, giving a preferred size of 172x108.
	double dW = gs[0].getDisplayMode().getWidth()-200;
	double dH = gs[0].getDisplayMode().getHeight();
	nW = (int)(dW * 0.1);
	nH = (int)(dH * 0.1);
	// Create a scroll pane and add the panel containing the frame
	JScrollPane sp = new JScrollPane(thePlot,
					 ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
					 ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);

	// create an additional panel to put a title on top of the chart
	JPanel p = new JPanel(new java.awt.BorderLayout());
	p.setToolTipText("StatisticsAllV0 V0.2");
	JLabel title = new JLabel("Number of actions / date ",JLabel.CENTER);
	title.setFont(new java.awt.Font("SansSerif",java.awt.Font.BOLD,16));
	p.add(title);
	
	// generate the GUI
	// now the various elements of the interface
	this.setLayout(new java.awt.BorderLayout());
	this.add(p,java.awt.BorderLayout.NORTH);
	// add the scroll pane containing the plot
	this.add(sp,java.awt.BorderLayout.CENTER);
	// set initial preferred size
	this.setPreferredSize(new java.awt.Dimension(nW,nH));

    }

    // Create the chart
    private JFreeChart createChart(IntervalXYDataset dataset) {
        JFreeChart chart = ChartFactory.createXYBarChart(
						       "",	// chart title
						       "Day",			// domain axis label
						       true,			// date axis?
						       "Number of actions",	// range axis label
						       dataset,			// data
						       PlotOrientation.VERTICAL,
						       true,			// include legend
						       true,			// tooltips
						       false			// urls
						       );

        XYPlot plot = (XYPlot) chart.getPlot();
        plot.setDomainCrosshairVisible(true);
        plot.setRangeCrosshairVisible(true);
        // This period axis replaces the date axis made by createXYBarChart. Each period class must
        // match the Day periods in the series, or the bars will not line up with the labels.
        PeriodAxis axis = new PeriodAxis("Date");
        axis.setAutoRangeTimePeriodClass(Day.class);
        // There are three label rows: day of month, abbreviated month name, then year.
        PeriodAxisLabelInfo[] info = new PeriodAxisLabelInfo[3];
        info[0] = new PeriodAxisLabelInfo(Day.class,
					  new SimpleDateFormat("d"));
        info[1] = new PeriodAxisLabelInfo(Month.class,
                new SimpleDateFormat("MMM"));
        info[2] = new PeriodAxisLabelInfo(Year.class,
                new SimpleDateFormat("yyyy"));
        axis.setLabelInfo(info);
        plot.setDomainAxis(axis);

        // set the color of the chart
        ChartUtilities.applyCurrentTheme(chart);
        return chart;
    }

    /**
     * Creates the dataset of the number of actions per day.
     * 
     */
    private IntervalXYDataset createDataset() {
	String myQuery = new String();
	// Get actions by day
	myQuery = "select datesequence , count(datesequence) as ActionsNumber from (SELECT to_char(H.sequence,'DD-MM-YYYY') as datesequence FROM object_assembly OA , history H, object_description OD  WHERE OA.object=OD.object AND OA.type=OD.type AND OA.version=OD.version AND OA.object is not null and OA.type is not null and OA.version  is not null and H.center  is not null and H.position  is not null and H.current_action  is not null and H.faulty  is not null  and OA.object_id = H.object_id  and H.position!='shipping' order by H.sequence) group by datesequence";
	result = db.query(myQuery);
        TimeSeries s1 = new TimeSeries("Number of actions done in the Database");
	// An empty result leaves the series empty, and the chart is drawn with no bars.
	for (int u = 0; u < result.size(); u++) {
	  String date = (String)(((Vector)(result.get(u))).get(0));
	  Double numberact =
	    Double.parseDouble((String)(((Vector)(result.get(u))).get(1)));
	  // Example: "07-03-2011" becomes Day(7, 3, 2011). Any other text layout throws here, which
	  // stops the constructor.
	  String[] dtsplit = date.split("-");
	  int day = Integer.parseInt(dtsplit[0]);
	  int month = Integer.parseInt(dtsplit[1]);
	  int year =  Integer.parseInt(dtsplit[2]);
	  // TimeSeries.add throws on a second value for the same day. The per-day grouping in the
	  // query prevents that.
	  s1.add(new Day(day, month, year) , numberact);
	}
	
        TimeSeriesCollection dataset = new TimeSeriesCollection();
        dataset.addSeries(s1);

        return dataset;
    }
    

    /**
     * Creates the panel containing the chart.
     * 
     * @return A panel.
     */
    public JPanel createStatsPanel() {
      JFreeChart chart = createChart(createDataset());
      return new ChartPanel(chart);
      
    }

    /**
     * The plugin host receives this panel itself, not a copy.
     */
    public JPanel buildIt(){
      return this;
    }
    public void switchTBContext(BBToolbar toolbar){}


    
}
