/*
 * Lets the user filter the call records in icConcept.lstAvisos by origin, date range, time of day,
 * duration and phone number, then shows the result as a preview, prints it, or writes it to a
 * semicolon-separated CSV file. Each of the three buttons first calls CarregaDados, which runs
 * ValidaCampos and refills the shared lstDados vector; a button uses lstDados only when that call
 * returns true. The avisoOnline field is a scratch cursor for both the filter loop and the CSV
 * loop, so after a call it just holds the last record visited. The constructor must run
 * initComponents before touching any widget, because the widgets are created there.
 */
package obterel;

import java.util.Vector;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.apache.log4j.Logger;

import util.ManipulaArquivo;
import util.clsAvisoOnline;
import util.clsConfig;
import util.clsICConcept;
import util.clsImprimir;
import util.clsMascara;
import util.clsUtil;

/**
 * Modal dialog where each checkbox turns on one filter and the formatted fields hold that filter's
 * bounds; the filter state lives only in these widgets and is read again on every button press.
 */
public class frmRelatorio extends javax.swing.JDialog {

    final Logger logger = Logger.getLogger(frmRelatorio.class);

    //Objeto de manipulação do arquivo
    private ManipulaArquivo csvArquivo;
    //Classe que irá conter as funções utéis
    private clsUtil util;
    //Classe que irá conter a máscare de saída dos dados
    private clsMascara masc;
    /**
     * Holds the latest preview window opened by Visualizar; each press replaces it with a new one.
     */
    private frmVisualizarImpressao fVisualizarImpressao;
    //Lista de avisos online
    private Vector lstDados;
    /**
     * Source of the call records; CarregaDados reads its lstAvisos vector but never adds to it or
     * removes from it.
     */
    private clsICConcept icConcept;
    //Busca as configurações do programa
    private clsConfig config;
    /**
     * Scratch reference reused by CarregaDados and btCSVActionPerformed as they walk their lists,
     * so its value means nothing between calls.
     */
    private clsAvisoOnline avisoOnline;
    /**
     * Creates new form frmRelatorio
     */
    public frmRelatorio(frmPrincipal pPrincipal, clsICConcept icConcept, clsConfig config ) {
        // Modal, so the window that opens this dialog waits until it is closed.
        setModal(true);
        setLocationRelativeTo(pPrincipal);
        // Creates every widget; the setText calls below would hit null fields if they ran first.
        initComponents();

        util = new clsUtil();
        // Runs after initComponents, whose pack call has already given the dialog its size.
        util.CentralizarDialog(this);

        // Replaces the fixed texts set in initComponents; for example, the duration fields leave
        // initComponents as 00:10 to 00:10 and end up as 00:00 to 99:99.
        txtDataInicial.setText(util.DataAtual());
        txtDataFinal.setText(util.DataAtual(30));
        txtHoraInicial.setText("00:00");
        txtHoraFinal.setText("23:59");
        txtDHInicial.setText("00:00");
        // 99:99 is the largest text the ##:## mask can hold, so it serves as the default upper
        // duration bound.
        txtDHFinal.setText("99:99");

        // Created empty here and cleared at the start of each CarregaDados run that gets past
        // validation, so after a successful run it holds only that run's result.
        lstDados = new Vector();
        this.icConcept  = icConcept;
        this.config     = config;
    }

