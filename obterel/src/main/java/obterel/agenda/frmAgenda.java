/*
 * A modal dialog that lists the contacts from the main window's database in a five-column table
 * and lets the user add, edit, search for, delete and import contacts, or dial a contact's phone.
 * The table and the vector lstContatosICConcept move together: every action that changes data
 * first works through principal.getBD(), then fetches the full list again and calls
 * CarregaContatos, which rebuilds every row from that vector in order. Because the row sorter is
 * removed, a table row index is used directly as an index into the vector when editing, deleting
 * or dialing. Mouse handling is replaced in the constructor by the single listener from
 * adicionaMouseListener, which selects the clicked row itself before a left double click opens the
 * edit form or a right click dials the number in the clicked column.
 */
package obterel.agenda;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Vector;

import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;

import org.apache.log4j.Logger;

import obterel.frmPrincipal;

import util.clsAvisoOnline;
import util.clsConfig;
import util.clsContato;
import util.clsICConcept;
import util.clsModeloTabela;
import util.clsUtil;

public class frmAgenda extends JDialog {

    final Logger logger = Logger.getLogger(frmAgenda.class);
    private clsConfig config;
    private clsUtil util;
    private frmCadastroContato fCadastroContato;
    private frmProcurar fProcurar;
    private clsModeloTabela modeloPC;
    /**
     * Holds clsContato objects in the same order as the table rows, so row i of the table is
     * element i here; every reload replaces this vector with a fresh one from the database.
     */
    private Vector lstContatosICConcept;
    private clsICConcept icConcept;
    private frmPrincipal principal;
    /**
     * RedimensionarColunas looks columns up by these header names, so they must match the headers
     * passed to the table model.
     */
    private String[] colunas; // Colunas da tabela contatos
    /**
     * When true, the constructor opens the search dialog as soon as the contacts are loaded.
     */
    public boolean comBusca = false;
    public boolean filtroAtivo = false;

    public frmAgenda(frmPrincipal principal, clsConfig config, clsICConcept icConcept, boolean comBusca) {

        this.comBusca = comBusca;

        this.setModal(true);
        this.setLocationRelativeTo(principal);
        this.principal = principal;
        initComponents();

        // Delete starts disabled; CarregaContatos turns it on only when at least one contact was
        // loaded.
        btApagarPC.setEnabled(false);
        btExportar.setVisible(false);
        btImportar.setVisible(false);

        util = new clsUtil();
        util.CentralizarDialog(this);
        this.config = config;
        this.icConcept = icConcept;

        // Called after pack() in initComponents, so this fixed size overrides the packed size.
        setSize(580, 400);

        colunas = new String[]{"Id", "Nome", "Telefone1", "Telefone2", "Telefone3"};

        Class[] tipoDados = {String.class, String.class, String.class, String.class, String.class};

        // Replaces the three-column placeholder model built in initComponents with the five
        // columns named above.
        modeloPC = new clsModeloTabela(colunas, tipoDados);
        tblPC.setModel(modeloPC);
        lstContatosICConcept = new Vector();

        // Without a sorter, view row and model row stay equal, which the direct vector lookups by
        // row index rely on.
        tblPC.setRowSorter(null);

        // Removes every mouse listener registered on the table so far, including the one added in
        // initComponents, so that clicks reach only the handler added by adicionaMouseListener;
        // that handler therefore sets the row selection itself.
        MouseListener[] mouselisteners = tblPC.getMouseListeners();

        for (int f = 0; f < mouselisteners.length; f++) {

            tblPC.removeMouseListener(mouselisteners[f]);

        }

        adicionaMouseListener();

        tblPC.setToolTipText("Clique duas vezes para editar ou uma vez com o botão direito para discar.");
        // The list must be loaded before CarregaContatos, which reads it row by row.
        lstContatosICConcept = this.principal.getBD().getContatos();
        CarregaContatos();

        if(this.comBusca)
            openProcurar();
    }

    /**
     * Swaps in a caller-supplied contact list and redraws the table from it, so later row lookups
     * use that vector's order.
     */
    public void setlstContatosICConcept(Vector arg) {

        lstContatosICConcept = arg;
        CarregaContatos();

    }

