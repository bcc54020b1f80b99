/*
 * Declares start and shutDown, both without arguments or results.
 */
package util;

public interface IApp {

    public abstract void start();

    public abstract void shutDown();

}
