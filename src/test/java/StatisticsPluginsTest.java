/*
 * Checks two statistics panels against a fresh in-memory H2 database in Oracle mode. The JDBC URL
 * is published through a system property before any panel is built, so the panels' shared
 * connection opens the same database. Before each test, the three tables are emptied and two
 * objects are re-inserted. Each test then adds history rows and builds a panel. It finds the chart
 * or text fields by walking the Swing tree and checks the counts on the chart's dataset.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JTextField;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.data.category.CategoryDataset;
import org.jfree.data.time.Day;
import org.jfree.data.time.TimeSeriesCollection;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Runs both plug-ins on an in-memory H2 database in Oracle mode, made from stubs/schema.sql.
 */
public class StatisticsPluginsTest {
    /**
     * DB_CLOSE_DELAY=-1 keeps the named in-memory database alive when connections close, so all
     * tests and the panels' own connection see the same data.
     */
    private static final String URL = "jdbc:h2:mem:constdb;MODE=Oracle;DB_CLOSE_DELAY=-1";
    private static Connection connection;

    @BeforeClass
    public static void createDatabase() throws Exception {
        // This must run before any panel is built, because DBConnection.getConnection reads
        // constdb.url only on its first call and then keeps that connection.
        System.setProperty("constdb.url", URL);
        connection = DriverManager.getConnection(URL);
        connection.createStatement().execute("RUNSCRIPT FROM 'stubs/schema.sql'");
    }

    @Before
    public void emptyTables() throws Exception {
        // Deleting in every test keeps rows from one test out of the next, since the database
        // lives for the whole run.
        connection.createStatement().execute(
            "DELETE FROM history; DELETE FROM object_assembly; DELETE FROM object_description");
        // object 1 is described; object 2 has no object_description row
        execute("INSERT INTO object_description VALUES (?, ?, ?)", "board", "T1", "1");
        execute("INSERT INTO object_assembly VALUES (?, ?, ?, ?)", 1, "board", "T1", "1");
        execute("INSERT INTO object_assembly VALUES (?, ?, ?, ?)", 2, "chip", "T2", "1");
    }

    @Test
    public void allCountsActionsPerDay() throws Exception {
        history(1, "LYON", "bench", "test", "2010-03-05 09:00:00");
        history(1, "LYON", "bench", "repair", "2010-03-05 16:30:00");
        history(1, "PARIS", "bench", "test", "2010-03-06 10:00:00");
        history(1, "PARIS", "shipping", "test", "2010-03-06 11:00:00");
        history(2, "PARIS", "bench", "test", "2010-03-06 12:00:00");

        // Only the first ChartPanel found depth-first is used, and the panel's constructor alone
        // must already have drawn the chart.
        JFreeChart chart = find(new StatisticsAllV0(), ChartPanel.class).get(0).getChart();
        TimeSeriesCollection dataset = (TimeSeriesCollection) chart.getXYPlot().getDataset();

        // Five rows fall on two days, but only one of the three March 6 rows is expected to count.
        // The rows left out are the shipping one and the one for object 2, which has no
        // object_description row.
        assertEquals(2, dataset.getSeries(0).getItemCount());
        assertEquals(2.0, dataset.getSeries(0).getValue(new Day(5, 3, 2010)).doubleValue(), 0);
        assertEquals(1.0, dataset.getSeries(0).getValue(new Day(6, 3, 2010)).doubleValue(), 0);
    }

    @Test
    public void byCenterCountsActionsByCenterBetweenDates() throws Exception {
        history(1, "LYON", "bench", "test", "2010-03-04 10:00:00");
        history(1, "LYON", "bench", "test", "2010-03-05 10:00:00");
        history(1, "LYON", "bench", "repair", "2010-03-06 10:00:00");
        history(1, "PARIS", "bench", "test", "2010-03-06 11:00:00");
        history(1, "PARIS", "bench", "test", "2010-03-07 10:00:00");
        history(1, "CONVEYOR", "bench", "test", "2010-03-06 12:00:00");

        StatisticsByCenterV0 panel = new StatisticsByCenterV0();
        JFreeChart chart = find(panel, ChartPanel.class).get(0).getChart();
        CategoryDataset dataset = chart.getCategoryPlot().getDataset();
        // Before any dates are set, every row counts: LYON has the tests of March 4 and 5 and one
        // repair. CONVEYOR is expected to be absent altogether.
        assertEquals(2.0, dataset.getValue("test", "LYON").doubleValue(), 0);
        assertEquals(1.0, dataset.getValue("repair", "LYON").doubleValue(), 0);
        assertEquals(2.0, dataset.getValue("test", "PARIS").doubleValue(), 0);
        assertEquals(-1, dataset.getColumnIndex("CONVEYOR"));
        String today = new SimpleDateFormat("dd-MM-yy").format(new Date());
        assertTrue(chart.getTitle().getText().endsWith("from beginning to now (" + today + ")"));

        List<JTextField> fields = find(panel, JTextField.class);
        // Fields are taken in depth-first order, so the first is the start date and the second the
        // end date, both dd-MM-yy.
        fields.get(0).setText("05-03-10");
        fields.get(1).setText("07-03-10");
        find(panel, JButton.class).get(0).doClick();

        dataset = chart.getCategoryPlot().getDataset();
        assertTrue(chart.getTitle().getText().endsWith("from 05-03-10 to 07-03-10"));
        // With 05-03-10 to 07-03-10, the March 4 test drops out of LYON. The PARIS test at 10:00
        // on March 7 is also expected to drop, leaving only its March 6 test.
        assertEquals(1.0, dataset.getValue("test", "LYON").doubleValue(), 0);
        assertEquals(1.0, dataset.getValue("repair", "LYON").doubleValue(), 0);
        assertEquals(1.0, dataset.getValue("test", "PARIS").doubleValue(), 0);
    }

    @Test
    public void isDateValidTakesOnlyWholeRealDates() {
        StatisticsByCenterV0 panel = new StatisticsByCenterV0();
        assertTrue(panel.isDateValid("05-03-10"));
        // February has no 31st, and the trailing x must make a whole-string parse fail.
        assertFalse(panel.isDateValid("31-02-10"));
        assertFalse(panel.isDateValid("01-03-10x"));
    }

    private static void history(int objectId, String center, String position, String action,
                                String sequence) throws Exception {
        // Timestamp.valueOf needs the yyyy-mm-dd hh:mm:ss form, so a malformed sequence string
        // throws before any insert.
        execute("INSERT INTO history VALUES (?, ?, ?, ?, ?, ?)",
                objectId, center, position, action, "N", Timestamp.valueOf(sequence));
    }

    private static void execute(String sql, Object... values) throws Exception {
        try (PreparedStatement statement = connection.prepareStatement(sql)) {
            for (int i = 0; i < values.length; i++) {
                // JDBC parameters are numbered from 1, so value i binds to placeholder i + 1.
                statement.setObject(i + 1, values[i]);
            }
            statement.executeUpdate();
        }
    }

    /**
     * Pre-order depth-first search: a match is added before its own children are searched, so
     * nested matches follow their parent in the list.
     */
    private static <T> List<T> find(Container container, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Component child : container.getComponents()) {
            if (type.isInstance(child)) {
                found.add(type.cast(child));
            }
            if (child instanceof Container) {
                found.addAll(find((Container) child, type));
            }
        }
        return found;
    }
}
