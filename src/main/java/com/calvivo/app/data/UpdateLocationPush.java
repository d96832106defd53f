package com.calvivo.app.data;

/**
 * A location answer push: whose location arrived (id, name) and the text shown for it. It has the
 * new message push's fields; the push service parses it from the push's "info" with ApiClient's
 * Gson and hands it to MainActivity as an intent extra.
 */
public class UpdateLocationPush extends PushMessage {
}
