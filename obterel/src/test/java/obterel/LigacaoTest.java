/*
 * Simulates calls on one shared frmPrincipal. Programa.passo and linha.controle drive the line,
 * and the tests read the labels of the event and dial windows and the events Programa returns.
 * inicia turns on copying the identified number with its DDD and sets the carrier "15" and the
 * outside-line prefix "9P", which shape the dial string. fechaJanelas disposes every frmEvento and
 * frmDiscar after each test, so window counts start at zero. Contacts added here stay in the
 * database.
 */
package obterel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Vector;
import java.util.stream.Collectors;

import javax.swing.JLabel;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import icbox.IcBoxStandIn;
import model.PersistenciaTest;
import util.clsAvisoOnline;

/**
 * Incoming calls, dialling and the event windows, with the ICBox stand-in driving the line.
 */
public class LigacaoTest {

    static frmPrincipal principal;
    static IcBoxStandIn linha;

    @BeforeAll
    static void inicia() throws Exception {
        principal = Programa.inicia(c -> {
            c.setHabilitaCopiaNroIdentificado(true);
            c.setHabilitaCopiaDDDIdentificado(true);
            c.setStrOperadora("15");
            c.setStrLinhaExterna("9P");
        });
        linha = Programa.icbox;
    }

    @AfterEach
    void fechaJanelas() throws Exception {
        Telas.naTela(() -> {
            Telas.janelas(frmEvento.class).forEach(frmEvento::dispose);
            Telas.janelas(frmDiscar.class).forEach(frmDiscar::dispose);
        });
    }

    static int adicionaContato(String nome, String ddd, String fone) {
        // Returns the new contact's code, which the test compares with each event's CodigoContato.
        return principal.getBD().adicionaContato(PersistenciaTest.contato(nome, PersistenciaTest.SEM_ANIVERSARIO, ddd, fone));
    }

    static String textos(java.awt.Container tela) {
        // Joins the text of every JLabel in the window with '|', so a single contains check
        // searches all labels at once.
        return Telas.componentes(tela, JLabel.class, l -> true).stream().map(JLabel::getText).collect(Collectors.joining("|"));
    }

