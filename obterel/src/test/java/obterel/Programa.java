package obterel;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Frame;
import java.io.File;
import java.util.List;
import java.util.Vector;
import java.util.stream.Collectors;
import java.util.function.Consumer;

import icbox.IcBoxStandIn;
import util.clsAvisoOnline;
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

    static void apaga(File f) {
        // File.delete fails on a directory that still has entries, so the children go first. The
        // result of delete is not checked.
        if (f.isDirectory()) {
            for (File filho : f.listFiles()) {
                apaga(filho);
            }
        }
        f.delete();
    }

    static frmPrincipal inicia(Consumer<clsConfig> ajuste) throws Exception {
        // The old files go before the new clsConfig is made, so it starts from its defaults. Only
        // the port and the adjuster's changes differ.
        apagaArquivos();
        clsConfig config = new clsConfig();
        config.setstrPortaSerial(IcBoxStandIn.PORTA);
        ajuste.accept(config);
        // Saved before ObteRel.start, so the started program finds these settings on disk.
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
        // Null when no frmPrincipal frame exists yet.
        return null;
    }

    /** The events of the newest call id, once there are that many. */
    static Vector eventosDaUltimaLigacao(int quantos) throws Exception {
        // A one-slot array lets the lambda keep the last read. The message is built after the
        // wait, so a timeout reports what was last seen.
        Vector[] eventos = new Vector[1];
        assertTrue(Telas.espera(() -> {
            Vector ids = principal().getBD().getEventosIdLigacao();
            if (ids.isEmpty()) {
                return false;
            }
            eventos[0] = principal().getBD().getEventosbyCodigoLigacao((Integer) ids.get(ids.size() - 1));
            // The count must match exactly; more events than quantos also waits until the timeout.
            return eventos[0].size() == quantos;
        }), "eventos gravados: " + eventos[0]);
        return eventos[0];
    }

    /** A control line, then the wait for the program to save its frame (frames read one at a time). */
    static Vector passo(String controle, int eventos) throws Exception {
        icbox.controle(controle);
        return eventosDaUltimaLigacao(eventos);
    }

    static String tipos(Vector eventos) {
        return ((List<?>) eventos).stream().map(e -> ((clsAvisoOnline) e).Tipo + ((clsAvisoOnline) e).TipoInformacao).collect(Collectors.joining(" "));
    }
}