    //Responsável por validar os campos informados
    private boolean ValidaCampos(){
       
        // Checks stop at the first failure, show one message and return false; if neither origin
        // box is ticked, no record could pass the Tipo test in CarregaDados.
        if (chkDiscadas.isSelected() == false && chkRecebidas.isSelected() == false){
            JOptionPane.showMessageDialog(null, "Informe o tipo de ligação que você deseja filtrar !",  getTitle(), JOptionPane.INFORMATION_MESSAGE, null);
            chkDiscadas.setFocusable(true);
            return false;
        }
        // Fields are checked only when their filter box is ticked, so a bad date in an unused
        // filter never blocks a report.
        if (chkIntervalo.isSelected()){
            if (util.verificaData(txtDataInicial.getText()) == false){
                JOptionPane.showMessageDialog(null, "Data inicial inválida!",  getTitle(), JOptionPane.INFORMATION_MESSAGE, null);
                txtDataInicial.setFocusable(true);
                return false;
            }
            if (util.verificaData(txtDataFinal.getText()) == false){
                JOptionPane.showMessageDialog(null, "Data final inválida!",  getTitle(), JOptionPane.INFORMATION_MESSAGE, null);
                txtDataFinal.setFocusable(true);
                return false;
            }
        }
        if (chkHorario.isSelected()){
            // The time-of-day fields pass false as the second argument to verificaHora, while the
            // duration fields below pass true.
            if (util.verificaHora(txtHoraInicial.getText(), false) == false){
                JOptionPane.showMessageDialog(null, "Hora inicial inválida!",  getTitle(), JOptionPane.INFORMATION_MESSAGE, null);
                txtHoraInicial.setFocusable(true);
                return false;
            }
            if (util.verificaHora(txtHoraFinal.getText(), false) == false){
                JOptionPane.showMessageDialog(null, "Hora final inválida!",  getTitle(), JOptionPane.INFORMATION_MESSAGE, null);
                txtHoraFinal.setFocusable(true);
                return false;
            }

        }
        if (chkDuracao.isSelected()){
            if (util.verificaHora(txtDHInicial.getText(), true) == false){
                JOptionPane.showMessageDialog(null, "Duração inicial inválida!",  getTitle(), JOptionPane.INFORMATION_MESSAGE, null);
                txtDHInicial.setFocusable(true);
                return false;
            }
            if (util.verificaHora(txtDHFinal.getText(), true) == false){
                JOptionPane.showMessageDialog(null, "Dura\ufffd\ufffdo final inv\ufffdlida!",  getTitle(), JOptionPane.INFORMATION_MESSAGE, null);
                txtDHFinal.setFocusable(true);
                return false;
            }

        }
        // Mask characters are stripped first; CarregaDados depends on this check having passed
        // before it calls Long.parseLong on the same cleaned text.
        String fone = util.LimpaStrFone(txtTelefone.getText());
        if (chkTelefone.isSelected() && util.isNumeric(fone) == false){
            JOptionPane.showMessageDialog(null, "Telefone deve ser um número!",  getTitle(), JOptionPane.INFORMATION_MESSAGE, null);
            txtTelefone.setFocusable(true);
            return false;
        }
        // Every ticked filter now holds text that passed its check.
        return true;
    }

    private boolean CarregaDadosDebug(){

        lstDados.removeAllElements();
        for (int i=0; i<50; i++){
            //Cólase o objeto no Vector que será utilizado posteriormetne
            avisoOnline = new clsAvisoOnline();
            avisoOnline.Categoria   = i+1;
            avisoOnline.Data        = "15/07/2009";
            avisoOnline.Hora        = "08:25";
            if (i%2 == 0)
                avisoOnline.Numero  = "5601";
            else
                avisoOnline.Numero  = "(00) 5555-0100";
            if (i%4 == 0)
                avisoOnline.Tipo    = "E";
            else
                avisoOnline.Tipo    = "S";
            avisoOnline.TipoInformacao = "I";
            avisoOnline.Duracao     = "00:30";
            lstDados.addElement(avisoOnline);
        }
        return true;
    }

