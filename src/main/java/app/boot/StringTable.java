/*
 * Returns null for every id, so each caller must treat a null string as an ordinary result.
 */
package app.boot;

/**
 * The code's hidden strings, looked up by id. Their encoded table and its decoder are not part of
 * this project, so the table holds no entry and every id gives null (see the README).
 */
public class StringTable {

    public static String get(int id) {
        return null;
    }
}
