/*
 * Maps each visibility choice to the string code sent to and read from the server.
 */
package app.visibility;

/**
 * Who sees the user's location: their friends, or nobody. code is the value the server keeps
 * under "VisFl".
 */
public enum ShareVisibility {
    FRIENDS("1"),
    NONE("0");

    public final String code;

    ShareVisibility(String code) {
        this.code = code;
    }
}
