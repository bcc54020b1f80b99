/*
 * Shows a dialog that lists one table row per recorded phone call and lets the user delete all
 * call events. The constructor builds the widgets and swaps in a sortable model. carregaEventos
 * then asks the database, reached through icConcept's main frame, for every call code, fetches
 * each call's events, and turns them into one row with adicionaEvento and calculaTipo. Each reload
 * fires a structure change, so column widths and alignments are reapplied afterwards. The delete
 * button confirms through getRetornoConfirmacao, clears the events in the database and reloads the
 * table.
 */
package obterel;

import java.awt.Dimension;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

import org.apache.log4j.Logger;
import org.hsqldb.util.TableSorter;

import util.clsAvisoOnline;
import util.clsConfig;
import util.clsContato;
import util.clsICConcept;
import util.clsModeloTabela;
import util.clsUtil;

public class frmLigacoes extends javax.swing.JDialog {

    final Logger logger = Logger.getLogger(frmLigacoes.class);
    private clsUtil util;
    private clsICConcept icConcept;
    private clsConfig config;
    private static final int LIMITE_RELATORIO = 200;
    /**
     * Underlying row store that carregaEventos fills and empties; the JTable sees it only through
     * the TableSorter wrapper installed in CarregaTabela.
     */
    private clsModeloTabela modeloTbl;
    /**
     * Header names that RedimensionarColunas uses to look up columns by identifier, so they must
     * match the names given to the model.
     */
    private String colunas[];
    private Class tipoDados[];
    /**
     * Button labels for the confirmation dialog; "Sim" sits at index 0, which equals
     * JOptionPane.YES_OPTION, so picking it reads as a yes.
     */
    private Object[] options = {"Sim", "Não"};
    private Object[] options1 = {"OK"};

    /**
     * Creates new form frmLigacoes
     */
    public frmLigacoes(java.awt.Frame parent, boolean modal, clsICConcept icConcept, clsConfig config) {
        super(parent, modal);
        // The table must exist before CarregaTabela replaces its model. CarregaTabela must run
        // before RedimensionarColunas, which reads colunas. Any exception during loading is only
        // logged, and the dialog is still shown.
        initComponents();
        this.icConcept = icConcept;
        this.config = config;
        util = new clsUtil();
        util.Centralizar(this);
        try {
            CarregaTabela();
            carregaEventos();
            RedimensionarColunas();
        } catch (Exception e) {
            logger.error(e);
        }
    }

    /**
     * Gives the column at this view index its own renderer, so each column keeps an independent
     * alignment.
     */
    private void Alinhamento(int coluna, int alinhar) {

        DefaultTableCellRenderer renderTabela = new DefaultTableCellRenderer();
        renderTabela.setHorizontalAlignment(alinhar);
        tblRelLigacoes.getColumnModel().getColumn(coluna).setCellRenderer(renderTabela);
    }

    /**
     * Replaces the designer's placeholder model with an eight-column model wrapped in a
     * TableSorter. Attaching the sorter to the header lets a click on a header sort the rows
     * without reordering modeloTbl itself.
     */
    private void CarregaTabela() {

        colunas = new String[]{"Cod", "Ligação", "Fone", "Data", "Horário", "Tempo p/ atender", "Duração", "Nome"};
        tipoDados = new Class[]{String.class, String.class, String.class, String.class, String.class, String.class, String.class, String.class, String.class};

        modeloTbl = new clsModeloTabela(colunas, tipoDados);
        TableSorter sorter = new TableSorter(modeloTbl);
        tblRelLigacoes.setModel(sorter);
        sorter.setTableHeader(tblRelLigacoes.getTableHeader());

    }

