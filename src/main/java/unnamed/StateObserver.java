/*
 * One-method callback that is given each new state as an untyped Object.
 */
package unnamed;

public interface StateObserver {
    void onNewData(Object state);
}