    /**
     * Gives the column its own new renderer so each column keeps a separate alignment; it must be
     * applied again after the table's columns are rebuilt.
     */
    private void Alinhamento(int coluna, int alinhar) {
        DefaultTableCellRenderer renderTabela = new DefaultTableCellRenderer();
        renderTabela.setHorizontalAlignment(alinhar); // Alinha a informacao da celula
        tblPC.getColumnModel().getColumn(coluna).setCellRenderer(renderTabela); // Atualiza a tabela
    }

    /**
     * The preferred widths add up to 530 pixels, which fits inside the 543-pixel scroll pane; with
     * auto-resize off they are used as given.
     */
    private void RedimensionarColunas() {

        // Redimensiona para os tamanhos das colunas

        // Coluna Codigo
        Alinhamento(0, SwingConstants.CENTER);
        tblPC.getColumn(colunas[0]).setPreferredWidth(30);

        // Coluna NOME
        Alinhamento(1, SwingConstants.LEFT);
        tblPC.getColumn(colunas[1]).setPreferredWidth(200);

        // Coluna Telefone1
        Alinhamento(2, SwingConstants.CENTER);
        tblPC.getColumn(colunas[2]).setPreferredWidth(100);

        // Coluna Telefone2
        Alinhamento(3, SwingConstants.CENTER);
        tblPC.getColumn(colunas[3]).setPreferredWidth(100);

        // Coluna Telefone3
        Alinhamento(4, SwingConstants.CENTER);
        tblPC.getColumn(colunas[4]).setPreferredWidth(100);

    }

    /**
     * Empties the model by removing row 0 as many times as there were rows, then adds one row per
     * contact. Each phone cell is DDD, a dash and the number: DDD1 "11" with Fone1 "5551234" shows
     * "11-5551234", an empty DDD shows just "5551234", and an empty number shows an empty cell
     * even when a DDD is stored.
     */
    private void CarregaContatos() {

        int total = modeloPC.getRowCount();
        for (int i = 0; i < total; i++) {
            modeloPC.removeRow(0);
        }

        total = lstContatosICConcept.size();

        String[] strContato = new String[5];

        for (int i = 0; i < total; i++) {

            clsContato ctt = (clsContato) lstContatosICConcept.get(i);

            strContato[0] = Integer.toString(ctt.codigo);
            strContato[1] = ctt.Nome;

            if (!ctt.Fone1.equals("")) {
                strContato[2] = ctt.DDD1;
                if (!ctt.DDD1.equals("")) {
                    strContato[2] += "-";
                }
                strContato[2] += ctt.Fone1;
            } else {
                strContato[2] = "";
            }


            if (!ctt.Fone2.equals("")) {
                strContato[3] = ctt.DDD2;
                if (!ctt.DDD2.equals("")) {
                    strContato[3] += "-";
                }
                strContato[3] += ctt.Fone2;
            } else {
                strContato[3] = "";
            }

            if (!ctt.Fone3.equals("")) {
                strContato[4] = ctt.DDD3;
                if (!ctt.DDD3.equals("")) {
                    strContato[4] += "-";
                }
                strContato[4] += ctt.Fone3;
            } else {
                strContato[4] = "";
            }

            modeloPC.addRow(strContato);
        }

        // A structure change makes the JTable recreate its columns, dropping renderers and widths,
        // which is why RedimensionarColunas runs last.
        modeloPC.fireTableStructureChanged();

        // Delete is enabled only when there is at least one contact to remove.
        if (total > 0) {
            btApagarPC.setEnabled(true);

        } else {
            btApagarPC.setEnabled(false);

        }

        RedimensionarColunas();

    }