    /**
     * Looks columns up by header name, so it only works after the model built from colunas is
     * installed. It has to be repeated after every structure change, because that rebuilds the
     * columns and drops their renderers and widths.
     */
    private void RedimensionarColunas() {

        Alinhamento(0, SwingConstants.CENTER);
        tblRelLigacoes.getColumn(colunas[0]).setPreferredWidth(30);
        Alinhamento(1, SwingConstants.CENTER);
        tblRelLigacoes.getColumn(colunas[1]).setPreferredWidth(80);
        Alinhamento(2, SwingConstants.CENTER);
        tblRelLigacoes.getColumn(colunas[2]).setPreferredWidth(100);
        Alinhamento(3, SwingConstants.CENTER);
        tblRelLigacoes.getColumn(colunas[3]).setPreferredWidth(80);
        Alinhamento(4, SwingConstants.CENTER);
        tblRelLigacoes.getColumn(colunas[4]).setPreferredWidth(70);
        Alinhamento(5, SwingConstants.CENTER);
        tblRelLigacoes.getColumn(colunas[5]).setPreferredWidth(90);
        Alinhamento(6, SwingConstants.CENTER);
        tblRelLigacoes.getColumn(colunas[6]).setPreferredWidth(60);
        Alinhamento(7, SwingConstants.LEFT);
        tblRelLigacoes.getColumn(colunas[7]).setPreferredWidth(150);
    }

    private void carregaEventos() {
        int codSeq = 0;
        // The count is taken once because each removeRow(0) shrinks getRowCount; removing index 0
        // that many times empties the model.
        int total = modeloTbl.getRowCount();
        for (int i = 0; i < total; i++) {
            modeloTbl.removeRow(0);
        }
        // Elements are call codes that must unbox as Integer for the cast below.
        Vector lista = icConcept.getFrmPrincipal().getBD().getEventosIdLigacao();
        for (int f = 0; f < lista.size(); f++) {
            codSeq = f + 1;
            int id = (int) lista.get(f);
            Vector sublista = icConcept.getFrmPrincipal().getBD().getEventosbyCodigoLigacao(id);
            // Each code must have at least one event, since get(0) and get(ultimo) are read
            // without a check; the first event supplies the start time and the last one supplies
            // the remaining cells.
            int ultimo = sublista.size() - 1;
            String hora = ((clsAvisoOnline) sublista.get(0)).Hora;
            String[] item = adicionaEvento((clsAvisoOnline) sublista.get(ultimo), hora);
            // The "Cod" cell holds codSeq, so the first row shows 1.
            item[0] = String.valueOf(codSeq);
            // For a received call with exactly three events whose middle one is "A", the answer
            // event's Duracao fills "Tempo p/ atender"; any other event count reads "Não atendeu".
            // With three events whose middle is not "A", or with a dialed call, the cell keeps
            // "--".
            if (((clsAvisoOnline) sublista.get(0)).Tipo.equals("E")) {
                if (sublista.size() == 3) {
                    if (((clsAvisoOnline) sublista.get(1)).TipoInformacao.equals("A")) {
                        item[5] = ((clsAvisoOnline) sublista.get(1)).Duracao;
                    }
                } else {
                    item[5] = "Não atendeu";
                }
            }
            modeloTbl.addRow(item);
        }
        // Makes the JTable rebuild its columns from the model, which is why RedimensionarColunas
        // runs right after.
        modeloTbl.fireTableStructureChanged();
        RedimensionarColunas();
        tblRelLigacoes.setSize(300, codSeq * 50);
        // Height grows 18 pixels per row so the scroll pane can scroll through all rows; codSeq
        // ends as the row count, for example 10 calls give 180, and 0 when there are no calls.
        tblRelLigacoes.setPreferredSize(new Dimension(800, codSeq * 18));
        tblRelLigacoes.setAutoscrolls(true);
    }

    /**
     * Fills cells 1 to 7 from the given event; cell 0 is left null for the caller to set. "Tempo
     * p/ atender" starts as "--". The contact name comes from a database lookup on CodigoContato.
     */
    private String[] adicionaEvento(clsAvisoOnline avisoOnline, String hora_inicio) {
        String[] strRegistro = new String[8];

        strRegistro[1] = calculaTipo(avisoOnline.Tipo);
        strRegistro[2] = avisoOnline.Numero;
        strRegistro[3] = avisoOnline.Data;
        strRegistro[4] = hora_inicio;
        strRegistro[5] = "--";
        strRegistro[6] = avisoOnline.Duracao;
        clsContato contato = icConcept.getFrmPrincipal().getBD().getContatoByCodigo(avisoOnline.CodigoContato);
        strRegistro[7] = contato.Nome;
        return strRegistro;
    }

