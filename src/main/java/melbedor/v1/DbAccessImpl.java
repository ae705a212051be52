package melbedor.v1;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

import dec.DECDbAccessRoot;

/** A database error is thrown on, for the validator root to make it an error of the declaration. */
public class DbAccessImpl extends DECDbAccessRoot {
    /** exista_zip of the submission in depuneri, set by validariFinale. */
    String _existaZIP = null;

    public void insertBilant1061(Bilant1061 bilant) {
        // The values go in the order of the table's columns. Attributes are stored as read, so
        // they are null when absent.
        sql("insert into bilant1061 values (?, ?, ?, ?, ?, ?)",
                _decId, bilant._cui, bilant._an, bilant._luna, bilant._den, bilant._totalPlata_A);
    }

    public void insertF07(F07 f07) {
        for (int form = 0; form < F07.FORMULARE.length; form++) {
            for (Map.Entry<String, Long> rand : f07._randuri.get(form).entrySet()) {
                // Each form writes one row per attribute, in the order the attributes were read.
                sql("insert into f07 values (?, ?, ?, ?)", _decId, F07.FORMULARE[form], rand.getKey(), rand.getValue());
            }
        }
    }

    /** The archive file name CUI_an_luna_N, N the filings of that CUI and period so far. */
    public String validariFinale() {
        // Stays null when depuneri has no row for this submission.
        _existaZIP = sql("select exista_zip from depuneri where id_dec = ?", _decId);
        // The self-join counts every filing of the same cui, an and luna, including this one. The
        // first filing gives 12345678_2026_3_1 and the next gives _2. Without this submission's
        // own bilant1061 row there is no group, and the result is null.
        return sql("select b.cui || '_' || b.an || '_' || b.luna || '_' || count(*) from bilant1061 b"
                + " join bilant1061 o on o.cui = b.cui and o.an = b.an and o.luna = b.luna"
                + " where b.id_dec = ? group by b.cui, b.an, b.luna", _decId);
    }

    /** Runs the statement; a query gives the first column of its first row, or null. */
    String sql(String sql, Object... values) {
        try (PreparedStatement statement = _conn.prepareStatement(sql)) {
            for (int i = 0; i < values.length; i++) {
                statement.setObject(i + 1, values[i]);
            }
            // execute gives false for an insert or update, which has no result set.
            if (!statement.execute()) {
                return null;
            }
            ResultSet result = statement.getResultSet();
            return result.next() ? result.getString(1) : null;
        }
        catch (SQLException ex) {
            // SQLException becomes unchecked, so callers need not declare it.
            throw new IllegalStateException(ex);
        }
    }
}
