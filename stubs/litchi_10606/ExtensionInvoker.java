package litchi_10606;

/**
 * Stand-in for the hot-patch hook (outside code that no registry serves): the dispatch that every
 * instrumented method calls first.
 */
public final class ExtensionInvoker {

    private ExtensionInvoker() {
    }

    /**
     * With no patch, or one that does not support the method, the call is not handled and the
     * method body runs; otherwise the patch's value is returned.
     */
    public static ExtensionResult invoke(Object[] args, Object target, ExtensionDispatcher patch, boolean isStatic,
            int methodNumber, Class[] paramTypes, Class returnType) {
        if (patch == null || !patch.supports(methodNumber, isStatic)) {
            return new ExtensionResult(false, null);
        }
        return new ExtensionResult(true, patch.dispatch(args, target, methodNumber));
    }
}