    /**
     * showOptionDialog returns the index of the chosen label, so "Sim" gives 0 (YES_OPTION), "Não"
     * gives 1, and closing the window gives CLOSED_OPTION (-1).
     */
    public int getRetornoConfirmacao(java.awt.Component comp, String mensagem, String titulo) {
        int selecionado = JOptionPane.showOptionDialog(comp, mensagem,
                titulo, JOptionPane.YES_NO_OPTION,
                JOptionPane.QUESTION_MESSAGE, null,
                options, options[0]);

        return selecionado;

    }

    /**
     * Maps the event direction: "E" becomes "Recebida", "S" becomes "Discada", and any other value
     * becomes an empty string; a null Tipo throws, since equals is called on it.
     */
    static String calculaTipo(String Tipo) {
        if (Tipo.equals("E")) {
            return "Recebida";
        }
        if (Tipo.equals("S")) {
            return "Discada";
        }
        return "";
    }

    /**
     * Both "I" and "P" map to "Identificada"; codes that are not listed give an empty string.
     */
    static String calculaTipoInformacao(String TipoInformacao) {
        if (TipoInformacao.equals("I") || TipoInformacao.equals("P")) {
            return "Identificada";
        }
        if (TipoInformacao.equals("A")) {
            return "Atendida";
        }
        if (TipoInformacao.equals("D")) {
            return "Encerrada";
        }
        return "";
    }

    /**
     * For the event at index i in lista, the answer time is computed only for received calls, and
     * only when the very next event is an "A" of the same call code cod. The value is
     * util.subtraiDatas of that next event against the current one. If i is the last index, or the
     * next event belongs to another call, the result is "".
     */
    private String getHoraAtendimento(int cod, int i, clsAvisoOnline atual, Vector lista) {
        clsAvisoOnline avisoProx;
        String retorno = "";
        if (atual.Tipo.equals("S")) {
            return "";
        } else {
            if (i + 1 < lista.size()) {
                avisoProx = (clsAvisoOnline) lista.get(i + 1);
                if (avisoProx.TipoInformacao.equals("A") && avisoProx.codigoLigacao == cod) {
                    retorno = util.subtraiDatas(avisoProx, atual);
                }
            }
        }
        return retorno;
    }

