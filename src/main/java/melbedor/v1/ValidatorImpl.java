/*
 * Checks a declaration document by passing start and end tag events, identified by the ids in the
 * tag table, to one Bilant1061 object and one F07 object, and F07 also handles F08 tags. The
 * constructor hands the tag table, the precedence table and the namespace to init.
 * initializareDocument must run before any tag event, because it creates the two objects. When
 * Bilant1061 ends, the code runs final checks and aggregation and, if database writing is on,
 * stores both records and copies the PDF and ZIP into folders named after the CUI.
 * finalizareDocument then copies header fields from Bilant1061 into an Info object.
 */
package melbedor.v1;

import dec.DECDbAccessRoot;
import dec.DECTag;
import dec.DECValidatorRoot;
import dec.Info;
import dec.Params;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Arrays;

import melbedor.Parameters;

public class ValidatorImpl extends DECValidatorRoot {
	static final String DEC_NAMESPACE = "mfp:anaf:dgti:s1061:declaratie:v1";
	/**
	 * These ids are the index values that validareStartTag and validareEndTag switch on, and they
	 * match the ids given to each DECTag in _taguri.
	 */
	static final int ID_BILANT1061 = 0;
	static final int ID_F07 = 1;
    static final int ID_F08 = 2;

	/**
	 * Each row follows the column header: tag name, id, minimum and maximum count (1 and 1 here),
	 * and the flag in the last column, which only Bilant1061 sets.
	 */
	private static DECTag[] _taguri = {
    //  tag             id   min   max   blocId
        new DECTag("Bilant1061",  ID_BILANT1061,  1,   1,  true),
        new DECTag("F07",    ID_F07,    1,   1,  false),
        new DECTag("F08",    ID_F08,    1,   1,  false),
        };

    /*
     *  each occurence di, for some tag 'a', is shown as "start(i, a)"
     *  each occurence dk, for some tag 'b', is shown as "end(k, b)"
     */
	private static long[] _tabelPrecedenta = {

    //  s.e.
    	start(ID_BILANT1061),

    //  s.s.
    	startStart(ID_F07, ID_BILANT1061),
        startEnd(ID_F08, ID_F07),

    //  e.e.
        endEnd(ID_BILANT1061, ID_F08),

    //  e.s.
        endStart(ID_F07, ID_BILANT1061),
        endStart(ID_F08, ID_F08),
        };

    /**
     * Only getDbAccess assigns this; once it is set, finalizareDocument returns without filling
     * Info, and endDeclaratie forwards its call to it.
     */
    private DbAccessImpl _dbObj = null;

    /**
     * _F07 gets _Bilant1061 as its second constructor argument, so the two must be created in this
     * order.
     */
    Bilant1061 _Bilant1061 = null;
    F07 _F07 = null;
 
    /**
     * Constructor
     *
     */
    public ValidatorImpl() {
        init(_taguri, _tabelPrecedenta, DEC_NAMESPACE);
    }

    /* (non-Javadoc)
     * @see dec.DECValidatorRoot#initializareDocument()
     */
    @Override
    public void initializareDocument() {
        // The first document creates both handlers; later documents reuse them and only call
        // setParams on each.
        if (_Bilant1061 == null) {
            _Bilant1061 = new Bilant1061(this, null);
            _F07 = new F07(this, _Bilant1061);
        }
        else {
            _Bilant1061.setParams();
            _F07.setParams();
        }
    }

