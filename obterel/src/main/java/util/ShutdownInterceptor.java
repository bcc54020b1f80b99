/*
 * A Thread whose run prints a message and calls shutDown on the IApp passed to its constructor.
 */
package util;

import obterel.frmPrincipal;

public class ShutdownInterceptor extends Thread {
    private IApp app;

    public ShutdownInterceptor(IApp app) {
        this.app = app;
    }

    public ShutdownInterceptor(frmPrincipal aThis) {
    }

    @Override
    public void run() {
        System.out.println("Finalizando Icbox");
        app.shutDown();
    }
}