    /**
     * A dialed call lasts from its own event to the next one, which must be a "D" of the same
     * call. A received call needs two following events, an "A" then a "D" of the same call, and
     * lasts from answer to end. For example, with five events and i = 3, i + 2 equals the size, so
     * the result is "".
     */
    private String getDuracao(int cod, int i, clsAvisoOnline avisoOnline, Vector lista) {
        clsAvisoOnline avisoProx, atendimento, encerramento;
        String retorno = "";
        if (avisoOnline.Tipo.equals("S")) {
            if (i + 1 < lista.size()) {
                avisoProx = (clsAvisoOnline) lista.get(i + 1);
                if (avisoProx.TipoInformacao.equals("D") && avisoProx.codigoLigacao == cod) {
                    retorno = util.subtraiDatas(avisoProx, avisoOnline);
                }
            }
        } else {
            if ((i + 2) < lista.size()) {
                atendimento = (clsAvisoOnline) lista.get(i + 1);
                encerramento = (clsAvisoOnline) lista.get(i + 2);
                if (atendimento.TipoInformacao.equals("A") && atendimento.codigoLigacao == cod) {
                    if (encerramento.TipoInformacao.equals("D") && encerramento.codigoLigacao == cod) {
                        retorno = util.subtraiDatas(encerramento, atendimento);
                    }
                }
            }
        }
        return retorno;
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jLabel1 = new javax.swing.JLabel();
        scrollRL = new javax.swing.JScrollPane();
        tblRelLigacoes = new javax.swing.JTable();
        btApagarLigacoes = new javax.swing.JButton();
        jButton1 = new javax.swing.JButton();

        // Closing the window disposes the dialog, the same as the Fechar button.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

        jLabel1.setFont(new java.awt.Font("Tahoma", 1, 14)); // NOI18N
        jLabel1.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        jLabel1.setText("Relação das Ligações");

        scrollRL.setAutoscrolls(true);
        scrollRL.setMaximumSize(new java.awt.Dimension(200, 200));
        scrollRL.setPreferredSize(new java.awt.Dimension(670, 404));

        tblRelLigacoes.setBorder(javax.swing.BorderFactory.createEtchedBorder());
        // Placeholder model from the form designer; CarregaTabela replaces it in the constructor,
        // so these columns and types never reach the user.
        tblRelLigacoes.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {
                {null, null, null, null, null, null, null}
            },
            new String [] {
                "Cod", "Tipo", "Fone", "Data", "Horário", "Duração", "Nome"
            }
        ) {
            Class[] types = new Class [] {
                java.lang.Integer.class, java.lang.String.class, java.lang.String.class, java.lang.String.class, java.lang.String.class, java.lang.String.class, java.lang.String.class
            };
            boolean[] canEdit = new boolean [] {
                false, false, false, false, false, false, false
            };

            public Class getColumnClass(int columnIndex) {
                return types [columnIndex];
            }

            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return canEdit [columnIndex];
            }
        });
        tblRelLigacoes.setAutoscrolls(false);
        tblRelLigacoes.setMaximumSize(new java.awt.Dimension(214, 200));
        // Fixed preferred size for the empty table; carregaEventos overrides it with a height
        // based on the row count.
        tblRelLigacoes.setPreferredSize(new java.awt.Dimension(800, 350));
        tblRelLigacoes.setRequestFocusEnabled(false);
        tblRelLigacoes.setVerifyInputWhenFocusTarget(false);
        scrollRL.setViewportView(tblRelLigacoes);

        btApagarLigacoes.setIcon(new javax.swing.ImageIcon(getClass().getResource("/img/ic_limpar_16x16.png"))); // NOI18N
        btApagarLigacoes.setText("Apagar Ligações");
        btApagarLigacoes.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btApagarLigacoesActionPerformed(evt);
            }
        });

        jButton1.setIcon(new javax.swing.ImageIcon(getClass().getResource("/img/Cancelar.png"))); // NOI18N
        jButton1.setText("Fechar");
        jButton1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton1ActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(jLabel1, javax.swing.GroupLayout.DEFAULT_SIZE, 691, Short.MAX_VALUE))
                    .addGroup(layout.createSequentialGroup()
                        .addGap(190, 190, 190)
                        .addComponent(btApagarLigacoes)
                        .addGap(58, 58, 58)
                        .addComponent(jButton1)
                        .addGap(0, 0, Short.MAX_VALUE)))
                .addContainerGap())
            .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                    .addGap(0, 20, Short.MAX_VALUE)
                    .addComponent(scrollRL, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addGap(0, 21, Short.MAX_VALUE)))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabel1)
                .addGap(424, 424, 424)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(btApagarLigacoes)
                    .addComponent(jButton1))
                .addContainerGap())
            .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                    .addGap(0, 42, Short.MAX_VALUE)
                    .addComponent(scrollRL, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addGap(0, 42, Short.MAX_VALUE)))
        );

        // Sizes the dialog to its components' preferred sizes before the constructor centers it.
        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void btApagarLigacoesActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btApagarLigacoesActionPerformed
        int retorno = getRetornoConfirmacao(this,
                "Deseja realmente apagar todos os eventos? Esta operação não pode ser desfeita. ",
                "Apagar eventos");
        // Any answer other than "Sim", including closing the dialog, leaves the data untouched and
        // only writes a log line.
        if (retorno == JOptionPane.YES_OPTION) {
            icConcept.getFrmPrincipal().getBD().deletaEventos();
            logger.info(" O usuário deletou todos os enventos.");
            // Reloading removes the old rows first and then rebuilds the table from whatever
            // events remain in the database.
            carregaEventos();
        }else{
            logger.error("nao apaga");
        }
    }//GEN-LAST:event_btApagarLigacoesActionPerformed

    private void jButton1ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButton1ActionPerformed
        // Releases the dialog's window resources.
        dispose();
    }//GEN-LAST:event_jButton1ActionPerformed

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton btApagarLigacoes;
    private javax.swing.JButton jButton1;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JScrollPane scrollRL;
    private javax.swing.JTable tblRelLigacoes;
    // End of variables declaration//GEN-END:variables
}
