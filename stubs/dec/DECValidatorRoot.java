// Stand-in for the host framework (package dec): the validator root, a SAX handler that checks
// each tag against the plug-in's table and rules, then calls its hooks.
package dec;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public abstract class DECValidatorRoot extends DefaultHandler {
    public int _extractValuesFlag = 0;
    protected boolean _writeDB = false;
    protected Info _info = null;

    private DECTag[] _tags;
    private long[] _precedence;
    private String _namespace;
    private final List<String> _errors = new ArrayList<>();
    /** How often each tag, by id, has started and ended in this document. */
    private int[] _starts, _ends;
    private int _events;
    private Attributes _attributes;

    /** A tag's id is its place in tags. */
    protected void init(DECTag[] tags, long[] precedence, String namespace) {
        _tags = tags;
        _precedence = precedence;
        _namespace = namespace;
    }

    /**
     * A rule: when the event (first word) of tag a happens, the event (second word) of tag b must
     * already have happened; kind 0 is start(a), 1 to 4 are s.s., s.e., e.s. and e.e.
     */
    private static long rule(int kind, int a, int b) {
        return ((long) kind << 32) | (a << 16) | b;
    }

    /** The start of a is the first event of the document. */
    protected static long start(int a) {
        return rule(0, a, 0);
    }

    protected static long startStart(int a, int b) {
        return rule(1, a, b);
    }

    protected static long startEnd(int a, int b) {
        return rule(2, a, b);
    }

    protected static long endStart(int a, int b) {
        return rule(3, a, b);
    }

    protected static long endEnd(int a, int b) {
        return rule(4, a, b);
    }

    public abstract void initializareDocument();

    public abstract void finalizareDocument(Info info);

    public abstract int validareStartTag(int index);

    public abstract int validareEndTag(int index);

    protected abstract DECDbAccessRoot getDbAccess();

    protected abstract void endDeclaratie(int errors);

    /** Returns the number of errors. */
    public int validare(String file, Info info, boolean writeDB) {
        DECDbAccessRoot db = null;
        _info = info;
        _writeDB = writeDB;
        _errors.clear();
        _starts = new int[_tags.length];
        _ends = new int[_tags.length];
        _events = 0;
        try {
            initializareDocument();
            if (writeDB) {
                db = getDbAccess();
                db._decId = info._decId;
            }
            SAXParserFactory factory = SAXParserFactory.newInstance();
            factory.setNamespaceAware(true);
            factory.newSAXParser().parse(new File(file), this);
            finalizareDocument(info);
        }
        catch (Exception ex) {
            addError(0, "", "", ex.toString());
        }
        if (db != null) {
            endDeclaratie(_errors.size());
        }
        return _errors.size();
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attrs) {
        event(uri, localName, attrs);
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        event(uri, localName, null);
    }

    /** A start of the tag when attrs is given, else its end. */
    private void event(String uri, String name, Attributes attrs) {
        DECTag tag = null;
        for (DECTag t : _tags) {
            if (t._name.equals(name) && _namespace.equals(uri)) {
                tag = t;
            }
        }
        if (tag == null) {
            if (attrs != null) {
                error("tagul @0@ nu este cunoscut", name);
            }
            return;
        }
        boolean end = attrs == null;
        for (long rule : _precedence) {
            int kind = (int) (rule >> 32), a = (int) (rule >> 16) & 0xFFFF, b = (int) rule & 0xFFFF;
            if (a == tag._id && (kind > 2) == end
                    && (kind == 0 ? _events > 0 : (kind % 2 == 0 ? _ends : _starts)[b] == 0)) {
                error("tagul @0@ nu respecta ordinea din declaratie", name);
            }
        }
        _events++;
        if (end) {
            _ends[tag._id]++;
            if (tag._blocId) {
                for (DECTag t : _tags) {
                    if (_starts[t._id] < t._min) {
                        error("tagul @0@ apare de prea putine ori", t._name);
                    }
                }
            }
            validareEndTag(tag._id);
        }
        else {
            if (++_starts[tag._id] > tag._max) {
                error("tagul @0@ apare de prea multe ori", name);
            }
            _attributes = attrs;
            validareStartTag(tag._id);
        }
    }

    private void error(String text, String tag) {
        addError(1, tag, "", fillParams(text, tag));
    }

    public void addError(int code, String tag, String attribute, String text) {
        addError(code, tag, attribute, text, 1);
    }

    public void addError(int code, String tag, String attribute, String text, int level) {
        _errors.add("[" + code + "/" + level + "] " + text);
    }

    public List<String> getErrors() {
        return _errors;
    }

    /** Puts each param in place of @0@, @1@, ... */
    public String fillParams(String text, Object... params) {
        for (int i = 0; i < params.length; i++) {
            text = text.replace("@" + i + "@", String.valueOf(params[i]));
        }
        return text;
    }

    /** The value trimmed; null gives "". */
    public String adjustString(String value) {
        return value == null ? "" : value.trim();
    }

    /** The attributes of the tag that has just started. */
    public Attributes getAttributes() {
        return _attributes;
    }
}
