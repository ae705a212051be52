/*
 * Collects the rows of the forms F07 and F08 as whole numbers, one map per form, indexed as in
 * FORMULARE, so that DbAccessImpl can insert them under the form's name. checkTag fills the given
 * form's map from the current tag's attributes. aggregation adds that form's values into the
 * parent's _sumaFormulare, which Bilant1061.aggregation compares with totalPlata_A. finalChecks
 * reports each form left with no rows.
 */
package melbedor.v1;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;

import dec.DECValidatorRoot;
import melbedor.Parameters;

/** The forms F07 (form 0) and F08 (form 1): each attribute is a row holding a whole number. */
public class F07 {
    static final String[] FORMULARE = {"F07", "F08"};

    private final DECValidatorRoot _validator;
    private final Bilant1061 _parent;
    Parameters _params = null;
    /** The rows of each form, their values by name in their order. */
    final List<Map<String, Long>> _randuri = Arrays.asList(
            new LinkedHashMap<String, Long>(), new LinkedHashMap<String, Long>());

    public F07(DECValidatorRoot validator, Bilant1061 parent) {
        _validator = validator;
        _parent = parent;
        setParams();
    }

    public void setParams() {
        // Shares the root's Parameters, so _parent must be assigned before this runs, as the
        // constructor does.
        _params = _parent._params;
    }

    public void initialization() {
        for (Map<String, Long> randuri : _randuri) {
            randuri.clear();
        }
    }

    public void checkTag(int form) {
        Attributes attrs = _validator.getAttributes();
        for (int i = 0; i < attrs.getLength(); i++) {
            String rand = attrs.getLocalName(i);
            try {
                // A blank or missing value trims to "" and fails Long.valueOf, so it is reported
                // like any other non-number; a repeated row name keeps its last value.
                _randuri.get(form).put(rand, Long.valueOf(_validator.adjustString(attrs.getValue(i))));
            }
            catch (NumberFormatException ex) {
                _validator.addError(1, FORMULARE[form], rand, _validator.fillParams(
                        "randul @1@ din @0@ trebuie sa fie numar intreg", FORMULARE[form], rand));
            }
        }
    }

    public void aggregation(int form) {
        for (long valoare : _randuri.get(form).values()) {
            _parent._sumaFormulare += valoare;
        }
    }

    public void finalChecks() {
        for (int form = 0; form < FORMULARE.length; form++) {
            if (_randuri.get(form).isEmpty()) {
                _validator.addError(1, FORMULARE[form], "",
                        _validator.fillParams("formularul @0@ nu are niciun rand", FORMULARE[form]));
            }
        }
    }
}
