package melbedor;

/**
 * The nomenclatures of the declaration, each written in order of _code, since they are looked up
 * with Arrays.binarySearch.
 */
public class Parameters {
    /** The capacity of the person who drew up the declaration (calit_intocmit). */
    public Nomen[] _nomenCalits = {
        new Nomen(11, "Director economic"),
        new Nomen(12, "Contabil-sef"),
        new Nomen(13, "Alta persoana imputernicita"),
        new Nomen(21, "Persoana juridica autorizata, membra CECCAR"),
        new Nomen(22, "Persoana fizica autorizata, membra CECCAR"),
        };
    /** The form of ownership (codPP). */
    public Nomen[] _nomenProps = {
        new Nomen(11, "Regii autonome"),
        new Nomen(12, "Societati cu capital integral de stat"),
        new Nomen(31, "Societati cooperatiste"),
        };

    /** An entry of a nomenclature, compared by _code. */
    public static class Nomen implements Comparable<Nomen> {
        public int _code;
        public String _name;

        public Nomen() {
        }

        Nomen(int code, String name) {
            _code = code;
            _name = name;
        }

        @Override
        public int compareTo(Nomen other) {
            // Integer.compare cannot overflow the way subtracting codes could. Arrays.binarySearch
            // relies on this order, so the arrays above must stay ascending by _code.
            return Integer.compare(_code, other._code);
        }
    }
}
