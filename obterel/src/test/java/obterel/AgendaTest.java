/*
 * Drives the agenda window through the main window's Agenda button and checks both what its table
 * shows and what principal.getBD() stores. One frmPrincipal, started once by Programa.inicia, is
 * shared by every test. After each test, fechaJanelas disposes every frmAgenda and frmDiscar and
 * deletes every stored contact, so each test starts with no contacts and no agenda open. Helpers
 * find components through Telas by type and predicate, fill the contact form by field index and
 * drive frmProcurar by radio-button labels. Contacts are added either through the form (inclui) or
 * straight into the database (adicionaContato).
 */
package obterel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import model.PersistenciaTest;
import obterel.agenda.frmAgenda;
import obterel.agenda.frmCadastroContato;
import obterel.agenda.frmProcurar;
import util.clsContato;

/**
 * The agenda as the main window's button opens it: the list, the contact form, Apagar, Procurar,
 * dialling from a phone cell and CTRL+F2's call.
 */
public class AgendaTest {

    /**
     * Shared by all tests; set once in inicia with no configuration changes.
     */
    static frmPrincipal principal;

    @BeforeAll
    static void inicia() throws Exception {
        principal = Programa.inicia(c -> {
        });
    }

    /**
     * Runs after each test so the next one sees an empty contact list, since a leftover contact
     * would shift the row indexes that linha and clicaCelula rely on.
     */
    @AfterEach
    void fechaJanelas() throws Exception {
        Telas.naTela(() -> {
            Telas.janelas(frmAgenda.class).forEach(frmAgenda::dispose);
            Telas.janelas(frmDiscar.class).forEach(frmDiscar::dispose);
        });
        // getContatos returns untyped elements, hence the cast to clsContato; each contact is
        // deleted by its codigo.
        for (Object c : principal.getBD().getContatos()) {
            principal.getBD().deletaContatoById(((clsContato) c).codigo);
        }
    }

    static frmAgenda abreAgenda() throws Exception {
        // Clicks the main window's button whose tooltip is exactly "Agenda" and returns the
        // frmAgenda that opens.
        Telas.clica(Telas.componente(principal, JButton.class, b -> "Agenda".equals(b.getToolTipText())));
        return Telas.janela(frmAgenda.class);
    }

    static JTable tabela(frmAgenda agenda) {
        // Returns the first JTable in the agenda, since the predicate accepts any table.
        return Telas.componente(agenda, JTable.class, t -> true);
    }

    /**
     * Joins the cells of row i from column 1 onward, each followed by '|', and skips column 0. For
     * José Souza this gives "José Souza|21-55556666||21-77778888|": the empty third cell still
     * adds its separator.
     */
    static String linha(JTable tabela, int i) {
        StringBuilder texto = new StringBuilder();
        for (int c = 1; c < tabela.getColumnCount(); c++) {
            texto.append(tabela.getValueAt(i, c)).append('|');
        }
        return texto.toString();
    }

    static void clicaCelula(JTable tabela, int linha, int coluna, int cliques, int botao) {
        // Clicks 5 pixels inside the cell's top-left corner so the click lands within that cell
        // rather than on its edge.
        Rectangle celula = tabela.getCellRect(linha, coluna, true);
        Telas.clicaMouse(tabela, celula.x + 5, celula.y + 5, cliques, botao);
    }

    /** Fields of frmCadastroContato in screen order: Nome, CPF, Aniversario, ... DDD1, Fone1 (8, 9). */
    static List<JTextField> campos(frmCadastroContato cadastro) {
        return Telas.componentes(cadastro, JTextField.class, c -> true);
    }

    /**
     * Sets Nome (index 0), Aniversario (index 2) and one phone text per field from index 8 upward,
     * then saves and asserts that the form closed. With "21", "55556666", "", "", "21",
     * "77778888", fields 8 to 13 are set and the second DDD/Fone pair stays empty.
     */
    static void inclui(frmAgenda agenda, String nome, String aniversario, String... telefones) throws Exception {
        Telas.clica(agenda, "Incluir");
        frmCadastroContato cadastro = Telas.janela(frmCadastroContato.class);
        List<JTextField> campos = campos(cadastro);
        Telas.naTela(() -> {
            campos.get(0).setText(nome);
            campos.get(2).setText(aniversario);
            for (int i = 0; i < telefones.length; i++) {
                campos.get(8 + i).setText(telefones[i]);
            }
        });
        Telas.clica(cadastro, "Salvar");
        // A form that is still displayable here means Salvar was refused.
        assertTrue(Telas.espera(() -> !cadastro.isDisplayable()));
    }

