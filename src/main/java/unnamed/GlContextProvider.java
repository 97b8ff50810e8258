package unnamed;

/** The GL context a chain's shader programs work in; handed over with each frame. */
public interface GlContextProvider {
}