    /* (non-Javadoc)
     * @see dec.DECValidatorRoot#finalizareDocument(dec.Info)
     */
    @Override
    public void finalizareDocument(Info info) {
        Parameters.Nomen entry = new Parameters.Nomen();
        int val = 0;
        String text = null;

        // When database access has been created, Info is left untouched.
        if (_dbObj != null) {
            return;
        }

        // Month and period both take the Bilant1061 month value, and the period type is fixed to
        // "L".
        info._tipPerioada = "L";
        info._luna = adjustString(_Bilant1061._luna);
        info._perioada = adjustString(_Bilant1061._luna);
        info._an = adjustString(_Bilant1061._an);
        // With a nonzero extract flag, only the period fields above are filled.
        if (_extractValuesFlag != 0) {
        	return;
        }
        info._cif = adjustString(_Bilant1061._cui);
        info._denumire = adjustString(_Bilant1061._den);
        info._adresa = adjustString(_Bilant1061._adresa);
        info._telefon = adjustString(_Bilant1061._telefon);
        info._numeDeclar = adjustString(_Bilant1061._nume_admin);
        info._prenumeDeclar = adjustString(_Bilant1061._nume_intocmit);
        // Builds a search key from the code; Arrays.binarySearch on objects needs _nomenCalits
        // sorted by the natural order of Nomen, or the lookup may miss an entry that is there.
        entry._code = (int)_Bilant1061._calit_intocmit_f;
        val = Arrays.binarySearch(_Bilant1061._params._nomenCalits, entry);
        // A negative result means the code is not in the list, so the text is the bare number, for
        // example "4"; when found, it becomes "4 - " followed by that entry's name.
        if (val < 0) {
            text =  Long.toString(_Bilant1061._calit_intocmit_f);
        }
        else {
            text =  Long.toString(_Bilant1061._calit_intocmit_f) + 
                " - " + _Bilant1061._params._nomenCalits[val]._name;
        }
        info._functieDeclar = adjustString(text);
        info._sumaControl = adjustString(_Bilant1061._totalPlata_A);

        info.setValue("regCom", adjustString(_Bilant1061._regCom));
        info.setValue("caen", adjustString(_Bilant1061._caen));
        info.setValue("bifaMC", adjustString(_Bilant1061._bifaMC));
        info.setValue("tipBIL", adjustString(_Bilant1061._tipBIL));
        info.setValue("codJJ", adjustString(_Bilant1061._codJJ));

        // The same lookup pattern, here with _codPP_f against the _nomenProps list, gives the
        // codPP text.
        entry._code = (int)_Bilant1061._codPP_f;
        val = Arrays.binarySearch(_Bilant1061._params._nomenProps, entry);
        if (val < 0) {
            text =  Long.toString(_Bilant1061._codPP_f);
        }
        else {
            text =  Long.toString(_Bilant1061._codPP_f) + " - " + _Bilant1061._params._nomenProps[val]._name;
        }
        info.setValue("codPP", adjustString(text));

        info.setValue("calit_intocmit", adjustString(_Bilant1061._calit_intocmit));
        
        info.setValue("nri_intocmit", adjustString(_Bilant1061._nri_intocmit));
        info.setValue("nume_auditor", adjustString(_Bilant1061._nume_auditor));
        info.setValue("inreg_auditor", adjustString(_Bilant1061._inreg_auditor));
        info.setValue("cui_auditor", adjustString(_Bilant1061._cui_auditor));
    }
    
    /* (non-Javadoc)
     * @see dec.DECValidatorRoot#getDbAccess()
     */
    protected DECDbAccessRoot getDbAccess() {
        // Every call replaces any earlier DbAccessImpl with a new one.
        _dbObj = new DbAccessImpl();
        return _dbObj;
    }

    /**
     * @see dec.DECValidatorRoot#validareStartTag(int)
     */
    public int validareStartTag(int index) {
        switch(index) {
            //  Bilant1061
            case ID_BILANT1061:
                // Resets the Bilant1061 state before checking the tag, so values from an earlier
                // document do not carry over.
                _Bilant1061.initialization();
                _Bilant1061.checkTag(ID_BILANT1061);
                // Extract flag value 1 moves to 2 once the root element starts; other values are
                // left as they are.
                if (_extractValuesFlag == 1) {
                    _extractValuesFlag = 2;
                }
                break;
            //  F07
            case ID_F07:
                _F07.initialization();
                // F07 and F08 share one handler, told apart by the argument 0 or 1.
                _F07.checkTag(0);
                break;
            //  F08 is checked as part of F07
            case ID_F08:
                _F07.checkTag(1);
                break;
            default:
                break;
        }

        return 0;
    }
    
