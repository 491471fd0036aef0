/*
 * Immutable pairing of a string key with any object value.
 */
package acc.db.accapp;

public final class KeyValuePair {

    public KeyValuePair(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public final String key;
    public final Object value;
}