    static void adicionaContato(String nome, String... telefones) {
        // Bypasses the form and writes the contact, with no birthday, straight to the database.
        principal.getBD().adicionaContato(PersistenciaTest.contato(nome, PersistenciaTest.SEM_ANIVERSARIO, telefones));
    }

    @Test
    void incluirEditarEApagarContatos() throws Exception {
        frmAgenda agenda = abreAgenda();
        JTable tabela = tabela(agenda);

        // First an empty form is exercised: its CPF field, Salvar without a name, and Cancelar.
        Telas.clica(agenda, "Incluir");
        frmCadastroContato vazio = Telas.janela(frmCadastroContato.class);
        JTextField cpf = campos(vazio).get(1);
        Telas.naTela(() -> {
            // Twelve digits are set, then one more is inserted; the assert below expects the field
            // to keep only the first twelve.
            cpf.setText("123456789012");
            cpf.replaceSelection("3");
        });
        assertEquals("123456789012", cpf.getText());
        Telas.clica(vazio, "Salvar");
        // Salvar with an empty Nome shows a message containing this text, which responde answers.
        Telas.responde("Informe o Nome", null);
        Telas.clica(vazio, "Cancelar");
        assertTrue(Telas.espera(() -> !vazio.isDisplayable()));
        // Cancelling after the refused Salvar stores nothing.
        assertEquals(0, principal.getBD().getContatos().size());

        inclui(agenda, "Maria Silva", "01/02/1990", "11", "33334444");
        inclui(agenda, "José Souza", "", "21", "55556666", "", "", "21", "77778888");
        assertTrue(Telas.espera(() -> tabela.getRowCount() == 2));
        // Rows follow insertion order. Each filled pair shows as DDD-Fone, so "11" and "33334444"
        // give 11-33334444, and each blank pair shows as an empty cell.
        assertEquals("Maria Silva|11-33334444|||", linha(tabela, 0));
        assertEquals("José Souza|21-55556666||21-77778888|", linha(tabela, 1));
        List contatos = principal.getBD().getContatos();
        assertEquals("01/02/1990", ((clsContato) contatos.get(0)).Aniversario);
        // An empty Aniversario is stored as an empty string.
        assertEquals("", ((clsContato) contatos.get(1)).Aniversario);

        // A left double-click on row 1, column 1 opens that contact in a form titled Modificar
        // Contato.
        clicaCelula(tabela, 1, 1, 2, MouseEvent.BUTTON1);
        frmCadastroContato edicao = Telas.janela(frmCadastroContato.class);
        assertEquals("ObteRel - Modificar Contato", edicao.getTitle());
        assertEquals("José Souza", campos(edicao).get(0).getText());
        Telas.naTela(() -> campos(edicao).get(0).setText("José Souza Filho"));
        Telas.clica(edicao, "Salvar");
        // The edited contact stays at row 1 with its new name.
        assertTrue(Telas.espera(() -> "José Souza Filho".equals(tabela.getValueAt(1, 1))));

        // With no row selected, Apagar only shows a message and deletes nothing.
        Telas.naTela(() -> tabela.clearSelection());
        Telas.clica(agenda, "Apagar");
        Telas.responde("contatos para excluir", null);
        Telas.naTela(() -> tabela.setRowSelectionInterval(0, 0));
        Telas.clica(agenda, "Apagar");
        // Confirming removes row 0 (Maria Silva), so José Souza Filho moves up to row 0.
        Telas.responde("Tem certeza que deseja excluir esse contato ?", null);
        assertTrue(Telas.espera(() -> tabela.getRowCount() == 1));
        assertEquals("José Souza Filho", tabela.getValueAt(0, 1));

        // Closing the confirmation without answering keeps the contact.
        Telas.naTela(() -> tabela.setRowSelectionInterval(0, 0));
        Telas.clica(agenda, "Apagar");
        // The confirmation is found among the open JDialogs as the one holding a JOptionPane.
        assertTrue(Telas.espera(() -> Telas.janelas(JDialog.class).stream().anyMatch(d -> !Telas.componentes(d, JOptionPane.class, p -> true).isEmpty())));
        JDialog confirmacao = Telas.janelas(JDialog.class).stream().filter(d -> !Telas.componentes(d, JOptionPane.class, p -> true).isEmpty()).findFirst().get();
        // WINDOW_CLOSING acts like the title bar's close button, so neither answer button is
        // pressed.
        Telas.naTela(() -> confirmacao.dispatchEvent(new WindowEvent(confirmacao, WindowEvent.WINDOW_CLOSING)));
        assertTrue(Telas.espera(() -> !confirmacao.isShowing()));
        Telas.naTela(() -> {
            // the Apagar handler has ended once this runs on the event thread
        });
        // The count is read only after the empty naTela block above, so it reflects whatever the
        // Apagar handler did.
        assertEquals(1, principal.getBD().getContatos().size());
    }

