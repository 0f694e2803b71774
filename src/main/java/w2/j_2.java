package w2;

/** The name most of the app's files give {@link util.CursorUtils}. */
public abstract class j_2 extends util.CursorUtils {
}
