/*
 * Drives the report window and the call history through the program's own screens, over events
 * written straight into its database. The setup stores one contact and seven events across three
 * call ids. The ordered tests then preview with filters, check each filter's error message, export
 * CSV, read the history and delete it. All tests share the main frame and its database, so their
 * order matters: the fourth empties the events the first three read, and the fifth adds its own to
 * the emptied table.
 */
package obterel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JTable;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import model.PersistenciaTest;

/**
 * Histórico and Relatório over three saved calls: an answered received call, a received call
 * nobody answered and a dialled call; then a filtered report with an unidentified caller.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
public class RelatorioTest {

    /**
     * Main frame of the running program, found once and used by every test for its database and
     * toolbar.
     */
    static frmPrincipal principal;

    /**
     * The empty adjuster keeps clsConfig's defaults, apart from the serial port Programa.inicia
     * sets.
     */
    @BeforeAll
    static void inicia() throws Exception {
        principal = Programa.inicia(c -> {
        });
        // The returned code links call 1's events to this contact, which is how the history's last
        // column gets a name; calls 2 and 3 use 0 and show none.
        int codigo = principal.getBD().adicionaContato(PersistenciaTest.contato("Maria Silva", PersistenciaTest.SEM_ANIVERSARIO, "11", "33334444"));
        // Call 1 is received (E) with an A event, so it counts as answered; the A duration
        // 00:00:05 becomes the history's answer time and the D duration 00:02:00 its length.
        evento(1, "E", "I", codigo, "11", "33334444", "10/12/2026", "09:00:00", "00:00");
        evento(1, "E", "A", codigo, "11", "33334444", "10/12/2026", "09:00:05", "00:00:05");
        evento(1, "E", "D", codigo, "11", "33334444", "10/12/2026", "09:02:05", "00:02:00");
        // Call 2 has no A event, the case the history shows as not answered.
        evento(2, "E", "I", 0, "11", "44445555", "11/12/2026", "14:00:00", "00:00");
        evento(2, "E", "D", 0, "11", "44445555", "11/12/2026", "14:00:30", "00:00:30");
        // Call 3 goes out (S) and is listed as Discada; it falls on the last day of the set, so
        // the date interval can reach it.
        evento(3, "S", "I", 0, "21", "55556666", "31/12/2026", "20:00:00", "00:00:00");
        evento(3, "S", "D", 0, "21", "55556666", "31/12/2026", "20:05:00", "00:05:00");
    }

    /**
     * Writes one event row directly, so no frame from the device is needed.
     */
    static void evento(int ligacao, String tipo, String informacao, int contato, String ddd, String numero, String data, String hora, String duracao) {
        principal.getBD().adicionaEvento(PersistenciaTest.evento(ligacao, tipo, informacao, contato, ddd, numero, data, hora, duracao));
    }

    /**
     * Disposes any dialog still showing, so the next test's window and message lookups cannot find
     * a leftover one.
     */
    @AfterEach
    void fechaJanelas() throws Exception {
        Telas.naTela(() -> Telas.janelas(JDialog.class).forEach(JDialog::dispose));
    }

    /**
     * Finds the toolbar button by its tooltip; the click is only queued, so janela waits until the
     * report shows.
     */
    static frmRelatorio abreRelatorio() throws Exception {
        Telas.clica(Telas.componente(principal, JButton.class, b -> "Relatório".equals(b.getToolTipText())));
        return Telas.janela(frmRelatorio.class);
    }

    /**
     * Matches the exact text; the test fails when no box has it.
     */
    static JCheckBox caixa(frmRelatorio relatorio, String texto) {
        return Telas.componente(relatorio, JCheckBox.class, c -> c.getText().equals(texto));
    }

    /** Ticks a filter and fills the fields on its row, left to right. */
    static void filtro(frmRelatorio relatorio, String texto, String... valores) throws Exception {
        JCheckBox caixa = caixa(relatorio, texto);
        // Fields within 10 pixels of the box's y are taken as its row, and sorting by x puts the
        // start field before the end field.
        List<JFormattedTextField> campos = Telas.componentes(relatorio, JFormattedTextField.class, f -> Math.abs(f.getY() - caixa.getY()) < 10);
        campos.sort(Comparator.comparingInt(JFormattedTextField::getX));
        Telas.naTela(() -> {
            caixa.setSelected(true);
            for (int i = 0; i < valores.length; i++) {
                campos.get(i).setText(valores[i]);
            }
        });
    }

    /** Visualizar, then the preview's rows as "phone date time duration direction". */
    static String visualiza(frmRelatorio relatorio) throws Exception {
        // Each preview row ends in a Recebida or Discada label, and the four labels before it are
        // read as phone, date, time and duration, so this relies on the preview adding its labels
        // in that order. Each row is followed by "; ", so split gives one piece per row: seven
        // rows give seven pieces.
        Telas.clica(relatorio, "Visualizar");
        frmVisualizarImpressao previa = Telas.janela(frmVisualizarImpressao.class);
        List<JLabel> rotulos = Telas.componentes(previa, JLabel.class, l -> true);
        StringBuilder linhas = new StringBuilder();
        for (int i = 0; i < rotulos.size(); i++) {
            String texto = rotulos.get(i).getText();
            if (texto.equals("Recebida") || texto.equals("Discada")) {
                linhas.append(rotulos.subList(i - 4, i + 1).stream().map(JLabel::getText).collect(Collectors.joining(" "))).append("; ");
            }
        }
        // Closing the preview keeps the next call from reading this one, since janela returns the
        // first window showing.
        Telas.naTela(previa::dispose);
        return linhas.toString();
    }

    @Test
    @Order(1)
    void visualizarSemFiltroMostraTodasEFiltrosRestringem() throws Exception {
        frmRelatorio relatorio = abreRelatorio();
        // Without filters every event is a row, so three calls give seven rows.
        assertEquals(7, visualiza(relatorio).split("; ").length);

        // Unticking Discadas drops call 3's two events and leaves the five received ones in stored
        // order.
        Telas.naTela(() -> caixa(relatorio, "Discadas").setSelected(false));
        assertEquals("(11)33334444 10/12/2026 09:00:00 00:00:00 Recebida; (11)33334444 10/12/2026 09:00:05 00:00:05 Recebida; (11)33334444 10/12/2026 09:02:05 00:02:00 Recebida; "
                + "(11)44445555 11/12/2026 14:00:00 00:00:00 Recebida; (11)44445555 11/12/2026 14:00:30 00:00:30 Recebida; ", visualiza(relatorio));
        Telas.naTela(() -> caixa(relatorio, "Discadas").setSelected(true));

        // The masked (11)4444-5555 matches the DDD and number stored apart, giving call 2's two
        // events.
        filtro(relatorio, "Telefone:", "(11)4444-5555");
        assertEquals(2, visualiza(relatorio).split("; ").length);
        Telas.naTela(() -> caixa(relatorio, "Telefone:").setSelected(false));

        // Both ends of the interval count: from call 2's day to call 3's day gives 2 + 2 = 4 rows.
        filtro(relatorio, "Intervalo:", "11/12/2026", "31/12/2026");
        assertEquals(4, visualiza(relatorio).split("; ").length);
        // Filters combine: 14:00 to 19:59 inside that interval drops call 3 at 20:00 and 20:05.
        filtro(relatorio, "Horário:", "14:00", "19:59");
        assertEquals("(11)44445555 11/12/2026 14:00:00 00:00:00 Recebida; (11)44445555 11/12/2026 14:00:30 00:00:30 Recebida; ", visualiza(relatorio));
        Telas.naTela(() -> {
            caixa(relatorio, "Intervalo:").setSelected(false);
            caixa(relatorio, "Horário:").setSelected(false);
        });

        // Only the durations 00:02:00 and 00:05:00 lie between one and ten minutes; the 5 and 30
        // second events and the zeros fall out.
        filtro(relatorio, "Duração:", "00:01", "00:10");
        assertEquals("(11)33334444 10/12/2026 09:02:05 00:02:00 Recebida; (21)55556666 31/12/2026 20:05:00 00:05:00 Discada; ", visualiza(relatorio));
    }

    /**
     * Each rejected or empty filter gives its own message, which responde waits for and dismisses
     * with the first button.
     */
    @Test
    @Order(2)
    void filtroInvalidoOuVazioDaSuaMensagem() throws Exception {
        frmRelatorio relatorio = abreRelatorio();
        // Day 31 of February fails date validation and is reported for the start date.
        filtro(relatorio, "Intervalo:", "31/02/2026", "31/12/2026");
        Telas.clica(relatorio, "Visualizar");
        Telas.responde("Data inicial inválida!", null);
        Telas.naTela(() -> caixa(relatorio, "Intervalo:").setSelected(false));

        // A minute value of 75 fails hour validation.
        filtro(relatorio, "Horário:", "12:75", "23:59");
        Telas.clica(relatorio, "Visualizar");
        Telas.responde("Hora inicial inválida!", null);
        // 21:00 to 23:59 is valid but holds no event; refilling overwrites the fields without
        // unticking the box.
        filtro(relatorio, "Horário:", "21:00", "23:59");
        Telas.clica(relatorio, "Visualizar");
        Telas.responde("Nenhuma ligação encontrada com esses parâmetros!", null);
        Telas.naTela(() -> caixa(relatorio, "Horário:").setSelected(false));

        // With neither direction ticked there is nothing to filter.
        Telas.naTela(() -> {
            caixa(relatorio, "Discadas").setSelected(false);
            caixa(relatorio, "Recebidas").setSelected(false);
        });
        Telas.clica(relatorio, "Visualizar");
        Telas.responde("Informe o tipo de ligação que você deseja filtrar !", null);
    }

    @Test
    @Order(3)
    void exportarCsvEImprimirSemImpressora() throws Exception {
        frmRelatorio relatorio = abreRelatorio();
        // Deleting the file first ensures the lines read below come from this export.
        File csv = new File("relatorio.csv");
        csv.delete();
        Telas.clica(relatorio, "CSV");
        // The chooser sits inside a JDialog, so the wait searches each showing dialog for one.
        assertTrue(Telas.espera(() -> Telas.janelas(JDialog.class).stream().anyMatch(d -> !Telas.componentes(d, JFileChooser.class, f -> true).isEmpty())));
        JFileChooser escolha = Telas.janelas(JDialog.class).stream().flatMap(d -> Telas.componentes(d, JFileChooser.class, f -> true).stream()).findFirst().get();
        Telas.naTela(() -> {
            // The chosen name has no extension, while the file read below is relatorio.csv in the
            // working folder, so the export is expected to add the extension.
            escolha.setSelectedFile(new File("relatorio").getAbsoluteFile());
            escolha.approveSelection();
        });
        Telas.responde("Dados exportados com sucesso.", null);
        List<String> linhas = Files.readAllLines(csv.toPath());
        // One header line plus one line per event: 1 + 7 = 8.
        assertEquals(8, linhas.size());
        assertEquals("Categoria;Telefone;Data;Hora;Duração;Ligações;Nome", linhas.get(0));
        // The seventh line is call 3's first event; its Nome is empty because the call has no
        // contact.
        assertEquals("Res./Com./Cel.;(21)55556666;31/12/2026;20:00:00;00:00:00;Discada;", linhas.get(6));

        // Printing without a printer must leave the report working, so the preview still shows all
        // seven rows.
        Telas.clica(relatorio, "Imprimir");
        assertEquals(7, visualiza(relatorio).split("; ").length);
    }

    /**
     * The history shows one row per call rather than per event. After a Sim confirmation, Apagar
     * Ligações empties both the table and the stored events, which leaves the fifth test starting
     * from an empty set.
     */
    @Test
    @Order(4)
    void historicoMostraUmaLinhaPorLigacaoEApagarEsvazia() throws Exception {
        Telas.clica(Telas.componente(principal, JButton.class, b -> "Histórico".equals(b.getToolTipText())));
        frmLigacoes historico = Telas.janela(frmLigacoes.class);
        JTable tabela = Telas.componente(historico, JTable.class, t -> true);
        assertEquals(3, tabela.getRowCount());
        String[] esperado = {
            "1|Recebida|(11)33334444|10/12/2026|09:00:00|00:00:05|00:02:00|Maria Silva|",
            "2|Recebida|(11)44445555|11/12/2026|14:00:00|Não atendeu|00:00:30||",
            "3|Discada|(21)55556666|31/12/2026|20:00:00|--|00:05:00||"};
        for (int i = 0; i < 3; i++) {
            StringBuilder linha = new StringBuilder();
            for (int c = 0; c < tabela.getColumnCount(); c++) {
                linha.append(tabela.getValueAt(i, c)).append('|');
            }
            assertEquals(esperado[i], linha.toString());
        }
        Telas.clica(historico, "Apagar Ligações");
        Telas.responde("Deseja realmente apagar todos os eventos?", "Sim");
        // The table empties only after the dialog closes, so the row count is polled.
        assertTrue(Telas.espera(() -> tabela.getRowCount() == 0));
        assertEquals(0, principal.getBD().getEventos().size());
    }

    /**
     * Event 4 has an empty number and is listed with a blank phone, hence the leading space. With
     * the phone filter on, that row is skipped and event 5 still matches, so a row without a
     * number does not stop the filtered report.
     */
    @Test
    @Order(5)
    void chamadaSemNumeroNaoInterrompeORelatorioFiltrado() throws Exception {
        evento(4, "E", "I", 0, "11", "", "12/12/2026", "08:00:00", "00:00");
        evento(5, "E", "I", 0, "11", "44445555", "12/12/2026", "09:00:00", "00:00");
        frmRelatorio relatorio = abreRelatorio();
        Telas.naTela(() -> caixa(relatorio, "Discadas").setSelected(false));
        assertEquals(" 12/12/2026 08:00:00 00:00:00 Recebida; (11)44445555 12/12/2026 09:00:00 00:00:00 Recebida; ", visualiza(relatorio));
        filtro(relatorio, "Telefone:", "(11)4444-5555");
        assertEquals("(11)44445555 12/12/2026 09:00:00 00:00:00 Recebida; ", visualiza(relatorio));
    }
}