    @Test
    void procurarPorNomeEPorTelefoneERemoverOFiltro() throws Exception {
        adicionaContato("Maria Silva", "11", "33334444");
        adicionaContato("José Souza", "21", "55556666", "", "", "21", "77778888");
        frmAgenda agenda = abreAgenda();
        JTable tabela = tabela(agenda);

        // A middle-of-word name search for "SILV" matches Maria Silva, so the match ignores case.
        procura(agenda, "Nome", "No meio da palavra", "SILV");
        assertTrue(Telas.espera(() -> tabela.getRowCount() == 1 && "Maria Silva".equals(tabela.getValueAt(0, 1))));

        Telas.clica(agenda, "Procurar");
        frmProcurar procurar = Telas.janela(frmProcurar.class);
        // Remover Filtro brings both rows back while frmProcurar stays open; Fechar then closes
        // it.
        Telas.clica(procurar, "Remover Filtro");
        assertTrue(Telas.espera(() -> tabela.getRowCount() == 2));
        Telas.clica(procurar, "Fechar");
        assertTrue(Telas.espera(() -> !procurar.isShowing()));

        // Palavra inteira with "maria" finds nothing, while "maria silva" below does. The
        // not-found message is answered, and the test then searches again in the frmProcurar that
        // is still open.
        procura(agenda, "Nome", "Palavra inteira", "maria");
        Telas.responde("Não foi encontrado nenhum contato com essa descrição.", null);
        frmProcurar aberto = Telas.janela(frmProcurar.class);
        Telas.naTela(() -> Telas.componente(aberto, JTextField.class, c -> true).setText("maria silva"));
        Telas.clica(aberto, "Procurar");
        assertTrue(Telas.espera(() -> tabela.getRowCount() == 1 && "Maria Silva".equals(tabela.getValueAt(0, 1))));

        // The phone search "7777" is found inside José Souza's second number.
        procura(agenda, "Telefone", "No meio da palavra", "7777");
        assertTrue(Telas.espera(() -> tabela.getRowCount() == 1 && "José Souza".equals(tabela.getValueAt(0, 1))));
    }

    /**
     * Opens frmProcurar, selects the field and match radio buttons by their labels, types the text
     * and clicks Procurar. It does not wait for a result, so callers check the table or answer a
     * message themselves.
     */
    static void procura(frmAgenda agenda, String campo, String ocorrencia, String texto) throws Exception {
        Telas.clica(agenda, "Procurar");
        frmProcurar procurar = Telas.janela(frmProcurar.class);
        Telas.naTela(() -> {
            Telas.componente(procurar, JRadioButton.class, r -> r.getText().equals(campo)).setSelected(true);
            Telas.componente(procurar, JRadioButton.class, r -> r.getText().equals(ocorrencia)).setSelected(true);
            Telas.componente(procurar, JTextField.class, c -> true).setText(texto);
        });
        Telas.clica(procurar, "Procurar");
    }

    @Test
    void cliqueDireitoNumTelefoneAbreADiscagem() throws Exception {
        adicionaContato("Maria Silva", "11", "33334444");
        frmAgenda agenda = abreAgenda();
        // A single right-click (BUTTON3) on column 2, the first phone cell, opens frmDiscar and
        // closes the agenda.
        clicaCelula(tabela(agenda), 0, 2, 1, MouseEvent.BUTTON3);
        frmDiscar discar = Telas.janela(frmDiscar.class);
        assertTrue(Telas.espera(() -> !agenda.isDisplayable()));
        // The dial window shows the contact's name in a label and splits the phone into its DDD
        // and number fields.
        assertTrue(LigacaoTest.textos(discar).contains("Maria Silva"));
        List<JTextField> campos = Telas.componentes(discar, JTextField.class, c -> true);
        assertEquals("11", campos.get(0).getText());
        assertEquals("33334444", campos.get(1).getText());
    }

    @Test
    void atalhoCtrlF2AbreAAgendaComAPesquisa() throws Exception {
        // openAgenda(true) is run in the background so the test thread stays free to find and
        // close the frmProcurar it opens.
        Telas.emSegundoPlano(() -> principal.openAgenda(true));
        frmProcurar procurar = Telas.janela(frmProcurar.class);
        Telas.clica(procurar, "Fechar");
        // After the search is closed, the agenda that the same call opened is still expected on
        // screen.
        Telas.janela(frmAgenda.class);
    }
}
