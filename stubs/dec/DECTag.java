// Stand-in for the host framework (package dec): a tag of the declaration's table.
package dec;

public class DECTag {
    final String _name;
    final int _id;
    final int _min;
    final int _max;
    final boolean _blocId;

    public DECTag(String name, int id, int min, int max, boolean blocId) {
        _name = name;
        _id = id;
        _min = min;
        _max = max;
        _blocId = blocId;
    }
}
