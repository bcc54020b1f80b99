package obterel;

import org.apache.log4j.Logger;

import util.IApp;
import util.ShutdownInterceptor;

/**
 * Classe de inicio do ObteRel.
 */
public class ObteRel implements IApp {

    final Logger logger = Logger.getLogger(ObteRel.class);
    private frmPrincipal principal;

    public static void main(String[] args) {
        ObteRel app = new ObteRel();
        // Registered before start, so a shutdown during startup runs shutDown while principal may
        // still be null; principal is set only after the frame constructor returns.
        Runtime.getRuntime().addShutdownHook(new ShutdownInterceptor(app));
        app.start();
    }

    public void start() {
        principal = new frmPrincipal();
        principal.setVisible(true);
    }

    /**
     * Fecha a porta serial e o banco de dados, como frmPrincipal.formWindowClosed.
     */
    public void shutDown() {
        // null while frmPrincipal is still being built (first start, Configuracoes open)
        if (principal == null) {
            return;
        }
        principal.getIcboxSerial().closeCOMPort();
        try {
            principal.getBD().shutdown();
            logger.info("Banco de dados fechado");
        } catch (Exception e) {
            logger.error("Erro ao fechar o banco de dados", e);
        }
    }
}
