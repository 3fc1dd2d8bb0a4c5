package litchi_10606;

/**
 * Stand-in for the hot-patch hook's result (outside code that no registry serves): whether a patch
 * answered the call, and the value it gave.
 */
public class ExtensionResult {
    public final boolean handled;
    public final Object value;

    public ExtensionResult(boolean handled, Object value) {
        this.handled = handled;
        this.value = value;
    }
}
