package obterel;

import java.awt.Frame;
import java.io.File;
import java.util.function.Consumer;

import icbox.IcBoxStandIn;
import util.clsConfig;

/**
 * Starts the program as a user does, in the test's working folder: the settings written by the
 * program's own clsConfig, the ICBox stand-in on the port, then ObteRel.start.
 */
class Programa {

    static IcBoxStandIn icbox;
    static ObteRel app;

    /** Removes the settings file and the database left by an earlier test class. */
    static void apagaArquivos() {
        for (File f : new File(".").listFiles()) {
            if (f.getName().equals("obterel.db") || f.getName().contains("Icbox_db_file")) {
                apaga(f);
            }
        }
    }

    private static void apaga(File f) {
        if (f.isDirectory()) {
            for (File filho : f.listFiles()) {
                apaga(filho);
            }
        }
        f.delete();
    }

    static frmPrincipal inicia(Consumer<clsConfig> ajuste) throws Exception {
        apagaArquivos();
        clsConfig config = new clsConfig();
        config.setstrPortaSerial(IcBoxStandIn.PORTA);
        ajuste.accept(config);
        config.Salvar();
        icbox = new IcBoxStandIn();
        app = new ObteRel();
        app.start();
        return principal();
    }

    static frmPrincipal principal() {
        for (Frame f : Frame.getFrames()) {
            if (f instanceof frmPrincipal) {
                return (frmPrincipal) f;
            }
        }
        return null;
    }
}
