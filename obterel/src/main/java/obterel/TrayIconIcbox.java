/*
 * Puts an ObteRel icon in the system tray, with a popup menu holding "Abrir" and "Sair". The Abrir
 * item and the icon's own action share one listener, which brings the main window back into view.
 * mensagemAtivo shows a balloon telling the user that the program is still running after its
 * window was closed or minimized.
 */
package obterel;

import java.awt.AWTException;
import java.awt.Frame;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import org.apache.log4j.Logger;

/**
 * Icone do ObteRel na area de notificacao. "Abrir" (ou duplo clique) mostra a janela principal;
 * "Sair" encerra o programa, e o shutdown hook fecha a porta e o banco de dados.
 */
public class TrayIconIcbox {

    final Logger logger = Logger.getLogger(TrayIconIcbox.class);
    private frmPrincipal principal;
    private TrayIcon trayIcon;

    public TrayIconIcbox(frmPrincipal principal) {
        this.principal = principal;

        // A single listener is registered on both the menu item and the tray icon, so both act
        // exactly the same.
        ActionListener abrir = new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                abrir();
            }
        };
        PopupMenu menu = new PopupMenu();
        MenuItem itemAbrir = new MenuItem("Abrir");
        itemAbrir.addActionListener(abrir);
        menu.add(itemAbrir);
        MenuItem itemSair = new MenuItem("Sair");
        itemSair.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                System.exit(0);
            }
        });
        menu.add(itemSair);

        trayIcon = new TrayIcon(principal.createImage("/img/icon_216.png", "ObteRel"), "ObteRel", menu);
        trayIcon.setImageAutoSize(true);
        trayIcon.addActionListener(abrir);
        // If the icon cannot be added, the error is logged and construction still finishes.
        try {
            SystemTray.getSystemTray().add(trayIcon);
        } catch (AWTException e) {
            logger.error("TrayIcon could not be added.", e);
        }
    }

    /**
     * setExtendedState(NORMAL) restores a minimized frame, because setVisible alone leaves it
     * iconified; toFront then raises it above other windows.
     */
    private void abrir() {
        principal.setVisible(true);
        principal.setExtendedState(Frame.NORMAL);
        principal.toFront();
    }

    /**
     * @param tipo 0 quando a janela foi fechada, 1 quando foi minimizada
     */
    public void mensagemAtivo(int tipo) {
        String mensagem;
        // Any value other than 0 gets the "minimized" text.
        if (tipo == 0) {
            mensagem = "A janela foi fechada, mas o ObteRel continua em execução na área de notificação.";
        } else {
            mensagem = "A janela foi minimizada e o ObteRel continua em execução na área de notificação.";
        }
        trayIcon.displayMessage("ObteRel", mensagem, TrayIcon.MessageType.INFO);
    }
}
