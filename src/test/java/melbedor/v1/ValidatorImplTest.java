/*
 * Runs the validator end to end on edited copies of exemplu/1207.xml written into a temporary
 * folder. It checks the summary filled in Info, the errors reported and, through an in-memory H2
 * database and archive folders, what a filing writes and stores. Each test shares one
 * ValidatorImpl and one Info across its runs, so earlier values stay unless overwritten.
 */
package melbedor.v1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import dec.Info;

public class ValidatorImplTest {
    @Rule
    public TemporaryFolder _dir = new TemporaryFolder();
    private final ValidatorImpl _validator = new ValidatorImpl();
    private final Info _info = new Info();

    /** Checks exemplu/1207.xml, each pair of changes made, as submission id; gives the errors. */
    private String validare(long id, boolean writeDB, String... changes) throws Exception {
        String text = new String(Files.readAllBytes(Paths.get("exemplu/1207.xml")), "UTF-8");
        for (int i = 0; i < changes.length; i += 2) {
            text = text.replace(changes[i], changes[i + 1]);
        }
        file(id + ".xml", text);
        _info._decId = id;
        // An empty error list prints as [], so a clean run reads "0 []".
        return _validator.validare(_dir.getRoot() + "/" + id + ".xml", _info, writeDB) + " " + _validator.getErrors();
    }

    private void file(String path, String text) throws Exception {
        File file = new File(_dir.getRoot(), path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes("UTF-8"));
    }

    @Test
    public void fillsTheSummaryOfEachDeclaration() throws Exception {
        // totalPlata_A 600 equals F07 r1=100 plus r2=200 plus F08 r1=300, so the sample has no
        // errors.
        assertEquals("0 []", validare(1, false));
        assertEquals("3 12345678 12 - Contabil-sef 600 31 - Societati cooperatiste", _info._perioada + " "
                + _info._cif + " " + _info._functieDeclar + " " + _info._sumaControl + " " + _info._values.get("codPP"));
        validare(2, false, "calit_intocmit=\"12\"", "calit_intocmit=\"7\"", "luna=\"3\"", "luna=\"4\"");
        assertEquals("7 4", _info._functieDeclar + " " + _info._luna);
        _validator._extractValuesFlag = 1;
        _info._cif = null;
        validare(1, false);
        // With the flag at 1, the run leaves _cif null and the flag reads 2 afterwards, while
        // _perioada is still filled.
        assertEquals("3 null 2", _info._perioada + " " + _info._cif + " " + _validator._extractValuesFlag);
    }

    @Test
    public void reportsTheErrorsOfTheDeclaration() throws Exception {
        String errors = validare(1, false, "den=\"Exemplu SRL\"", "", "luna=\"3\"", "luna=\"13\"",
                "codPP=\"31\"", "codPP=\"x\"", "totalPlata_A=\"600\"", "totalPlata_A=\"601\"");
        // codPP "x" is not blank, so only its number check fires, and the four changes give
        // exactly four errors.
        assertTrue(errors, errors.startsWith("4 ") && errors.contains("den este obligatoriu")
                && errors.contains("1 si 12") && errors.contains("codPP trebuie") && errors.contains("(601) difera"));
        errors = validare(1, false, "r2=\"200\"", "r2=\"2oo\"", "<F08 r1=\"300\"/>", "<F08/>");
        assertTrue(errors, errors.contains("r2 din F07") && errors.contains("F08 nu are"));
        // Moving the only F07 after F08 makes F08 start before any F07, which must be reported as
        // an order error, not an exception.
        errors = validare(1, false, "<F07 r1=\"100\" r2=\"200\"/>", "", "</Bilant1061>", "<F07 r1=\"1\"/></Bilant1061>");
        assertTrue(errors, errors.contains("F08 nu respecta") && !errors.contains("Exception"));
    }

    private static final String ROWS = "select den || ' ' || count(*) from bilant1061 b"
            + " join f07 f on f.id_dec = b.id_dec where b.id_dec = ? group by den";

    private String sql(String sql, long id) {
        DbAccessImpl db = new DbAccessImpl();
        String result = db.sql(sql, id);
        db.endDeclaratie(0);
        return result;
    }

    /** Points the settings into the temporary folder, then files the submission with its PDF. */
    private String depune(long id, boolean zip) throws Exception {
        for (String name : new String[] {"sursaaixPath", "sursaZipPath", "bilantpdfPath_2019", "bilantPath_2019"}) {
            System.setProperty(name, _dir.getRoot() + "/" + name);
        }
        // Naming the database after the temporary folder gives each test its own;
        // DB_CLOSE_DELAY=-1 keeps it between connections and INIT loads the schema.
        System.setProperty("dbUrl", "jdbc:h2:mem:" + _dir.getRoot().getName()
                + ";DB_CLOSE_DELAY=-1;INIT=RUNSCRIPT FROM 'classpath:melbedor/schema.sql'");
        if (zip) {
            sql("insert into depuneri values (?, 'D')", id);
            // The folder is id % 100 in two digits: 1207 goes to 07/1207.zip.
            file(String.format("sursaZipPath/%02d/%d.zip", id % 100, id), "zip");
        }
        file("sursaaixPath/" + id + ".pdf", "pdf");
        return validare(id, true);
    }

    private boolean archived(String folder, String name) {
        return new File(_dir.getRoot(), folder + "Path_2019/S1061/78/12345678_2026_3_" + name).exists();
    }

    @Test
    public void writesAndArchivesTheDeclaration() throws Exception {
        assertEquals("0 []", depune(1207, true));
        assertEquals("Exemplu SRL 3", sql(ROWS, 1207));
        assertTrue(archived("bilantpdf", "1.pdf") && archived("bilant", "1.zip"));
        assertFalse(new File(_dir.getRoot(), "sursaZipPath/07/1207.zip").exists());
        // The second filing of the same CUI and period counts two bilant1061 rows, so its archive
        // ends in _2.
        assertEquals("0 []", depune(1208, true));
        assertTrue(archived("bilant", "2.zip"));
    }

    @Test
    public void refusesAnIncompleteSubmission() throws Exception {
        String errors = depune(1209, false);
        assertTrue(errors, errors.contains("zip atasat"));
        assertNull(sql(ROWS, 1209));
        assertFalse(archived("bilantpdf", "1.pdf"));
        // A folder named like the target _1.pdf, the number 1210 gets since 1209 left no rows,
        // makes the copy fail.
        file("bilantpdfPath_2019/S1061/78/12345678_2026_3_1.pdf/x", "");
        // Counting /proc/self/fd entries before and after checks that the failed copy leaves no
        // file open.
        int open = new File("/proc/self/fd").list().length;
        assertTrue(depune(1210, false).contains("eroare copiere"));
        assertEquals(open, new File("/proc/self/fd").list().length);
        new File(_dir.getRoot(), "sursaaixPath/1209.pdf").delete();
        assertTrue(validare(1209, true).contains("cale sursa PDF"));
    }
}