    // <editor-fold defaultstate="collapsed" desc="Generated Code">                          
    private void initComponents() {

        btIncluirPC = new JButton();
        btProcurarPC = new JButton();
        btApagarPC = new JButton();
        btImportar = new JButton();
        btExportar = new JButton();
        jButton1 = new JButton();
        scrollPC = new JScrollPane();
        tblPC = new JTable();

        setTitle("Agenda ");
        setMinimumSize(new Dimension(10, 10));
        setModal(true);

        btIncluirPC.setText("Incluir");
        btIncluirPC.setIconTextGap(1);
        btIncluirPC.setMargin(new Insets(2, 5, 2, 5));
        btIncluirPC.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                btIncluirPCActionPerformed(evt);
            }
        });

        btProcurarPC.setText("Procurar");
        btProcurarPC.setMargin(new Insets(2, 5, 2, 5));
        btProcurarPC.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                btProcurarPCActionPerformed(evt);
            }
        });

        btApagarPC.setText("Apagar");
        btApagarPC.setEnabled(false);
        btApagarPC.setMargin(new Insets(2, 5, 2, 5));
        btApagarPC.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                btApagarPCActionPerformed(evt);
            }
        });

        btImportar.setText("Importar");
        btImportar.setMargin(new Insets(2, 5, 2, 5));
        btImportar.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                btImportarActionPerformed(evt);
            }
        });

        btExportar.setText("Exportar");
        btExportar.setMargin(new Insets(2, 5, 2, 5));
        btExportar.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                btExportarActionPerformed(evt);
            }
        });

        jButton1.setIcon(new ImageIcon(getClass().getResource("/img/Cancelar.png"))); // NOI18N
        jButton1.setText("Fechar");
        jButton1.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                jButton1ActionPerformed(evt);
            }
        });

        // Placeholder model; the constructor replaces it with the five-column clsModeloTabela.
        tblPC.setModel(new DefaultTableModel(
                new Object[][]{
                    {null, null, null},},
                new String[]{
                    "Id", "Telefone", "Nome"}) {

            Class[] types = new Class[]{
                Integer.class, Object.class, String.class
            };
            boolean[] canEdit = new boolean[]{
                false, true, true
            };

            @Override
            public Class getColumnClass(int columnIndex) {
                return types[columnIndex];
            }

            @Override
            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return canEdit[columnIndex];
            }
        });
        // With auto-resize off, the widths from RedimensionarColunas are kept and the scroll pane
        // scrolls sideways if the columns are wider than the view.
        tblPC.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        tblPC.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseClicked(MouseEvent evt) {
                tblPCMouseClicked(evt);
            }
        });
        scrollPC.setViewportView(tblPC);
        tblPC.getColumnModel().getColumn(0).setResizable(false);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
                layout
                .createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                .addGap(20, 20, 20)
                .addGroup(layout
                .createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(scrollPC, GroupLayout.PREFERRED_SIZE, 543, GroupLayout.PREFERRED_SIZE)
                .addGroup(layout.createSequentialGroup()
                .addComponent(btIncluirPC, GroupLayout.PREFERRED_SIZE, 86, GroupLayout.PREFERRED_SIZE)
                .addGap(24, 24, 24)
                .addComponent(btProcurarPC, GroupLayout.PREFERRED_SIZE, 101, GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, 18)
                .addComponent(btApagarPC, GroupLayout.PREFERRED_SIZE, 91, GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, 18)
                .addComponent(btImportar, GroupLayout.PREFERRED_SIZE, 37, GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, 18)
                .addComponent(btExportar, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE)
                .addGap(31, 31, 31)
                .addComponent(jButton1, GroupLayout.PREFERRED_SIZE, 96, GroupLayout.PREFERRED_SIZE)))
                .addContainerGap(18, Short.MAX_VALUE)));
        layout.setVerticalGroup(
                layout
                .createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                .addGap(12, 12, 12)
                .addComponent(scrollPC, GroupLayout.PREFERRED_SIZE, 279, GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, 18)
                .addGroup(layout
                .createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(btIncluirPC)
                .addComponent(btProcurarPC)
                .addComponent(btApagarPC)
                .addComponent(btImportar)
                .addComponent(btExportar)
                .addComponent(jButton1))
                .addContainerGap(20, Short.MAX_VALUE)));

        pack();
    }// </editor-fold>                        

    private void btExportarActionPerformed(ActionEvent evt) {                                           
    }                                          

    /**
     * Runs the CSV import, then fetches the list again so imported contacts show up in the table.
     */
    private void btImportarActionPerformed(ActionEvent evt) {                                           

        clsImportarAgenda importar = new clsImportarAgenda(this.principal);
        importar.executaImportacao();
        lstContatosICConcept = this.principal.getBD().getContatos();
        CarregaContatos();

    }                                          

    private void btProcurarPCActionPerformed(ActionEvent evt) {     
        openProcurar();
    }

    /**
     * Shows the search dialog and reads its results once setVisible returns; -1 means nothing was
     * found, otherwise that row index is selected in the contacts table.
     */
    private void openProcurar(){
        tblPC.getSelectedRow();

        fProcurar = new frmProcurar(this, config, icConcept);
        fProcurar.setVisible(true);

        if (fProcurar.getLinhaEncontradaPC() != -1) {

            // Seleciona a linha do Nome Encontrado na tabela de Contatos
            ListSelectionModel selecionar = tblPC.getSelectionModel();
            selecionar.setSelectionInterval(fProcurar.getLinhaEncontradaPC(), fProcurar.getLinhaEncontradaPC());

        }

        if (fProcurar.getLinhaEncontradaIC() != -1) {

        }
    }                                            

    /**
     * Needs a selected row and a yes answer in the confirmation dialog; the contact is deleted by
     * its database code, then the whole list is fetched again and the table is rebuilt.
     */
    private void btApagarPCActionPerformed(ActionEvent evt) {

        if (tblPC.getSelectedRowCount() < 1) {
            JOptionPane.showMessageDialog(null,
                    "N\u0103o h\u00e1 contatos para excluir!",
                    "ObteRel - Excluir Contato",
                    JOptionPane.ERROR_MESSAGE);

            return;
        }

        int idx = tblPC.getSelectedRow();
        int codigo = ((clsContato) lstContatosICConcept.get(idx)).codigo;              

        if (idx <= -1) {
            JOptionPane.showMessageDialog(null,
                    "Selecione o contato que você deseja excluir!",
                    "ObteRel - Excluir Contato",
                    JOptionPane.ERROR_MESSAGE);

            return;
        }

        if (JOptionPane.showConfirmDialog(null,
                "Tem certeza que deseja excluir esse contato ?",
                "ObteRel - Excluir Contato",
                JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
            return;

        }

        // Deletes by the contact's code rather than the row index; the reload that follows brings
        // rows and vector back in step.
        this.principal.getBD().deletaContatoById(codigo);

        lstContatosICConcept = this.principal.getBD().getContatos();
        CarregaContatos();

    }

    /**
     * Opens the edit form filled with the contact at this row, looked up by its code, and after
     * the form returns fetches the list again so any changes are shown.
     */
    private void editaCadastro(int linha) {
        fCadastroContato = new frmCadastroContato(this, this.principal);
        fCadastroContato.setTitle("ObteRel - Modificar Contato");

        int codigo = ((clsContato) lstContatosICConcept.get(linha)).codigo;

        fCadastroContato.CarregarUsuario(codigo);
        fCadastroContato.setVisible(true);

        lstContatosICConcept = this.principal.getBD().getContatos();

        CarregaContatos();

    }

    /**
     * Maps table columns 2, 3 and 4 to the contact's first, second and third phone; for example, a
     * right click on column 3 of row 0 dials DDD2 and Fone2 of the first contact. Clicks on the Id
     * or Nome columns, and empty or "0" numbers, dial nothing, but every call is logged.
     */
    private void discaNumero(int linha, int coluna) {
        String ddd = "";
        String fone = "";

        // Somente as colunas de telefone (2 a 4) disparam a discagem
        if (coluna > 1 && coluna < 5) {

            clsAvisoOnline evento;
            clsContato contatoSelecionado = (clsContato) lstContatosICConcept.get(linha);

            switch (coluna) {
                case 2:
                    ddd = contatoSelecionado.DDD1;
                    fone = contatoSelecionado.Fone1;
                    break;
                case 3:
                    ddd = contatoSelecionado.DDD2;
                    fone = contatoSelecionado.Fone2;
                    break;
                case 4:
                    ddd = contatoSelecionado.DDD3;
                    fone = contatoSelecionado.Fone3;
                    break;
                default:
                    break;
            }

            if (!fone.equals("") && !fone.equals("0")) {

                evento = CriaEvento();
                evento.DDD = ddd;
                evento.Numero = fone;
                evento.CodigoContato = contatoSelecionado.codigo;
                evento.Nome = contatoSelecionado.Nome;
                // Each dial attempt takes a new call id from the database before the online check,
                // so the id is drawn even when the box is offline.
                evento.codigoLigacao = this.principal.getBD().getNextValIdLigacao();

                // The call is handed to icConcept only when the main window reports the device
                // online, and the agenda closes once the call is started.
                if (this.principal.getOnline()) {
                    icConcept.retornaLigacao(evento, contatoSelecionado.Nome, "Discar");
                    this.dispose();
                } else {
                    JOptionPane.showMessageDialog(null, "Não foi possível iniciar a ligação pois o ICBox está offline.", this.getTitle(), JOptionPane.INFORMATION_MESSAGE, null);
                }
            }
        }

        logger.info("linha: " + linha + " Coluna: " + coluna);
    }

    private void tblPCMouseClicked(MouseEvent evt) {      
        if (tblPC.getSelectedRowCount()< 1){
            return;
        }
       
        if (evt.getButton() == MouseEvent.BUTTON1 && evt.getClickCount() == 2) { // botao esquerdo e 2 cliques
            fCadastroContato = new frmCadastroContato(this, this.principal);
            fCadastroContato.setTitle("ObteRel - Modificar Contato");

            int idx = tblPC.getSelectedRow();
            int codigo = ((clsContato) lstContatosICConcept.get(idx)).codigo;

            fCadastroContato.CarregarUsuario(codigo);
            fCadastroContato.setVisible(true);
            CarregaContatos();
        }

        if (evt.getButton() == MouseEvent.BUTTON3 && evt.getClickCount() == 1) { // botao direito e 1 click

            fCadastroContato = new frmCadastroContato(this, this.principal);
            fCadastroContato.setTitle("ObteRel - Modificar Contato");

            int linha = tblPC.getSelectedRow();
            int coluna = tblPC.getSelectedColumn();

            int codigo = ((clsContato) lstContatosICConcept.get(linha)).codigo;
            logger.info("linha: " + linha + " Coluna: " + coluna);

        }

    }

    /**
     * Opens an empty registration form and reloads the full list afterwards, so a newly saved
     * contact appears in the table.
     */
    private void btIncluirPCActionPerformed(ActionEvent evt) {
        fCadastroContato = new frmCadastroContato(this, this.principal);
        fCadastroContato.setTitle("ObteRel - Cadastrar Contato");
        fCadastroContato.setVisible(true);
        lstContatosICConcept = this.principal.getBD().getContatos();
        CarregaContatos();
    }

    /**
     * Closes the dialog without saving anything; changes are already written by the forms it
     * opened.
     */
    private void jButton1ActionPerformed(ActionEvent evt) {
        this.dispose();
    }

    /**
     * The only mouse handler the table keeps after the constructor cleared the others; it does
     * nothing if tblPC is null.
     */
    private void adicionaMouseListener() {
        if (this.tblPC != null) {
            this.tblPC.addMouseListener(
                    new MouseAdapter() {

                        @Override
                        public void mouseClicked(MouseEvent e) {
                            // Seleciona a linha clicada
                            Point p = e.getPoint();
                            // A click below the last row gives -1 here; it edits and dials nothing.
                            int rowNumber = tblPC.rowAtPoint(p);
                            if (rowNumber == -1) {
                                return;
                            }
                            ListSelectionModel model = tblPC.getSelectionModel();
                            // Selecting the row here makes a right click select it too, and keeps
                            // the selection in step with the row that is edited or dialed.
                            model.setSelectionInterval(rowNumber, rowNumber);


                            if (SwingUtilities.isLeftMouseButton(e)) {

                                if (e.getClickCount() == 2) {

                                    editaCadastro(rowNumber);
                                }
                            } else if (SwingUtilities.isRightMouseButton(e)) {

                                // The column is looked up only for right clicks, since only
                                // dialing depends on which phone cell was clicked.
                                int colNumber = tblPC.columnAtPoint(p);
                                discaNumero(rowNumber, colNumber);

                            }
                        }
                    });
        }
    }
    // Variables declaration - do not modify                     
    private JButton btApagarPC;
    private JButton btExportar;
    private JButton btImportar;
    private JButton btIncluirPC;
    private JButton btProcurarPC;
    private JButton jButton1;
    private JScrollPane scrollPC;
    private JTable tblPC;

    // End of variables declaration                   
    private clsAvisoOnline CriaEvento() {

        // Builds a call event stamped with the current date and time and zero durations;
        // discaNumero then fills in the number, contact code, name and call id before handing it
        // to icConcept.
        clsAvisoOnline aOnline = new clsAvisoOnline();
        aOnline.Tipo = "S";
        aOnline.Hora = util.HoraAtualFormatada();
        aOnline.Data = util.DataAtualFormatada();
        aOnline.TipoInformacao = "I";
        aOnline.Duracao = "00:00";
        aOnline.TempoParaAtendimento = "00:00";
        aOnline.Categoria = 1;

        return aOnline;
    }
}
