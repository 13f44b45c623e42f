package app.browser.support;

/**
 * Shared stateless instance; errors passed to it are ignored.
 */
public final class NoOpListener implements a.c.b.p_2.a_2 {
    public static final NoOpListener INSTANCE = new NoOpListener();

    @Override
    public final void a(a.c.b.t error) {
    }
}
