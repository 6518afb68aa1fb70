package epic.mychart.android.library.springboard;

/**
 * One entry of the context dictionary sent with an extensible-link request: its type (the
 * library's callers send "1"), name (CSN, DAT, ORD, ...), value and whether the value is
 * encrypted.
 */
public class ContextDictionaryItem {

    private final String type;
    private final String name;
    private final String value;
    private final boolean encrypted;

    public ContextDictionaryItem(String type, String name, String value) {
        this(type, name, value, false);
    }

    public ContextDictionaryItem(String type, String name, String value, boolean encrypted) {
        this.type = type;
        this.name = name;
        this.value = value;
        this.encrypted = encrypted;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public boolean isEncrypted() {
        return encrypted;
    }
}
