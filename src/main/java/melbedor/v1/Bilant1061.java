package melbedor.v1;

import java.lang.reflect.Field;

import org.xml.sax.Attributes;

import dec.DECValidatorRoot;
import melbedor.Parameters;

/** The root tag's handler. Each String field holds the attribute of its name without the "_". */
public class Bilant1061 {
    /**
     * These must be real attribute names. A value that is blank after trimming counts as missing.
     */
    private static final String[] OBLIGATORII = {"luna", "an", "cui", "den", "nume_admin",
        "nume_intocmit", "calit_intocmit", "codPP", "totalPlata_A"};

    private final DECValidatorRoot _validator;
    Parameters _params = null;

    String _luna, _an, _cui, _den, _adresa, _telefon, _nume_admin, _nume_intocmit, _calit_intocmit;
    String _totalPlata_A, _regCom, _caen, _bifaMC, _tipBIL, _codJJ, _nri_intocmit, _nume_auditor;
    String _inreg_auditor, _cui_auditor;
    /**
     * Stays 0 when calit_intocmit is blank or not a number, so 0 never matches a nomenclature
     * code.
     */
    long _calit_intocmit_f = 0;
    long _codPP_f = 0;
    /** totalPlata_A as a number; null when it is not one. */
    private Long _totalPlata = null;
    /** The sum of the forms F07 and F08, added up by the F07 handler. */
    long _sumaFormulare = 0;

    /** @param parent the parent handler; the root has none */
    public Bilant1061(DECValidatorRoot validator, Object parent) {
        _validator = validator;
        setParams();
    }

    public void setParams() {
        _params = new Parameters();
    }

    public void initialization() {
        _sumaFormulare = 0;
    }

    public void checkTag(int id) {
        Attributes attrs = _validator.getAttributes();
        try {
            // Every String field, private or not, is overwritten from the attribute named without
            // its "_". An absent attribute gives null, as SAX Attributes.getValue does. A String
            // field added here must be an attribute and must not be final, or set throws.
            for (Field field : getClass().getDeclaredFields()) {
                if (field.getType() == String.class) {
                    field.set(this, attrs.getValue(field.getName().substring(1)));
                }
            }
        }
        catch (IllegalAccessException ex) {
            throw new IllegalStateException(ex);
        }
        // number() still runs on these, but a blank value returns null without a second error.
        for (String name : OBLIGATORII) {
            if (_validator.adjustString(attrs.getValue(name)).isEmpty()) {
                error(name, "atributul @0@ este obligatoriu");
            }
        }
        Long luna = number(attrs, "luna");
        // The range is checked only once luna parses. "13" gives the range error, while "x" gives
        // only the number error.
        if (luna != null && (luna < 1 || luna > 12)) {
            error("luna", "atributul @0@ trebuie sa fie intre 1 si 12");
        }
        // These are parsed only to report non-numbers. The values are not kept.
        number(attrs, "an");
        number(attrs, "cui");
        Long calit = number(attrs, "calit_intocmit");
        _calit_intocmit_f = calit == null ? 0 : calit;
        Long codPP = number(attrs, "codPP");
        _codPP_f = codPP == null ? 0 : codPP;
        _totalPlata = number(attrs, "totalPlata_A");
    }

    public void aggregation(int id) {
        // Long against long unboxes, so this compares values, not references. A totalPlata_A that
        // is not a number skips the check. For example, 601 against rows 100+200+300=600 is an
        // error.
        if (_totalPlata != null && _totalPlata != _sumaFormulare) {
            _validator.addError(1, "Bilant1061", "totalPlata_A", _validator.fillParams(
                    "totalPlata_A (@0@) difera de suma formularelor F07 si F08 (@1@)", _totalPlata, _sumaFormulare));
        }
    }

    /** The attribute as a whole number; null when blank or not a number, the latter an error. */
    private Long number(Attributes attrs, String name) {
        String value = _validator.adjustString(attrs.getValue(name));
        try {
            // Long.valueOf accepts a sign ("+5", "-5"). A value beyond the long range throws and
            // is reported as not a whole number.
            return value.isEmpty() ? null : Long.valueOf(value);
        }
        catch (NumberFormatException ex) {
            error(name, "atributul @0@ trebuie sa fie numar intreg");
            return null;
        }
    }

    private void error(String name, String text) {
        _validator.addError(1, "Bilant1061", name, _validator.fillParams(text, name));
    }
}
