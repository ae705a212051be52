// Stand-in for the host framework (package dec): the host's summary of a declaration.
package dec;

import java.util.LinkedHashMap;
import java.util.Map;

public class Info {
    public String _tipPerioada, _luna, _perioada, _an, _cif, _denumire, _adresa, _telefon;
    public String _numeDeclar, _prenumeDeclar, _functieDeclar, _sumaControl;
    /** The host's id of the submission. */
    public long _decId;
    /** The extra values, in the order they were set. */
    public final Map<String, String> _values = new LinkedHashMap<>();

    public void setValue(String name, String value) {
        _values.put(name, value);
    }
}