    @Test
    void chamadaRecebidaMostraOContatoGravaOsEventosCopiaONumeroEAbreONavegador() throws Exception {
        int codigo = adicionaContato("Maria Silva", "11", "33334444");
        File navegador = new File("navegador.sh");
        // A shell script that writes its arguments to navegador.txt is set as the browser so the
        // opened URL can be read back.
        Files.writeString(navegador.toPath(), "#!/bin/sh\necho \"$@\" > navegador.txt\n");
        navegador.setExecutable(true);
        File aberto = new File("navegador.txt");
        aberto.delete();
        principal.getConfig().setHabilitaWeb(true);
        principal.getConfig().setPathNavegador(navegador.getAbsolutePath());
        principal.getConfig().setUrlGET("http://localhost/busca?fone=");

        Programa.passo("chamada 1133334444", 1);
        frmEvento evento = Telas.janela(frmEvento.class);
        String texto = textos(evento);
        assertTrue(texto.contains("Ligação Recebida - Identificada"), texto);
        assertTrue(texto.contains("(11) 33334444"), texto);
        assertTrue(texto.contains("Maria Silva"), texto);
        assertTrue(texto.contains("Res./Com./Cel."), texto);
        Programa.passo("atende", 2);
        Vector eventos = Programa.passo("desliga", 3);
        // Ringing, answering and hanging up give three events, each tied to the contact and to the
        // number formatted "(11)33334444".
        assertEquals("EI EA ED", Programa.tipos(eventos));
        for (Object e : eventos) {
            assertEquals(codigo, ((clsAvisoOnline) e).CodigoContato);
            assertEquals("(11)33334444", ((clsAvisoOnline) e).Numero);
        }
        // Only one event window opens, because by default only the identified-call window is
        // switched on.
        assertEquals(1, Telas.janelas(frmEvento.class).size());
        // The copied text joins DDD and number with no separators.
        assertEquals("1133334444", Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));
        // The URL is the configured prefix followed by the number without its DDD.
        assertTrue(Telas.espera(() -> aberto.exists() && Files.readString(aberto.toPath()).trim().equals("http://localhost/busca?fone=33334444")));
        principal.getConfig().setHabilitaWeb(false);
    }

    @Test
    void janelasDeEventoSeguemOsTiposEscolhidosNaConfiguracao() throws Exception {
        principal.getConfig().setEventoIdentificado(false);
        principal.getConfig().setEventoAtendido(true);
        principal.getConfig().setEventoEncerrado(true);
        // The finally block restores the default window choices, so other tests still get one
        // window per identified call.
        try {
            Programa.passo("chamada 1122223333", 1);
            Programa.passo("atende", 2);
            Programa.passo("desliga", 3);
            // Only the Atendida and Encerrada windows open, since the identified-call window is
            // switched off.
            assertTrue(Telas.espera(() -> Telas.janelas(frmEvento.class).size() == 2));
            String texto = Telas.janelas(frmEvento.class).stream().map(LigacaoTest::textos).collect(Collectors.joining());
            assertTrue(texto.contains("Atendida") && texto.contains("Encerrada") && !texto.contains("Identificada"), texto);
        } finally {
            principal.getConfig().setEventoIdentificado(true);
            principal.getConfig().setEventoAtendido(false);
            principal.getConfig().setEventoEncerrado(false);
        }
    }

    @Test
    void discarDaJanelaPrincipalEsperaOFoneDiscaComOperadoraEGravaIeD() throws Exception {
        Telas.clica(Telas.botaoComImagem(principal, "/img/dial48.png"));
        frmDiscar discar = Telas.janela(frmDiscar.class);
        List<JTextField> campos = Telas.componentes(discar, JTextField.class, c -> true);
        Telas.naTela(() -> {
            campos.get(0).setText("21");
            campos.get(1).setText("33334444");
        });
        Telas.clica(discar, "Discar");
        // Dialling first waits for the handset; once the line is answered, the window reports the
        // call in progress.
        assertTrue(Telas.espera(() -> textos(discar).contains("Aguardando")));
        linha.controle("atende");
        assertTrue(Telas.espera(() -> textos(discar).contains("Ligação em curso.")));
        // The dial string is prefix "9P" + "0" + carrier "15" + DDD "21" + number, giving
        // "@CI9P0152133334444".
        assertTrue(linha.recebeu("@CI9P0152133334444"));
        Programa.eventosDaUltimaLigacao(1);
        Vector eventos = Programa.passo("desliga", 2);
        // Hanging up closes the dial window and records SI and SD, with the second event carrying
        // the dialled number.
        assertTrue(Telas.espera(() -> !discar.isDisplayable()));
        assertEquals("SI SD", Programa.tipos(eventos));
        assertEquals("(21)33334444", ((clsAvisoOnline) eventos.get(1)).Numero);
    }

    @Test
    void numeroVazioNaoDiscaECancelarFechaEsperandoOuParado() throws Exception {
        Telas.clica(Telas.botaoComImagem(principal, "/img/dial48.png"));
        frmDiscar discar = Telas.janela(frmDiscar.class);
        Telas.clica(discar, "Discar");
        // An empty number is refused with a message in the window, and Discar stays enabled.
        assertTrue(Telas.espera(() -> textos(discar).contains("Informe o número a discar.")));
        assertTrue(Telas.botao(discar, "Discar").isEnabled());

        // Only the number field is filled, leaving the DDD empty.
        Telas.naTela(() -> Telas.componentes(discar, JTextField.class, c -> true).get(1).setText("44445555"));
        Telas.clica(discar, "Discar");
        assertTrue(Telas.espera(() -> textos(discar).contains("Aguardando")));
        Telas.clica(discar, "Cancelar");
        assertTrue(Telas.espera(() -> !discar.isDisplayable()));
        // Cancelling while waiting for the handset sends no dial command.
        assertFalse(linha.recebeu("@CI44445555"));

        Telas.clica(Telas.botaoComImagem(principal, "/img/dial48.png"));
        frmDiscar parado = Telas.janela(frmDiscar.class);
        // Cancelar also closes a window that never started dialling.
        Telas.clica(parado, "Cancelar");
        assertTrue(Telas.espera(() -> !parado.isDisplayable()));
    }

    @Test
    void retornarDaJanelaDeEventoAbreADiscagemComNomeENumero() throws Exception {
        adicionaContato("Pedro Alves", "11", "44446666");
        Programa.passo("chamada 1144446666", 1);
        frmEvento evento = Telas.janela(frmEvento.class);
        // Retornar closes the event window and opens frmDiscar with the caller's name, DDD and
        // number.
        Telas.clica(evento, "Retornar");
        frmDiscar discar = Telas.janela(frmDiscar.class);
        assertTrue(Telas.espera(() -> !evento.isDisplayable()));
        assertTrue(textos(discar).contains("Pedro Alves"));
        List<JTextField> campos = Telas.componentes(discar, JTextField.class, c -> true);
        assertEquals("11", campos.get(0).getText());
        assertEquals("44446666", campos.get(1).getText());
        assertTrue(Telas.botao(discar, "Retornar").isEnabled());
        // Hangs up so this call does not carry into the next test.
        Programa.passo("desliga", 2);
    }

    @Test
    void ligacaoDiscadaNoProprioTelefoneEGravadaComoDiscada() throws Exception {
        // A number dialled on the phone itself opens a Discada event window and, on hang-up,
        // records SI and SD with the number formatted "(11)55556666".
        Programa.passo("disca 1155556666", 1);
        assertTrue(textos(Telas.janela(frmEvento.class)).contains("Ligação Discada - Identificada"));
        Vector eventos = Programa.passo("desliga", 2);
        assertEquals("SI SD", Programa.tipos(eventos));
        assertEquals("(11)55556666", ((clsAvisoOnline) eventos.get(0)).Numero);
    }
}