     /**
      * Builds lstDados from icConcept.lstAvisos and returns true only when the result is
      * non-empty; on false the user has already seen a message, so callers just stop.
      */
     private boolean CarregaDados(){
        if (ValidaCampos() == false)
            return false;

        // An empty source is reported with its own message before any filtering starts.
        if (icConcept.lstAvisos.size() == 0){
            JOptionPane.showMessageDialog(null, "Nenhuma ligação encontrada!",  getTitle(), JOptionPane.INFORMATION_MESSAGE, null);
            return false;
        }

        String strDt1, strDt2;
        // fone stays 0 when the phone box is unticked, and the match test below treats 0 as no
        // phone filter, so a typed number that cleans to all zeros also turns the filter off.
        long foneBuffer = 0;
        long fone       = 0;
        //Zerar a lista
        lstDados.removeAllElements();
        //Verificar se irá filtrar
        if (!chkIntervalo.isSelected() && !chkHorario.isSelected() && !chkDuracao.isSelected() && !chkTelefone.isSelected() && chkDiscadas.isSelected() && chkRecebidas.isSelected()){
            //Copia os avisos para não compartilhar a lista original
            lstDados.addAll(icConcept.lstAvisos);
        }else{
            //Trabalhar com algum tipo de filtro
            if (chkTelefone.isSelected())
                fone     = Long.parseLong(util.LimpaStrFone(txtTelefone.getText()));

            // This loop runs whenever any filter box is ticked or only one origin is ticked; the
            // copy-all branch above keeps every record whatever its Tipo, but this loop keeps only
            // records whose Tipo is E or S.
            for (int i=0; i<icConcept.lstAvisos.size(); i++){
                avisoOnline = (clsAvisoOnline) icConcept.lstAvisos.elementAt(i);
                // A Numero that does not clean down to digits, such as an unidentified caller's
                // empty or missing one, is read as -1, which no typed phone matches.
                String numero = util.LimpaStrFone(String.valueOf(avisoOnline.Numero));
                foneBuffer  = util.isNumeric(numero) ? Long.parseLong(numero) : -1;

                // A record passes when the phone filter is off, when fone is 0, or when both
                // cleaned numbers are equal as longs; because they are compared as numbers,
                // leading zeros don't matter: 011 and 11 both parse to 11.
                if ((!chkTelefone.isSelected() || fone == 0) || (fone == foneBuffer)){

                    // Both dates are cleaned with LimpaStrData before comparing; a record is kept
                    // only when dataDiferenca(start, record) and dataDiferenca(record, end) are
                    // both non-negative, so both ends of the range are inclusive.
                    if (chkIntervalo.isSelected()){
                        strDt1 = util.LimpaStrData(avisoOnline.Data);
                        strDt2 = util.LimpaStrData(txtDataInicial.getText());

                        if (util.dataDiferenca(strDt2, strDt1) >= 0){
                            strDt1 = util.LimpaStrData(txtDataFinal.getText());
                            strDt2 = util.LimpaStrData(avisoOnline.Data);

                            // A failed date test uses continue to jump to the next record,
                            // skipping the time, duration and origin tests.
                            if (util.dataDiferenca(strDt2, strDt1) < 0)
                                continue; //Não atenge ao critério
                        }else
                            continue; //Não atenge ao critério
                    }

                    //Horário
                    if (!chkHorario.isSelected() || (util.horaDiferenca(avisoOnline.Hora, txtHoraInicial.getText()+":00") >= 0 && util.horaDiferenca(txtHoraFinal.getText()+":00", avisoOnline.Hora) >= 0)){
                        //Duração
                        if (!chkDuracao.isSelected() || (util.horaDiferenca(avisoOnline.Duracao, txtDHInicial.getText()+":00") >= 0 && util.horaDiferenca(txtDHFinal.getText()+":00", avisoOnline.Duracao) >= 0)){

                            // Reached only after the time and duration tests pass; those append
                            // :00 to the typed bounds and treat both ends as inclusive. E counts
                            // as a received call and S as a dialled one, and each is kept only if
                            // its box is ticked.
                            if (avisoOnline.Tipo.equals("E") && chkRecebidas.isSelected())
                                lstDados.add(avisoOnline);
                            else
                                if (avisoOnline.Tipo.equals("S") && chkDiscadas.isSelected())
                                    lstDados.add(avisoOnline);

                        }
                    }
                }
            }
        }

        // An empty result from either branch counts as failure, so callers never build a report
        // from an empty list.
        if (lstDados.size() == 0){
            JOptionPane.showMessageDialog(null, "Nenhuma ligação encontrada com esses parâmetros!",  getTitle(), JOptionPane.INFORMATION_MESSAGE, null);
            return false;
        }

        return true;
    }

    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // All widgets are created before any properties or layout are set, so the code below can
        // refer to any of them.
        jLabel1 = new javax.swing.JLabel();
        jLabel2 = new javax.swing.JLabel();
        chkDiscadas = new javax.swing.JCheckBox();
        chkRecebidas = new javax.swing.JCheckBox();
        txtDataInicial = new javax.swing.JFormattedTextField();
        jLabel4 = new javax.swing.JLabel();
        txtDataFinal = new javax.swing.JFormattedTextField();
        txtHoraInicial = new javax.swing.JFormattedTextField();
        txtHoraFinal = new javax.swing.JFormattedTextField();
        jLabel6 = new javax.swing.JLabel();
        txtDHInicial = new javax.swing.JFormattedTextField();
        jLabel8 = new javax.swing.JLabel();
        txtDHFinal = new javax.swing.JFormattedTextField();
        txtTelefone = new javax.swing.JFormattedTextField();
        btVisualizar = new javax.swing.JButton();
        btImprimir = new javax.swing.JButton();
        chkIntervalo = new javax.swing.JCheckBox();
        chkHorario = new javax.swing.JCheckBox();
        chkDuracao = new javax.swing.JCheckBox();
        chkTelefone = new javax.swing.JCheckBox();
        btCSV = new javax.swing.JButton();

