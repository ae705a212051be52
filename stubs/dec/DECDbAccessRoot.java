// Stand-in for the host framework (package dec): the database access of one declaration.
package dec;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

public abstract class DECDbAccessRoot {
    protected Connection _conn;
    /** The host's id of the submission, set by the validator root. */
    protected long _decId;

    protected DECDbAccessRoot() {
        try {
            _conn = DriverManager.getConnection(Params.getProperty("dbUrl"),
                    Params.getProperty("dbUser"), Params.getProperty("dbPassword"));
            _conn.setAutoCommit(false);
        }
        catch (SQLException ex) {
            throw new IllegalStateException(ex);
        }
    }

    public void endDeclaratie(int errors) {
        try {
            if (errors == 0) {
                _conn.commit();
            }
            else {
                _conn.rollback();
            }
            _conn.close();
        }
        catch (SQLException ex) {
            throw new IllegalStateException(ex);
        }
    }
}
