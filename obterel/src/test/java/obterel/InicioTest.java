/*
 * Ordered tests on one frmPrincipal started with a saved configuration. They cover the window and
 * tray icon after start, hiding and reshowing the window through the tray menu, toggling online
 * through the status label, and finally the shutdown hook. The last test closes the serial port
 * and the database, so it must stay last in the class.
 */
package obterel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Frame;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.sql.SQLException;

import javax.swing.JLabel;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import util.ShutdownInterceptor;

/**
 * Start with a saved port, the tray, the status label and the shutdown hook.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
public class InicioTest {

    static frmPrincipal principal;

    @BeforeAll
    static void inicia() throws Exception {
        principal = Programa.inicia(c -> {
        });
    }

    static JLabel status() {
        // The status label is the JLabel whose tooltip mentions "online".
        return Telas.componente(principal, JLabel.class, l -> l.getToolTipText() != null && l.getToolTipText().contains("online"));
    }

    static MenuItem itemDaBandeja(String texto) {
        // Reads the popup menu of the first tray icon and returns the item with this exact label,
        // or null when no item has it.
        PopupMenu menu = SystemTray.getSystemTray().getTrayIcons()[0].getPopupMenu();
        for (int i = 0; i < menu.getItemCount(); i++) {
            if (menu.getItem(i).getLabel().equals(texto)) {
                return menu.getItem(i);
            }
        }
        return null;
    }

    @Test
    @Order(1)
    void iniciaConectadoComIconeNaBandeja() {
        assertTrue(principal.isVisible());
        assertEquals("ObteRel 2.1", principal.getTitle());
        assertTrue(principal.getOnline());
        assertEquals("Online", status().getText());
        TrayIcon[] icones = SystemTray.getSystemTray().getTrayIcons();
        // Exactly one tray icon exists, so index 0 in itemDaBandeja is this program's icon.
        assertEquals(1, icones.length);
        assertTrue(itemDaBandeja("Abrir") != null && itemDaBandeja("Sair") != null);
    }

    @Test
    @Order(2)
    void minimizarEFecharEscondemAJanelaEAbrirAMostraDeNovo() throws Exception {
        // Minimizing is sent as a WINDOW_STATE_CHANGED event from NORMAL to ICONIFIED, and the
        // window then hides.
        Telas.naTela(() -> principal.dispatchEvent(new WindowEvent(principal, WindowEvent.WINDOW_STATE_CHANGED, Frame.NORMAL, Frame.ICONIFIED)));
        assertTrue(Telas.espera(() -> !principal.isVisible()));

        MenuItem abrir = itemDaBandeja("Abrir");
        Telas.naTela(() -> abrir.dispatchEvent(new ActionEvent(abrir, ActionEvent.ACTION_PERFORMED, "Abrir")));
        assertTrue(Telas.espera(() -> principal.isVisible()));
        // Abrir brings the window back in the NORMAL state, not iconified.
        assertEquals(Frame.NORMAL, principal.getExtendedState());

        // Closing the window hides it as well, and the same Abrir item shows it again.
        Telas.naTela(() -> principal.dispatchEvent(new WindowEvent(principal, WindowEvent.WINDOW_CLOSING)));
        assertTrue(Telas.espera(() -> !principal.isVisible()));
        Telas.naTela(() -> abrir.dispatchEvent(new ActionEvent(abrir, ActionEvent.ACTION_PERFORMED, "Abrir")));
        assertTrue(Telas.espera(() -> principal.isVisible()));
    }

    @Test
    @Order(3)
    void clicarNoStatusAlternaEntreOfflineEOnline() throws Exception {
        // Each click on the label toggles the state: first to Offline, then back to Online, which
        // sends "@CX" to the box.
        Telas.clicaMouse(status(), 5, 5, 1, MouseEvent.BUTTON1);
        assertTrue(Telas.espera(() -> "Offline".equals(status().getText())));
        assertFalse(principal.getOnline());
        Telas.clicaMouse(status(), 5, 5, 1, MouseEvent.BUTTON1);
        assertTrue(Telas.espera(() -> "Online".equals(status().getText())));
        assertTrue(Programa.icbox.recebeu("@CX"));
    }

    @Test
    @Order(4)
    void ganchoDeSaidaFechaAPortaEOBancoDeDados() {
        // The hook is run directly rather than at JVM exit. Afterwards the port is closed and any
        // query throws SQLException.
        new ShutdownInterceptor(Programa.app).run();
        assertFalse(principal.getIcboxSerial().getIsConnected());
        assertThrows(SQLException.class, () -> principal.getBD().query("SELECT 1 FROM EN_EVENTO"));
    }
}