        jLabel1.setFont(new java.awt.Font("Tahoma", 1, 14));
        jLabel1.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        jLabel1.setText("Relatório das Ligações");

        jLabel2.setText("Origem:");

        chkDiscadas.setSelected(true);
        chkDiscadas.setText("Discadas");
        chkDiscadas.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        chkDiscadas.setMargin(new java.awt.Insets(0, 0, 0, 0));

        chkRecebidas.setSelected(true);
        chkRecebidas.setText("Recebidas");
        chkRecebidas.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        chkRecebidas.setMargin(new java.awt.Insets(0, 0, 0, 0));

        txtDataInicial.setHorizontalAlignment(javax.swing.JTextField.CENTER);
        // This fixed date is overwritten by the constructor as soon as initComponents returns.
        txtDataInicial.setText("01/07/2009");
        txtDataInicial.setFormatterFactory(clsMascara.criaMascara("##/##/####"));

        jLabel4.setText("a");

        txtDataFinal.setHorizontalAlignment(javax.swing.JTextField.CENTER);
        txtDataFinal.setText("30/07/2009");
        txtDataFinal.setFormatterFactory(clsMascara.criaMascara("##/##/####"));

        txtHoraInicial.setHorizontalAlignment(javax.swing.JTextField.CENTER);
        txtHoraInicial.setText("00:00");
        txtHoraInicial.setFormatterFactory(clsMascara.criaMascara("##:##"));

        txtHoraFinal.setHorizontalAlignment(javax.swing.JTextField.CENTER);
        txtHoraFinal.setText("23:59");
        txtHoraFinal.setFormatterFactory(clsMascara.criaMascara("##:##"));

        jLabel6.setText("a");

        txtDHInicial.setHorizontalAlignment(javax.swing.JTextField.CENTER);
        // Both duration texts set here are overwritten by the constructor with 00:00 and 99:99.
        txtDHInicial.setText("00:10");
        txtDHInicial.setFormatterFactory(clsMascara.criaMascara("##:##"));

        jLabel8.setText("a");

        txtDHFinal.setHorizontalAlignment(javax.swing.JTextField.CENTER);
        txtDHFinal.setText("00:10");
        txtDHFinal.setFormatterFactory(clsMascara.criaMascara("##:##"));

