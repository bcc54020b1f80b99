/*
 * Tests run in @Order and share one frmPrincipal, the obterel.db file and the connection state
 * each test leaves behind. Test 1 deletes the program's files, starts ObteRel with a new
 * IcBoxStandIn, and walks through detection, Desconectar, Conectar and Salvar in the frmConfig
 * that the first start opens. Test 2 reopens Configurações and depends on the connection and the
 * file that test 1 left. Traffic to the box is checked through Programa.icbox.recebeu, and saved
 * settings are checked by reading obterel.db as text.
 */
package obterel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JSlider;
import javax.swing.text.MaskFormatter;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import icbox.IcBoxStandIn;

/**
 * First start without obterel.db, then Configurações: Auto detectar, Desconectar, Conectar,
 * Salvar, the RX level, RX mode and ID sent to the box, an empty DDD refused, and reopening
 * while disconnected.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
public class ConexaoTest {

    /**
     * Set in test 1 from Programa.principal(), so test 2 cannot run on its own.
     */
    static frmPrincipal principal;

    static String status() {
        // The status label is the JLabel whose tooltip mentions "online"; its text reads Online or
        // Desconectado.
        return Telas.componente(principal, JLabel.class, l -> l.getToolTipText() != null && l.getToolTipText().contains("online")).getText();
    }

    @Test
    @Order(1)
    void primeiroInicioPedeAPortaEConfiguracoesConectaESalva() throws Exception {
        Programa.apagaArquivos();
        Programa.icbox = new IcBoxStandIn();
        // start() runs in the background because first start shows a message that must be answered
        // before frmConfig can be found.
        Telas.emSegundoPlano(() -> new ObteRel().start());
        Telas.responde("Por favor, configure a porta de comunicação.", null);
        frmConfig config = Telas.janela(frmConfig.class);
        principal = Programa.principal();

        // The handset is off hook while the port is detected: connected, with that warning.
        Programa.icbox.controle("atende");
        Telas.clica(config, "Auto detectar porta");
        // The first prompt is answered with Ok so that detection goes ahead.
        Telas.responde("Esta operação pode demorar", "Ok");
        Telas.responde("fora do gancho", null);
        // Putting the handset back leaves the port connected and the status Online.
        Programa.icbox.controle("desliga");
        assertEquals("Online", status());

        assertTrue(Telas.botao(config, "Desconectar").isEnabled());
        Telas.clica(config, "Desconectar");
        assertTrue(Telas.espera(() -> "Desconectado".equals(status())));
        // The serial object reports the disconnect too, and the port combo box is unlocked for a
        // new choice.
        assertTrue(!principal.getIcboxSerial().getIsConnected());
        assertTrue(Telas.componente(config, JComboBox.class, c -> true).isEnabled());

        Telas.naTela(() -> Telas.componente(config, JComboBox.class, c -> true).setSelectedItem(IcBoxStandIn.PORTA));
        Telas.clica(config, "Conectar");
        Telas.responde("Porta configurada com sucesso", null);
        // Connecting sends the three queries "@CN?", "@CM?" and "@CS?" to the box.
        assertTrue(Programa.icbox.recebeu("@CN?") && Programa.icbox.recebeu("@CM?") && Programa.icbox.recebeu("@CS?"));
        Telas.clica(config, "Salvar");
        Telas.responde("Configurações salvas com sucesso.", null);

        assertTrue(Telas.espera(() -> principal.isVisible()));
        assertEquals("Online", status());
        // The file stores settings as "key = value" lines ending in CRLF, and the chosen port is
        // saved under Serial.
        assertTrue(Files.readString(new File("obterel.db").toPath()).contains("Serial = " + IcBoxStandIn.PORTA + "\r\n"));
    }

    static frmConfig abreConfiguracoes() throws Exception {
        Telas.clica(Telas.componente(principal, JButton.class, b -> "Configurações".equals(b.getToolTipText())));
        return Telas.janela(frmConfig.class);
    }

    static JSlider nivel(frmConfig config) {
        // The slider is found by its tooltip "Nivel RX".
        return Telas.componente(config, JSlider.class, s -> "Nivel RX".equals(s.getToolTipText()));
    }

    static JFormattedTextField campoComMascara(frmConfig config, String mascara) {
        // Picks the formatted field whose MaskFormatter has exactly this mask: "###" selects the
        // three-digit identifier and "##" the DDD.
        return Telas.componente(config, JFormattedTextField.class, f -> f.getFormatter() instanceof MaskFormatter && ((MaskFormatter) f.getFormatter()).getMask().equals(mascara));
    }

    static JFormattedTextField identificador(frmConfig config) {
        return campoComMascara(config, "###");
    }

    @Test
    @Order(2)
    void nivelModoEIdentificadorChegamACaixaEVoltamAoReabrir() throws Exception {
        frmConfig config = abreConfiguracoes();
        JSlider nivel = nivel(config);
        JRadioButton fsk = Telas.componente(config, JRadioButton.class, r -> r.getText().equals("FSK"));
        Telas.naTela(() -> {
            nivel.setValue(6);
            // A synthetic left-button release follows each change, and the assert below expects
            // level 6 and the FSK choice to have reached the box, as "@CN6" and "@CM3", before
            // Salvar is clicked.
            nivel.dispatchEvent(new MouseEvent(nivel, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), 0, 5, 5, 1, false, MouseEvent.BUTTON1));
            fsk.setSelected(true);
            fsk.dispatchEvent(new MouseEvent(fsk, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), 0, 5, 5, 1, false, MouseEvent.BUTTON1));
            identificador(config).setText("042");
        });
        assertTrue(Programa.icbox.recebeu("@CN6") && Programa.icbox.recebeu("@CM3"));
        Telas.clica(config, "Salvar");
        Telas.responde("Configurações salvas com sucesso.", null);
        // The identifier goes out after Salvar as "@CS" followed by its three digits.
        assertTrue(Programa.icbox.recebeu("@CS042"));

        frmConfig reaberta = abreConfiguracoes();
        // The reopened window shows the saved level, mode and identifier.
        assertEquals(6, nivel(reaberta).getValue());
        assertTrue(Telas.componente(reaberta, JRadioButton.class, r -> r.getText().equals("FSK")).isSelected());
        assertEquals("042", identificador(reaberta).getText());

        // A cleared DDD field reads "  " through its mask: Salvar must refuse it and keep the file.
        String salvo = Files.readString(new File("obterel.db").toPath());
        // Baseline taken before the refused save: the file holds DDD 11.
        assertTrue(salvo.contains("DDD = 11\r\n"));
        Telas.naTela(() -> campoComMascara(reaberta, "##").setText(""));
        Telas.clica(reaberta, "Salvar");
        Telas.responde("Informe um DDD !", null);
        // The file must be unchanged, byte for byte.
        assertEquals(salvo, Files.readString(new File("obterel.db").toPath()));

        // RXTX does not list the port this program holds open, so the button reads Conectar
        // and disconnects. Reopened while disconnected, the saved port is offered unlocked.
        Telas.clica(reaberta, "Conectar");
        assertTrue(Telas.espera(() -> "Desconectado".equals(status())));
        Telas.clica(reaberta, "Fechar");
        assertTrue(Telas.espera(() -> !reaberta.isShowing()));
        frmConfig desconectada = abreConfiguracoes();
        assertTrue(Telas.componente(desconectada, JComboBox.class, c -> true).isEnabled());
        Telas.clica(desconectada, "Conectar");
        Telas.responde("Porta configurada com sucesso", null);
        Telas.clica(desconectada, "Fechar");

        // Each closed Configurações ends its clock thread.
        assertTrue(Telas.espera(() -> Thread.getAllStackTraces().values().stream()
                .noneMatch(pilha -> Arrays.stream(pilha).anyMatch(f -> f.getMethodName().equals("AtualizaDataHora")))));
    }
}
