// Stand-in for the database browser's connection to its database, which is not to be had here:
// it runs the plug-ins' SQL for real through JDBC, by default on an H2 database in Oracle mode.
package constdb.db.connect;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

public class DBConnection {
    private static DBConnection shared;
    private final Connection connection;

    private DBConnection(Connection connection) {
        this.connection = connection;
    }

    /**
     * Returns the one shared connection, opened on first use with the JDBC URL in the system
     * property constdb.url.
     */
    public static synchronized DBConnection getConnection() {
        if (shared == null) {
            String url = System.getProperty("constdb.url", "jdbc:h2:./constdb;MODE=Oracle");
            try {
                shared = new DBConnection(DriverManager.getConnection(url));
            } catch (SQLException e) {
                throw new IllegalStateException("cannot open " + url, e);
            }
        }
        return shared;
    }

    /**
     * Runs the query and returns one Vector per row, holding each column's value as a String.
     */
    public Vector query(String sql) {
        Vector rows = new Vector();
        try (Statement statement = connection.createStatement();
             ResultSet rs = statement.executeQuery(sql)) {
            int columns = rs.getMetaData().getColumnCount();
            while (rs.next()) {
                Vector row = new Vector();
                for (int c = 1; c <= columns; c++) {
                    row.add(rs.getString(c));
                }
                rows.add(row);
            }
        } catch (SQLException e) {
            throw new IllegalStateException("query failed: " + sql, e);
        }
        return rows;
    }
}