        // No text is set, so the phone field starts empty and a ticked phone filter fails
        // ValidaCampos until a number is typed.
        txtTelefone.setFormatterFactory(clsMascara.criaMascara("(##)####-####"));

        btVisualizar.setIcon(new javax.swing.ImageIcon(getClass().getResource("/img/Visualizar.png"))); // NOI18N
        btVisualizar.setText("Visualizar");
        btVisualizar.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        // Each button's listener only forwards to its handler, and every handler starts by calling
        // CarregaDados.
        btVisualizar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btVisualizarActionPerformed(evt);
            }
        });

        btImprimir.setIcon(new javax.swing.ImageIcon(getClass().getResource("/img/Relatorio.png"))); // NOI18N
        btImprimir.setText("Imprimir");
        btImprimir.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btImprimirActionPerformed(evt);
            }
        });

        chkIntervalo.setText("Intervalo:");
        chkIntervalo.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        chkIntervalo.setMargin(new java.awt.Insets(0, 0, 0, 0));

        chkHorario.setText("Horário:");
        chkHorario.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        chkHorario.setMargin(new java.awt.Insets(0, 0, 0, 0));

        chkDuracao.setText("Duração:");
        chkDuracao.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        chkDuracao.setMargin(new java.awt.Insets(0, 0, 0, 0));

        chkTelefone.setText("Telefone:");
        chkTelefone.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        chkTelefone.setMargin(new java.awt.Insets(0, 0, 0, 0));

        btCSV.setIcon(new javax.swing.ImageIcon(getClass().getResource("/img/excel.png"))); // NOI18N
        btCSV.setText("CSV");
        btCSV.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btCSVActionPerformed(evt);
            }
        });

        // GroupLayout needs each component to appear in both the horizontal and the vertical
        // group, so a widget added to one group must be added to the other too.
        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(btCSV, javax.swing.GroupLayout.DEFAULT_SIZE, 283, Short.MAX_VALUE)
                    .addComponent(jLabel1, javax.swing.GroupLayout.DEFAULT_SIZE, 283, Short.MAX_VALUE)
                    .addComponent(jLabel2)
                    .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING, false)
                        .addGroup(javax.swing.GroupLayout.Alignment.LEADING, layout.createSequentialGroup()
                            .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                .addComponent(chkTelefone)
                                .addComponent(chkDuracao)
                                .addComponent(chkHorario)
                                .addComponent(chkIntervalo))
                            .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                .addGroup(layout.createSequentialGroup()
                                    .addGap(8, 8, 8)
                                    .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                                        .addComponent(txtDHInicial)
                                        .addComponent(txtHoraInicial)
                                        .addComponent(chkDiscadas)
                                        .addComponent(txtDataInicial, javax.swing.GroupLayout.PREFERRED_SIZE, 77, javax.swing.GroupLayout.PREFERRED_SIZE))
                                    .addGap(26, 26, 26)
                                    .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                        .addComponent(jLabel6)
                                        .addComponent(jLabel4)
                                        .addComponent(jLabel8))
                                    .addGap(28, 28, 28)
                                    .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                        .addComponent(chkRecebidas)
                                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                                            .addComponent(txtDHFinal, javax.swing.GroupLayout.DEFAULT_SIZE, 73, Short.MAX_VALUE)
                                            .addComponent(txtHoraFinal, javax.swing.GroupLayout.DEFAULT_SIZE, 73, Short.MAX_VALUE)
                                            .addComponent(txtDataFinal, javax.swing.GroupLayout.PREFERRED_SIZE, 73, javax.swing.GroupLayout.PREFERRED_SIZE))))
                                .addGroup(layout.createSequentialGroup()
                                    .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                    .addComponent(txtTelefone, javax.swing.GroupLayout.PREFERRED_SIZE, 212, javax.swing.GroupLayout.PREFERRED_SIZE))))
                        .addGroup(layout.createSequentialGroup()
                            .addComponent(btVisualizar)
                            .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(btImprimir))))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabel1)
                .addGap(22, 22, 22)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                            .addComponent(chkDiscadas)
                            .addComponent(chkRecebidas))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                            .addGroup(layout.createSequentialGroup()
                                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                                    .addComponent(txtDataInicial, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                    .addComponent(chkIntervalo))
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                                    .addComponent(txtHoraInicial, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                    .addComponent(chkHorario)))
                            .addGroup(layout.createSequentialGroup()
                                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                                    .addComponent(txtDataFinal, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                    .addComponent(jLabel4))
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                                    .addComponent(txtHoraFinal, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                    .addComponent(jLabel6))))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                            .addComponent(txtDHFinal, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addComponent(txtDHInicial, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addComponent(jLabel8)
                            .addComponent(chkDuracao))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                            .addComponent(chkTelefone)
                            .addComponent(txtTelefone, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)))
                    .addComponent(jLabel2, javax.swing.GroupLayout.PREFERRED_SIZE, 14, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(btVisualizar, javax.swing.GroupLayout.PREFERRED_SIZE, 57, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(btImprimir))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(btCSV)
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // Gives the dialog its preferred size before the constructor goes on to centre it.
        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Asks for a destination, filters, then writes a header line and one line per record in
     * lstDados to the chosen path with .csv added; every line ends with CR LF.
     */
    private void btCSVActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btCSVActionPerformed
        String strArquivo;

        //Verificar se o usuário já escolheu em qual arquivo ele quer salvar os dados
        JFileChooser arquivo = new JFileChooser();
        // The chooser is its own parent; cancelling or closing it returns before any filtering, so
        // no message appears.
        if (arquivo.showOpenDialog(arquivo) != JFileChooser.APPROVE_OPTION)
            return;

        // The button is disabled while the export runs, then enabled again however CarregaDados
        // ends, even by an exception.
        btCSV.setEnabled(false);
        try {
            if (CarregaDados()){
                // The header has seven columns, and each row fills six and ends with a semicolon,
                // leaving Nome empty; for example, category 2, number 5601, dialled, gives
                // Especial;5601;15/07/2009;08:25;00:30;Discada;
                String saida = "Categoria;Telefone;Data;Hora;Duração;Ligações;Nome\r\n";
           
                for (int i=0; i<lstDados.size(); i++){
                    avisoOnline = (clsAvisoOnline) lstDados.elementAt(i);
                    // Category 1 maps to Res./Com./Cel., 4 or 7 to Telefone Público, and any other
                    // number, including 0, to Especial.
                    if (avisoOnline.Categoria == 1)
                        saida += "Res./Com./Cel.";
                    else if (avisoOnline.Categoria == 4 || avisoOnline.Categoria == 7)
                            saida += "Telefone Público";
                        else
                            saida += "Especial";

                    // Fields are joined as they are, so a null field appears as the text null.
                    saida += ";" + avisoOnline.Numero +
                             ";" + avisoOnline.Data +
                             ";"  + avisoOnline.Hora +
                             ";"  + avisoOnline.Duracao;

                    // "E".equals also works on a null Tipo; any value other than E, null included,
                    // is labelled Discada.
                    if ("E".equals(avisoOnline.Tipo))
                        saida += ";Recebida;";
                    else
                       saida += ";Discada;";

                    saida += "\r\n";
                }

                // A new ManipulaArquivo is made for each export and is given the whole text before
                // SalvarArquivo writes it.
                csvArquivo = new ManipulaArquivo();
                csvArquivo.setTexto(saida);
                // .csv is always added, so choosing a file named relatorio.csv produces
                // relatorio.csv.csv.
                strArquivo = arquivo.getSelectedFile().getPath() + ".csv";
                csvArquivo.SalvarArquivo(strArquivo);

                // Shown once SalvarArquivo returns without throwing.
                JOptionPane.showMessageDialog(null, "Dados exportados com sucesso.",  getTitle(), JOptionPane.INFORMATION_MESSAGE, null);
            }
        } finally {
            btCSV.setEnabled(true);
        }
}//GEN-LAST:event_btCSVActionPerformed

    /**
     * Lays the filtered records out into pages with a preview form that is never shown, then
     * prints each page in turn.
     */
    private void btImprimirActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btImprimirActionPerformed

        JPanel pnPapel;

        if (CarregaDados()){
            // The created object is not kept; printing below goes through the static
            // clsImprimir.pnPapel and ImprimirComponente.
            new clsImprimir(this);

            // No parent window is given here, unlike Visualizar, which passes this dialog.
            frmVisualizarImpressao fVImpressao = new frmVisualizarImpressao(null, config, lstDados);
            // Width 595, height 822 and bImpressao are all assigned before CarregarRelatorio runs,
            // and getTotalPapel and getPapel are read only after it.
            fVImpressao.iWPapel = 595;
            fVImpressao.iHPapel = 822;
            fVImpressao.bImpressao = true;
            fVImpressao.CarregarRelatorio();

            // One print call per page; with three pages the loop prints getPapel(0), getPapel(1)
            // and getPapel(2).
            for (int i=0; i<fVImpressao.getTotalPapel(); i++){
                pnPapel = fVImpressao.getPapel(i);

                // The static pnPapel is pointed at the current page before ImprimirComponente is
                // called with that same page.
                clsImprimir.pnPapel = pnPapel;
                // With the border cleared, the panel is painted for printing without it.
                pnPapel.setBorder(null);
                clsImprimir.ImprimirComponente(pnPapel);
            }
            // Released after the last page has been sent; the form was never made visible.
            fVImpressao.dispose();
        }
    }//GEN-LAST:event_btImprimirActionPerformed

    /**
     * Opens a preview of the filtered records, with this dialog as its parent; when CarregaDados
     * fails, the user sees only its message.
     */
    private void btVisualizarActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btVisualizarActionPerformed
        if (CarregaDados()){
            fVisualizarImpressao = new frmVisualizarImpressao(this, config, lstDados);
            fVisualizarImpressao.setVisible(true);
        }
    }//GEN-LAST:event_btVisualizarActionPerformed


// Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton btCSV;
    private javax.swing.JButton btImprimir;
    private javax.swing.JButton btVisualizar;
    /**
     * Discadas keeps records with Tipo S and Recebidas keeps those with E; both start ticked, so
     * with no other box ticked CarregaDados takes the copy-all branch.
     */
    private javax.swing.JCheckBox chkDiscadas;
    private javax.swing.JCheckBox chkDuracao;
    private javax.swing.JCheckBox chkHorario;
    /**
     * Intervalo, Horario, Duracao and Telefone each turn on one filter; when a box is unticked,
     * its text fields are neither validated nor used for filtering.
     */
    private javax.swing.JCheckBox chkIntervalo;
    private javax.swing.JCheckBox chkRecebidas;
    private javax.swing.JCheckBox chkTelefone;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel4;
    private javax.swing.JLabel jLabel6;
    private javax.swing.JLabel jLabel8;
    /**
     * Duration bounds, compared against each record's Duracao with :00 added to the typed text.
     */
    private javax.swing.JFormattedTextField txtDHFinal;
    private javax.swing.JFormattedTextField txtDHInicial;
    private javax.swing.JFormattedTextField txtDataFinal;
    private javax.swing.JFormattedTextField txtDataInicial;
    private javax.swing.JFormattedTextField txtHoraFinal;
    private javax.swing.JFormattedTextField txtHoraInicial;
    /**
     * Masked phone field; its text is cleaned with LimpaStrFone before both the numeric check and
     * Long.parseLong.
     */
    private javax.swing.JFormattedTextField txtTelefone;
    // End of variables declaration//GEN-END:variables

}