    /**
     * @see dec.DECValidatorRoot#validareEndTag(int)
     */
    public int validareEndTag(int index) {
        String pathSou = null, pathDest = null;
        String fileName = null;
        String savePdf = null;
        String existaZIP = null;
        long id = 0;
        String cuiSuffix = null;
        switch(index) {
            //  Bilant1061
            case ID_BILANT1061:
                // F07 final checks and Bilant1061 aggregation run before the database inserts, so
                // the stored records hold the finished values.
                _F07.finalChecks();
                _Bilant1061.aggregation(ID_BILANT1061);
                if (_writeDB) {
                    _dbObj.insertBilant1061(_Bilant1061);
                }
                
                if (_writeDB) {
                	_dbObj.insertF07(_F07);
                }

                if (_writeDB) {
                	// The returned name becomes the base name of both destination files, and
                	// _existaZIP is read only after validariFinale has run.
                	fileName = _dbObj.validariFinale();
                	existaZIP = _dbObj._existaZIP;
                }
                if (_writeDB) {
                    id = _info._decId;
                    // Takes the last two characters of the CUI, so "12345678" gives "78"; the CUI
                    // must have at least two characters or substring throws.
                    cuiSuffix = _Bilant1061._cui.substring(_Bilant1061._cui.length() - 2);
                    pathSou = Params.getProperty("sursaaixPath");
                    pathSou = Params.establishPath(pathSou, id, ".pdf");
                    // For suffix "78" the folder becomes bilantpdfPath_2019/S1061/78/, and padPath
                    // adds each missing separator before the next part is appended.
                    pathDest = padPath(padPath(padPath(Params.getProperty("bilantpdfPath_2019")) + "S1061") + cuiSuffix);
                    pathDest = Params.establishPath(pathDest, 0, null) + fileName + ".pdf";
                    // A null path or a missing source file is reported as an error, and nothing is
                    // copied.
                    if (pathSou == null || !(new File(pathSou).exists())
                    || pathDest == null) {
                        addError(3, "", "", fillParams(
                                "cale sursa PDF (@0@) sau cale destinatie PDF (@1@) necompletate sau incorecte", pathSou, pathDest), 3);
                    }
                    else {
                        // An existing destination file is deleted before the copy.
                        if ((new File(pathDest)).exists()) {
                            (new File(pathDest)).delete();
                        }
                        // copyFile returns null on success and an exception description on
                        // failure.
                        String rez = copyFile(pathSou, pathDest);
                        if (rez != null) {
                            addError(3, "", "", fillParams(
                                "eroare copiere sursa PDF (@0@) la destinatie PDF (@1@): @2@", pathSou, pathDest, rez), 3);
                        }
                        else {
                            savePdf = pathDest;
                            // The ZIP is required: unless _existaZIP is exactly "D", the PDF that
                            // was just copied is deleted again.
                            if (existaZIP == null || !existaZIP.equals("D")) {
                            	addError(3, "", "", fillParams(
                            			"Bilantul nu contine zip atasat! Zip-ul este obligatoriu!"));
                                (new File(savePdf)).delete();
                            }
                            else {
                                // source zip sits in a subfolder named after the last two digits of the id
                                pathSou = padPath(padPath(Params.getProperty("sursaZipPath")) + ((id % 100 < 10) ? "0" : "") + Long.toString(id % 100));
                                // For id 1207 the subfolder is "07", since remainders below 10 get
                                // a leading zero; the folder then goes through establishPath with
                                // the id and the ".zip" extension.
                                pathSou = Params.establishPath(pathSou, id, ".zip");
                                // The ZIP destination uses the same S1061/suffix layout as the
                                // PDF, under bilantPath_2019 instead.
                                pathDest = padPath(padPath(padPath(Params.getProperty("bilantPath_2019")) + "S1061") + cuiSuffix);
                                pathDest = Params.establishPath(pathDest, 0, null) + fileName + ".zip";
                                // Each ZIP failure also deletes the copied PDF, so the PDF stays
                                // only when the ZIP copy also succeeds.
                                if (pathSou == null || !(new File(pathSou).exists())
                                || pathDest == null) {
                                    addError(3, "", "", fillParams(
                                            "cale sursa ZIP (@0@) sau cale destinatie ZIP (@1@) necompletate sau incorecte", pathSou, pathDest), 3);
                                    (new File(savePdf)).delete();
                                }
                                else {
                                    if ((new File(pathDest)).exists()) {
                                        (new File(pathDest)).delete();
                                    }
                                    // After a successful copy the source ZIP is deleted, which
                                    // makes this step a move.
                                    rez = copyFile(pathSou, pathDest);
                                    if (rez != null) {
                                        addError(3, "", "", fillParams(
                                            "eroare copiere sursa ZIP (@0@) la destinatie ZIP (@1@): @2@", pathSou, pathDest, rez), 3);
                                        (new File(savePdf)).delete();
                                    }
                                    else {
                                        (new File(pathSou)).delete();
                                    }
                                }
                            }
                        }
                    }
                }
                break;
            //  F07
            case ID_F07:
                // Aggregation uses the same 0 or 1 selector as checkTag does for F07 and F08.
                _F07.aggregation(0);
                break;
            case ID_F08:
                _F07.aggregation(1);
                break;
            default:
                break;
        }
        
        return 0;    
    }

    /**
     * Returns null unchanged and adds File.separator only when the path does not already end in
     * "/" or "\", so "a/b" becomes "a/b" plus the separator and "a/b/" stays as it is.
     */
    private static String padPath(String path) {
    	if (path == null) {
    		return path;
    	}
    	if (path.endsWith("/") || path.endsWith("\\")) {
    		return path;
    	}
    	return path + File.separator;
    }

    /**
     * Copies in 1024-byte chunks, and try-with-resources closes both streams. The input is opened
     * first, so a missing source fails before the destination file is created. Any Throwable
     * becomes its toString text for the error message.
     */
    private String copyFile(String in, String out) {
        try (FileInputStream sursa = new FileInputStream(in);
             FileOutputStream destinatie = new FileOutputStream(out)) {
            byte[] buf = new byte[1024]; 
            int count = 0;  
            while ((count = sursa.read(buf)) != -1) { 
                destinatie.write(buf, 0, count);  
            }          
            return null;
        }
        catch (Throwable ex) {
            return ex.toString();
        }
    }
    /**
     * Passes the end-of-declaration value on to the DbAccessImpl created by getDbAccess.
     */
    @Override
    protected void endDeclaratie(int val) {
    	_dbObj.endDeclaratie(val);
    }

}
