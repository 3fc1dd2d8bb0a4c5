package litchi_10606;

/**
 * Stand-in for the hot-patch hook (outside code that no registry serves). A patch set in a class's
 * hook field answers the instrumented methods that it supports in place of their bodies.
 */
public interface ExtensionDispatcher {

    boolean supports(int methodNumber, boolean isStatic);

    Object dispatch(Object[] args, Object target, int methodNumber);
}
