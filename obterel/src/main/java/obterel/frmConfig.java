/*
 * A settings dialog that edits a shared configuration object and drives a serial-attached
 * caller-ID device. The constructor copies stored settings into the widgets and, if the device is
 * already connected, reads its receive level, signalling mode and ID back into the RX controls.
 * Connect, disconnect and auto-detect open and close the device port. Auto-detect scans every
 * listed port on its own thread, then reuses the normal connect path. RX level and mode go to the
 * device as soon as the user releases the control, while every other field reaches the
 * configuration only when Save passes validation, after which the configuration persists itself
 * and the dialog disposes.
 */
package obterel;

import icbox.IcBox;

import java.awt.Frame;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

import org.apache.log4j.Logger;

import util.AudioIcon;
import util.ExtensionFileFilter;
import util.clsConfig;
import util.clsICConcept;
import util.clsMascara;
import util.clsUtil;

/**
 * The parent frame and modality go straight to JDialog. Every widget field stays null until
 * initComponents has run inside the constructor, so no other method may touch a widget before that
 * point.
 */
public class frmConfig extends javax.swing.JDialog {

    /**
     * Helper used for centring the dialog, formatting the clock text, the one-second sleep in the
     * clock loop and the yes/no confirmation before auto-detect.
     */
    private clsUtil util;
    private clsMascara masc;
    /**
     * Created in the constructor but not started there. formWindowOpened starts it once the window
     * is shown, and it ends when the dialog stops being displayable.
     */
    private Thread threadAtualizaDtHora;
    /**
     * Holds the worker for the latest auto-detect run. A new Thread is built for each confirmed
     * click, because a Thread object can only be started once.
     */
    private Thread threadConexao;
    /**
     * The device handle belongs to the caller and is shared with the rest of the program. getIcBox
     * returns the same instance, so port state changed here is seen everywhere else.
     */
    private IcBox icBoxSerial;
    private clsConfig config;
    /**
     * Set by CarregaComboSerial. It is true only when the device reported at least one port.
     * conectarAction tries to open a port only when this is true, so the help lines placed in an
     * empty combo are never used as port names.
     */
    private boolean bSerialEncontrada = false;
    private clsICConcept icConcept; 
    /**
     * Last signalling mode read from or sent to the device. The radio handlers compare against it
     * so they send a mode only when it changes. The starting value 0 matches none of the mode
     * constants, so setRX_MODE_RadioGroup leaves the radios alone for it.
     */
    private int RX_MODE = 0;  
    /**
     * Last receive level read from or sent to the device. sliderRXMouseReleased compares the
     * slider against it, so releasing the slider at an unchanged value sends nothing.
     */
    private int RX_LEVEL = 0;    
    /**
     * Device ID text. It is read from the device on connect and written back to it from the
     * identifier field on save.
     */
    private String ID_NUMBER;
    /**
     * The three mode codes 1, 2 and 3 are passed unchanged to setRXMode and matched by
     * setRX_MODE_RadioGroup. Since they are compile-time constants they can serve as switch case
     * labels.
     */
    public static final int RX_MODE_AUTO = 0x01; 
    public static final int RX_MODE_DTMF = 0x02; 
    public static final int RX_MODE_FSK = 0x03;  
    /**
     * Becomes true only inside verificaVersao and is never reset within a dialog instance.
     * ValidaAtualizar demands a recording directory only while this is true.
     */
    private boolean suportaGravacao = false;  
    /**
     * Reassigned on each click of the recording-directory button. jbtPesquisarActionPerformed
     * declares its own local chooser of the same name, so this field does not take part there.
     */
    private JFileChooser fc = null;
    final Logger logger = Logger.getLogger(frmConfig.class);
    private Frame parent = null;
    

    /**
     * Reports whether the version check after a connection in this dialog found recording support.
     * It stays false if no connection was made here.
     */
    public boolean isSuportaGravacao() {
        return suportaGravacao;
    }

    /**
     * Returns the same configuration instance passed to the constructor. Save and connect change
     * it in place, so callers see the edits through this reference.
     */
    public clsConfig getclsConfig() {
        return config;
    }
    
    public IcBox getIcBox() {
        return icBoxSerial;
    }
        
    /**
     * Initialises the widgets first, then seeds them from config and the device. The seeding
     * values overwrite the designer defaults, such as capture limits 4 and 20 or checkboxes
     * pre-ticked. The date-time thread is only built here; the window-opened event starts it.
     */
    public frmConfig(java.awt.Frame parent, boolean modal, IcBox icBoxSerial, clsConfig config, clsICConcept icConcept) {
        super(parent, modal);
        this.parent  = parent;
        initComponents();
        // Fixes the size after the layout has been built, overriding the packed size. The dialog
        // is also made non-resizable in initComponents.
        this.setSize(600, 400);
        util = new clsUtil();
        util.Centralizar(this);
        this.icBoxSerial = icBoxSerial;
        this.config = config;
        this.icConcept = icConcept;
        chkIdentificada.setSelected(this.config.isEventoIdentificado());
        chkAtendida.setSelected(this.config.isEventoAtendido());
        chkEncerrada.setSelected(this.config.isEventoEncerrado());
        txtOperadora.setText(this.config.getStrOperadora());
        txtLinhaExterna.setText(this.config.getStrLinhaExterna());
        chkCaptura.setSelected(this.config.isCapturaClipboard());
        // An empty stored minimum falls back to 6 and an empty maximum to 12. For example, a fresh
        // configuration with both empty shows 6 and 12, not the designer values 4 and 20.
        if (!this.config.getMinDigitosCaptura().equals("")){
            editMinimo.setText(this.config.getMinDigitosCaptura());
        }else{
            editMinimo.setText("6");
        }
        if (!this.config.getMaxDigitosCaptura().equals("")){
            edtMaxDigitos.setText(this.config.getMaxDigitosCaptura());
        }else{
            edtMaxDigitos.setText("12");
        }
        chkCopiaIdentificado.setSelected(this.config.isHabilitaCopiaNroIdentificado());
        chkCopiarDDD.setSelected(this.config.isHabilitaCopiaDDDIdentificado());
        // The add-DDD option only makes sense when the identified number is copied, so its enabled
        // state follows the stored copy flag. chkCopiaIdentificadoActionPerformed keeps the two
        // linked after load.
        chkCopiarDDD.setEnabled(this.config.isHabilitaCopiaNroIdentificado());        
        txtDDD.setText(this.config.getstrDDD());
        chkHabilitaGravacao.setSelected(this.config.isHabilitaGravacao());
        // Has to run after chkHabilitaGravacao is set on the line above, because it reads that
        // checkbox to enable or disable the recording sub-controls. When the configuration
        // disallows the recording panel, it also removes that tab.
        alteraEnabledGravacao();
        chkGravaEntrante.setSelected(this.config.isGravaEntranteAuto());
        chkGravaSainte.setSelected(this.config.isGravaSainteAuto());          
        editDestino.setText(this.config.getCaminhoGravacao());
        // The path field is read-only, so only the directory chooser in
        // btEscolherDestinoActionPerformed can change it.
        editDestino.setEditable(false);
        // The stored window size is a string. A non-numeric value makes parseInt throw
        // NumberFormatException out of the constructor. The slider's range is 1 to 7.
        sliderTamanho.setValue(Integer.parseInt(this.config.getTamanhoEvento()));
        valorTamanho.setText(this.config.getTamanhoEvento()+"");
        chkAlwaysOnTop.setSelected(this.config.isModalEvento());
        // The version label starts from the string held by the main frame rather than from a query
        // to the device. conectarAction refreshes it after a successful connect.
        lbVersao.setText(this.icConcept.getFrmPrincipal().getVersaoIcbox());
        chkHabilitaWeb.setSelected(config.isHabilitaWeb());
        jtfSite.setText(config.getUrlGET());
        jtfNavegador.setText(config.getPathNavegador());
        // Needs icBoxSerial and config assigned above, because it asks the device for ports and
        // compares each one against the saved port name.
        CarregaComboSerial();
        // With a live connection the RX controls show the device's current values, and the cached
        // RX_LEVEL and RX_MODE are primed so later handlers send only changes. Without one, the
        // tab pane and the line panel are disabled until conectarAction succeeds and enables them
        // again.
        if(this.icBoxSerial.getIsConnected()){
            RX_LEVEL = this.icBoxSerial.getRXLevel();
            this.sliderRX.setValue(RX_LEVEL);
            RX_MODE = this.icBoxSerial.getRXMode();
            setRX_MODE_RadioGroup(RX_MODE);
            ID_NUMBER = this.icBoxSerial.getIdNumber();
            txtIdentificador.setText(ID_NUMBER);
        }else{
            tabPainel.setEnabled(false);
            jPanel3.setEnabled(false);
        }
        // The clock loop runs on this separate thread so its one-second sleeps do not block the
        // thread that created the dialog.
        threadAtualizaDtHora = new Thread(){
            @Override
            public void run(){
                AtualizaDataHora();
            }
        };
    }
    
    /**
     * Turns the level slider, its value label, the three mode radios, the identifier field and its
     * label on or off together. conectarAction calls it with false after a failed open and with
     * true after a successful one.
     */
    private void setPainelConfiguracaoRX(boolean enabled){
        this.valorRxLabel.setEnabled(enabled);
        this.sliderRX.setEnabled(enabled);
        this.radioAuto.setEnabled(enabled);
        this.radioDTMF.setEnabled(enabled);
        this.radioFSK.setEnabled(enabled);
        this.txtIdentificador.setEnabled(enabled);
        this.jLabel8.setEnabled(enabled);
    }
    
    /**
     * Fills the port combo and selects the saved port if present. When the device lists no ports,
     * three help lines are added as items and bSerialEncontrada is cleared. When the saved port is
     * found and the device is connected, the connected layout is applied.
     */
    private void CarregaComboSerial(){
        boolean cbxSetado = false;
        atualizaListaPorta();
        if(cboPorta.getItemCount() == 0){
            cboPorta.addItem("Nenhuma porta serial encontrada. Soluções:");
            cboPorta.addItem("1- Verifique se seu PC possui porta serial");
            cboPorta.addItem("2- Reinstale o ObteRel");
            bSerialEncontrada = false;
       }else{
            bSerialEncontrada = true;
            // Each index is selected before the comparison because the test reads getSelectedItem.
            // Without the break, the loop would leave the last port selected.
            for(int i = 0; i < cboPorta.getItemCount(); i++){
                cboPorta.setSelectedIndex(i);
                // Walks the port list looking for the port saved in the config. When the saved
                // port is present and selected, and the device is connected, the dialog starts in
                // the connected layout: the button reads "Desconectar" and port selection is
                // locked.
                if(((String) cboPorta.getSelectedItem()).equals(config.getstrPortaSerial())){
                    cboPorta.setSelectedIndex(i);
                    cbxSetado =true;
                    if(icBoxSerial.getIsConnected()){
                        btConectar.setText("Desconectar");
                        this.btAutoDetectar.setEnabled(false);
                        this.btAtualizarPortas.setEnabled(false);
                        this.cboPorta.setEnabled(false);
                    }
                    break;
                }
            }
            // If the saved port is missing from the list, for example a config naming "COM5" when
            // only "COM1" and "COM3" exist, the selection is cleared to -1 so no port appears
            // chosen.
            if (!cbxSetado) {
                cboPorta.setSelectedIndex(-1);
            }
        }
    }
    
    /**
     * Rebuilds the combo from the device's current port list and discards anything shown before,
     * including the designer's four placeholder names. Each element is cast to String, so any
     * other element type throws ClassCastException. DefaultComboBoxModel selects the first item
     * added after the clear.
     */
    public void atualizaListaPorta(){
        Vector portas = icBoxSerial.getPortList();
        Iterator it = portas.iterator();
        cboPorta.removeAllItems();        
        while(it.hasNext()){
            cboPorta.addItem((String)it.next());
        }
    }
    
    /**
     * Refreshes the date and time label about once a second on the thread started when the dialog
     * opens, until the dialog is disposed.
     */
    private void AtualizaDataHora(){
        // isDisplayable turns false once the dialog is disposed, which ends the loop.
        // DISPOSE_ON_CLOSE means closing the window also stops it.
        while(isDisplayable()){
            lbDataHora.setText(util.DataAtualFormatada() + " "+ util.HoraAtualFormatada());
            util.delay_s(1);
        }
    }
    
    /**
     * Checks run in a fixed order: DDD present, identifier in range, capture limits, then
     * recording path. The first failure shows a message and returns false, so Save writes nothing.
     * An empty identifier counts as "001", which is 1 and passes. For example "000" becomes 0 and
     * is rejected.
     */
    private boolean ValidaAtualizar(){
        int id=0;
        String strId;
        if(this.txtDDD.getText().trim().equals("")){
            JOptionPane.showMessageDialog(null, "Informe um DDD !",this.getTitle(), JOptionPane.INFORMATION_MESSAGE, null);
            return false;
        }
        strId = this.txtIdentificador.getText();
        if (strId.trim().equals("")) {
            strId = "001";
        }
        // The identifier is parsed in base 10 after trimming, so the blank padding of the
        // three-digit mask is dropped. For example "12 " becomes 12.
        id = Integer.parseInt(strId.trim(), 10);
        if((id < 1)||(id> 999)){
            JOptionPane.showMessageDialog(null, "Número identificador inválido. são permitidos valores entre 001 e 999", this.getTitle(), JOptionPane.INFORMATION_MESSAGE, null);
            return false;
        }
        // Capture limits are checked only while capture is enabled, so bad limit text does not
        // block Save when the feature is off.
        if(chkCaptura.isSelected()){
            if(!validaOpcoesCaptura()) return false;
        }
        // The path is required only when the connected device passed the version check and
        // recording is ticked. Without a connection in this dialog an empty path is accepted.
        if((suportaGravacao) && (chkHabilitaGravacao.isSelected()) && (editDestino.getText().trim().equals(""))){
            JOptionPane.showMessageDialog(null, "Configure o caminho para armazenar os arquivos de audio.", this.getTitle(), JOptionPane.INFORMATION_MESSAGE, null);
            return false;
        }
        return true;        
    }

    /**
     * Each field is stripped to its digits before parsing, so "a5" reads as 5. Later checks
     * overwrite earlier messages, so only the last problem found is shown. A digit run too long
     * for an int makes parseInt throw NumberFormatException.
     */
    private boolean validaOpcoesCaptura(){
        String mensagemErro = "";
        String min, max;
        min = editMinimo.getText().trim().replaceAll("\\D+","");
        max = edtMaxDigitos.getText().trim().replaceAll("\\D+","");
        int minimo = 0;
        int maximo = 0;
        // An empty minimum leaves minimo at 0. For example, min "" and max "12" gives the
        // fill-in-minimum message, because 0 > 12 is false and nothing overwrites it.
        if(min.length() != 0) {
            minimo = Integer.parseInt( min);
            if(minimo < 1 || minimo > 20){
                mensagemErro = "A quantidade mínima de dígitos para captura é inválida.";
            }
        }else{
            mensagemErro = "Por favor, preencha a  quantidade mínima de dígitos para captura.";
        }
        if(max.length() != 0) {
            maximo = Integer.parseInt(max);
            if(maximo < 1 || maximo > 20){
                mensagemErro = "A quantidade máxima de dígitos para captura é inválida.";
            }
        }else{
            mensagemErro = "Por favor, preencha a  quantidade máxima de dígitos para captura.";
        }
        // Min "8" with max "5" ends here with the ordering message. With both empty, 0 > 0 is
        // false, so the fill-in-maximum message written last is the one shown.
        if(minimo > maximo) {
            mensagemErro = "A quantidade mínima de dígitos não pode ser maior que a quantidade máxima de dígitos para captura.";
        }
        if(mensagemErro.length() > 0){
            JOptionPane.showMessageDialog(null, mensagemErro, this.getTitle(), JOptionPane.INFORMATION_MESSAGE, null);
            return false;
        }
        return true;
    }
    
    
    
    /**
     * Ticks the radio matching a device mode code. Zero or negative values are ignored, and
     * positive codes other than 1 to 3 match no case, so the current radio choice stays as it is.
     */
    public void setRX_MODE_RadioGroup(int selectedRadio){
        if(selectedRadio>0){
            switch(selectedRadio){
                case RX_MODE_AUTO: this.radioAuto.setSelected(true);
                           break;    
                case RX_MODE_DTMF: this.radioDTMF.setSelected(true);
                           break;    
                case RX_MODE_FSK: this.radioFSK.setSelected(true);
                           break;         
            }
        }
    }
    
    /**
     * The recording options and destination controls follow the master checkbox, so unticking it
     * greys them out without clearing their values.
     */
    private void alteraEnabledGravacao(){
        chkGravaEntrante.setEnabled(chkHabilitaGravacao.isSelected());
        chkGravaSainte.setEnabled(chkHabilitaGravacao.isSelected());
        editDestino.setEnabled(chkHabilitaGravacao.isSelected());
        btEscolherDestino.setEnabled(chkHabilitaGravacao.isSelected());
        // Index 1 is the recording tab, the second tab added in initComponents after "Linha". The
        // tab is removed when the configuration disallows the recording panel.
        if(!config.isHabilitaPainelGravacao()){
            tabPainel.removeTabAt(1);
        }
    }
    
    /**
     * Strips the version text to its digits and turns recording support on when the number exceeds
     * 30. For example "V 3.5" has trimmed length 5, gives 35, and shows the recording panel, while
     * "1.0" gives 10 and changes nothing. Text of two characters or fewer is skipped.
     */
    private void verificaVersao(String versao){
        if(versao.trim().length() > 2){
            // Text with no digits, such as "abc", becomes "" and parseInt throws
            // NumberFormatException. The exception is caught and logged, leaving suportaGravacao
            // unchanged.
            try {
                int i = Integer.parseInt(versao.replaceAll("\\D+", ""));
                if (i != 0) {
                    if (i > 30) {
                        suportaGravacao = true;
                        pnlGravacao.setVisible(true);
                    }
                }
            } catch (Exception e) {
                logger.error("verificaVersao", e);
            }
        }
    }
     
    
    /**
     * Called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // buttonGroup1 receives the three mode radios further down, which makes them mutually
        // exclusive.
        buttonGroup1 = new javax.swing.ButtonGroup();
        buttonGroup2 = new javax.swing.ButtonGroup();
        groupTamanhoEvento = new javax.swing.ButtonGroup();
        jbtAtualiza = new javax.swing.JButton();
        jButton1 = new javax.swing.JButton();
        jPanel7 = new javax.swing.JPanel();
        cboPorta = new javax.swing.JComboBox();
        jLabel3 = new javax.swing.JLabel();
        btConectar = new javax.swing.JButton();
        btAtualizarPortas = new javax.swing.JButton();
        lbDataHora = new javax.swing.JLabel();
        lbVersao = new javax.swing.JLabel();
        btAutoDetectar = new javax.swing.JButton();
        tabPainel = new javax.swing.JTabbedPane();
        jPanel3 = new javax.swing.JPanel();
        jLabel4 = new javax.swing.JLabel();
        jLabel5 = new javax.swing.JLabel();
        txtOperadora = new javax.swing.JFormattedTextField();
        jLabel6 = new javax.swing.JLabel();
        txtLinhaExterna = new javax.swing.JFormattedTextField();
        jLabel7 = new javax.swing.JLabel();
        txtDDD = new javax.swing.JFormattedTextField();
        pnlGravacao = new javax.swing.JPanel();
        chkHabilitaGravacao = new javax.swing.JCheckBox();
        chkGravaEntrante = new javax.swing.JCheckBox();
        chkGravaSainte = new javax.swing.JCheckBox();
        jLabel12 = new javax.swing.JLabel();
        editDestino = new javax.swing.JTextField();
        btEscolherDestino = new javax.swing.JButton();
        pnlCaptura = new javax.swing.JPanel();
        chkCaptura = new javax.swing.JCheckBox();
        jLabel1 = new javax.swing.JLabel();
        editMinimo = new javax.swing.JTextField();
        jLabel2 = new javax.swing.JLabel();
        jLabel9 = new javax.swing.JLabel();
        edtMaxDigitos = new javax.swing.JTextField();
        jLabel13 = new javax.swing.JLabel();
        chkCopiaIdentificado = new javax.swing.JCheckBox();
        chkCopiarDDD = new javax.swing.JCheckBox();
        jPanel2 = new javax.swing.JPanel();
        jPanel5 = new javax.swing.JPanel();
        radioAuto = new javax.swing.JRadioButton();
        radioDTMF = new javax.swing.JRadioButton();
        radioFSK = new javax.swing.JRadioButton();
        jPanel9 = new javax.swing.JPanel();
        jLabel8 = new javax.swing.JLabel();
        txtIdentificador = new javax.swing.JFormattedTextField();
        jPanel4 = new javax.swing.JPanel();
        valorRxLabel = new javax.swing.JLabel();
        sliderRX = new javax.swing.JSlider();
        jLabel10 = new javax.swing.JLabel();
        jLabel11 = new javax.swing.JLabel();
        jPanel1 = new javax.swing.JPanel();
        jLabel15 = new javax.swing.JLabel();
        jLabel14 = new javax.swing.JLabel();
        sliderTamanho = new javax.swing.JSlider();
        chkAlwaysOnTop = new javax.swing.JCheckBox();
        chkIdentificada = new javax.swing.JCheckBox();
        chkAtendida = new javax.swing.JCheckBox();
        chkEncerrada = new javax.swing.JCheckBox();
        jLabel16 = new javax.swing.JLabel();
        jLabel17 = new javax.swing.JLabel();
        valorTamanho = new javax.swing.JLabel();
        jPanel6 = new javax.swing.JPanel();
        chkHabilitaWeb = new javax.swing.JCheckBox();
        jLabel18 = new javax.swing.JLabel();
        jtfSite = new javax.swing.JTextField();
        jLabel19 = new javax.swing.JLabel();
        jtfNavegador = new javax.swing.JTextField();
        jbtPesquisar = new javax.swing.JButton();

        // Disposing on close makes isDisplayable false, which ends the clock loop in
        // AtualizaDataHora.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Configura\u00e7\u00f5es ObteRel");
        setBackground(java.awt.Color.white);
        setIconImage(null);
        setMinimumSize(new java.awt.Dimension(300, 300));
        setResizable(false);
        // windowOpened starts the clock thread. The window is only opened once, so the one-shot
        // Thread.start is not called twice.
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosed(java.awt.event.WindowEvent evt) {
                checkCaptureEvent(evt);
            }
            public void windowOpened(java.awt.event.WindowEvent evt) {
                formWindowOpened(evt);
            }
        });

        jbtAtualiza.setIcon(new javax.swing.ImageIcon(getClass().getResource("/img/Save.gif"))); // NOI18N
        jbtAtualiza.setText("Salvar");
        jbtAtualiza.setActionCommand("Atualiza  ");
        // Save runs validation and then copies every field into the configuration; see
        // jbtAtualizaActionPerformed.
        jbtAtualiza.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jbtAtualizaActionPerformed(evt);
            }
        });

        jButton1.setIcon(new javax.swing.ImageIcon(getClass().getResource("/img/Cancelar.png"))); // NOI18N
        jButton1.setText("Fechar");
        jButton1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton1ActionPerformed(evt);
            }
        });

        jPanel7.setBorder(javax.swing.BorderFactory.createTitledBorder("Comunica\u00e7\u00e3o"));

        // Placeholder names only. The constructor replaces them through CarregaComboSerial and
        // atualizaListaPorta before the dialog is shown.
        cboPorta.setModel(new javax.swing.DefaultComboBoxModel(new String[] { "COM 1", "COM 2", "COM 3", "COM 4" }));

        jLabel3.setText("Porta:");

        // The label switches between "Conectar" and "Desconectar". The handler decides what to do
        // from the device's real connection state, not from this text.
        btConectar.setText("Conectar");
        btConectar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btConectarActionPerformed(evt);
            }
        });

        btAtualizarPortas.setIcon(new javax.swing.ImageIcon(getClass().getResource("/img/refresh_mini_small.png"))); // NOI18N
        btAtualizarPortas.setToolTipText("Atualiza portas");
        btAtualizarPortas.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btAtualizarPortasActionPerformed(evt);
            }
        });

        lbDataHora.setText(":");

        lbVersao.setText(":");

        // Starts a port scan on its own thread after the user confirms.
        btAutoDetectar.setText("Auto detectar porta");
        btAutoDetectar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btAutoDetectarActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout jPanel7Layout = new javax.swing.GroupLayout(jPanel7);
        jPanel7.setLayout(jPanel7Layout);
        // The communication panel puts port label, combo, refresh button, connect button and
        // auto-detect on one row, with the version and clock labels on the row below.
        jPanel7Layout.setHorizontalGroup(
            jPanel7Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel7Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel7Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(lbVersao)
                    .addGroup(jPanel7Layout.createSequentialGroup()
                        .addComponent(jLabel3)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(cboPorta, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addGap(26, 26, 26)
                        .addComponent(btAtualizarPortas, javax.swing.GroupLayout.PREFERRED_SIZE, 24, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addGap(26, 26, 26)
                        .addComponent(btConectar)))
                .addGroup(jPanel7Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel7Layout.createSequentialGroup()
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(lbDataHora, javax.swing.GroupLayout.PREFERRED_SIZE, 163, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addContainerGap())
                    .addGroup(jPanel7Layout.createSequentialGroup()
                        .addGap(37, 37, 37)
                        .addComponent(btAutoDetectar)
                        .addContainerGap(81, Short.MAX_VALUE))))
        );
        jPanel7Layout.setVerticalGroup(
            jPanel7Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel7Layout.createSequentialGroup()
                .addGroup(jPanel7Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(btAtualizarPortas, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.PREFERRED_SIZE, 24, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addGroup(jPanel7Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                        .addComponent(jLabel3)
                        .addComponent(cboPorta, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addComponent(btConectar)
                        .addComponent(btAutoDetectar)))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED, 13, Short.MAX_VALUE)
                .addGroup(jPanel7Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(lbDataHora)
                    .addComponent(lbVersao)))
        );

        // The "Linha" tab holds DDD, long-distance operator and external-line prefix.
        // conectarAction copies all three into the configuration on each connect attempt.
        jPanel3.setBorder(javax.swing.BorderFactory.createBevelBorder(0));
        jPanel3.setToolTipText("Configura\u00e7\u00e3o Chamada");

        jLabel4.setText("DDD:");

        jLabel5.setText("Operadora de longa dist\u00e2ncia:");

        jLabel6.setText("Caso exista, digite o n\u00famero para ter acesso a uma linha externa:");

        jLabel7.setText("Se necess\u00e1rio, use a letra \"P\" para uma pausa de 500 milisegundos");

        // A two-digit mask on the DDD. ValidaAtualizar rejects it when it is blank after trimming.
        txtDDD.setFormatterFactory(clsMascara.criaMascara("##"));

        javax.swing.GroupLayout jPanel3Layout = new javax.swing.GroupLayout(jPanel3);
        jPanel3.setLayout(jPanel3Layout);
        jPanel3Layout.setHorizontalGroup(
            jPanel3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel3Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel3Layout.createSequentialGroup()
                        .addGap(2, 2, 2)
                        .addComponent(jLabel4)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(txtDDD, javax.swing.GroupLayout.PREFERRED_SIZE, 31, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(jLabel5)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(txtOperadora, javax.swing.GroupLayout.PREFERRED_SIZE, 36, javax.swing.GroupLayout.PREFERRED_SIZE))
                    .addComponent(jLabel6)
                    .addComponent(jLabel7)
                    .addGroup(jPanel3Layout.createSequentialGroup()
                        .addGap(31, 31, 31)
                        .addComponent(txtLinhaExterna, javax.swing.GroupLayout.PREFERRED_SIZE, 151, javax.swing.GroupLayout.PREFERRED_SIZE)))
                .addContainerGap(169, Short.MAX_VALUE))
        );
        jPanel3Layout.setVerticalGroup(
            jPanel3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel3Layout.createSequentialGroup()
                .addGroup(jPanel3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel4)
                    .addComponent(jLabel5)
                    .addComponent(txtOperadora, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(txtDDD, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jLabel6)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(txtLinhaExterna, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jLabel7)
                .addContainerGap(100, Short.MAX_VALUE))
        );

        // Tabs are added in this order: 0 Linha, 1 Gravação, 2 Captura, 3 internal settings, 4
        // event pop-up, 5 Web. alteraEnabledGravacao relies on the recording tab being at index 1.
        tabPainel.addTab("Linha", jPanel3);

        pnlGravacao.setBorder(javax.swing.BorderFactory.createTitledBorder("Grava\u00e7\u00e3o"));

        chkHabilitaGravacao.setText("Habilitar grava\u00e7\u00e3o de liga\u00e7\u00f5es");
        // Ticking or unticking recording updates the main window's audio icon at once, before any
        // save, and then re-enables or disables the sub-controls.
        chkHabilitaGravacao.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                chkHabilitaGravacaoActionPerformed(evt);
            }
        });

        chkGravaEntrante.setText("Gravar automaticamente liga\u00e7\u00f5es de entrada");
        chkGravaEntrante.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                chkGravaEntranteActionPerformed(evt);
            }
        });

        chkGravaSainte.setText("Gravar automaticamente liga\u00e7\u00f5es de sa\u00edda");

        jLabel12.setText("Diret\u00f3rio de destino dos arquivos:");

        btEscolherDestino.setText("...");
        btEscolherDestino.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btEscolherDestinoActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout pnlGravacaoLayout = new javax.swing.GroupLayout(pnlGravacao);
        pnlGravacao.setLayout(pnlGravacaoLayout);
        pnlGravacaoLayout.setHorizontalGroup(
            pnlGravacaoLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, pnlGravacaoLayout.createSequentialGroup()
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGroup(pnlGravacaoLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jLabel12)
                    .addGroup(pnlGravacaoLayout.createSequentialGroup()
                        .addComponent(editDestino, javax.swing.GroupLayout.PREFERRED_SIZE, 375, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(btEscolherDestino, javax.swing.GroupLayout.PREFERRED_SIZE, 21, javax.swing.GroupLayout.PREFERRED_SIZE)))
                .addGap(89, 89, 89))
            .addGroup(pnlGravacaoLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(pnlGravacaoLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(chkHabilitaGravacao)
                    .addGroup(pnlGravacaoLayout.createSequentialGroup()
                        .addGap(21, 21, 21)
                        .addGroup(pnlGravacaoLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(chkGravaSainte)
                            .addComponent(chkGravaEntrante))))
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        pnlGravacaoLayout.setVerticalGroup(
            pnlGravacaoLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(pnlGravacaoLayout.createSequentialGroup()
                .addComponent(chkHabilitaGravacao)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(chkGravaEntrante)
                .addGap(6, 6, 6)
                .addComponent(chkGravaSainte)
                .addGap(18, 18, 18)
                .addComponent(jLabel12)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(pnlGravacaoLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(editDestino, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(btEscolherDestino))
                .addContainerGap(37, Short.MAX_VALUE))
        );

        tabPainel.addTab("Grava\u00e7\u00e3o", pnlGravacao);

        pnlCaptura.setBorder(javax.swing.BorderFactory.createBevelBorder(0));

        // The designer defaults for capture enabled, minimum "4" and maximum "20" are overwritten
        // by the constructor with stored values or the 6 and 12 fallbacks.
        chkCaptura.setSelected(true);
        chkCaptura.setText("Habilitar captura de n\u00fameros na \u00e1rea de transfer\u00eancia");
        chkCaptura.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                chkCapturaActionPerformed(evt);
            }
        });

        jLabel1.setText("Discar se detectar entre ");

        editMinimo.setText("4");

        jLabel9.setText("e");

        edtMaxDigitos.setText("20");

        jLabel13.setText("d\u00edgitos");

        // Copying the identified number controls whether the DDD option below is enabled; see
        // chkCopiaIdentificadoActionPerformed.
        chkCopiaIdentificado.setText("Copiar o n\u00famero identificado para a \u00e1ra de transfer\u00eancia");
        chkCopiaIdentificado.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                chkCopiaIdentificadoActionPerformed(evt);
            }
        });

        chkCopiarDDD.setText("Adicionar DDD se existir");

        javax.swing.GroupLayout pnlCapturaLayout = new javax.swing.GroupLayout(pnlCaptura);
        pnlCaptura.setLayout(pnlCapturaLayout);
        pnlCapturaLayout.setHorizontalGroup(
            pnlCapturaLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(pnlCapturaLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(pnlCapturaLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(chkCopiaIdentificado)
                    .addGroup(pnlCapturaLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING, false)
                        .addComponent(chkCaptura, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addGroup(javax.swing.GroupLayout.Alignment.LEADING, pnlCapturaLayout.createSequentialGroup()
                            .addGap(225, 225, 225)
                            .addComponent(jLabel2)))
                    .addGroup(pnlCapturaLayout.createSequentialGroup()
                        .addGap(21, 21, 21)
                        .addGroup(pnlCapturaLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(chkCopiarDDD)
                            .addGroup(pnlCapturaLayout.createSequentialGroup()
                                .addComponent(jLabel1)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(editMinimo, javax.swing.GroupLayout.PREFERRED_SIZE, 26, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jLabel9, javax.swing.GroupLayout.PREFERRED_SIZE, 12, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(edtMaxDigitos, javax.swing.GroupLayout.PREFERRED_SIZE, 29, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jLabel13)))))
                .addContainerGap(196, Short.MAX_VALUE))
        );
        pnlCapturaLayout.setVerticalGroup(
            pnlCapturaLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(pnlCapturaLayout.createSequentialGroup()
                .addComponent(chkCaptura)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jLabel2)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(pnlCapturaLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel1)
                    .addComponent(editMinimo, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel9)
                    .addComponent(edtMaxDigitos, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel13))
                .addGap(18, 18, 18)
                .addComponent(chkCopiaIdentificado)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(chkCopiarDDD)
                .addContainerGap(73, Short.MAX_VALUE))
        );

        tabPainel.addTab("Captura de n\u00fameros", pnlCaptura);

        jPanel2.setBorder(javax.swing.BorderFactory.createBevelBorder(0));
        jPanel2.setToolTipText("Texto1");
        jPanel2.setPreferredSize(new java.awt.Dimension(200, 113));

        jPanel5.setBorder(javax.swing.BorderFactory.createTitledBorder("Sinaliza\u00e7\u00e3o"));

        // Mode changes reach the device from the mouse-release handlers. By the time the button is
        // released the group has already moved the selection, so isSelected reports the new
        // choice.
        buttonGroup1.add(radioAuto);
        radioAuto.setText("Autom\u00e1tico ");
        radioAuto.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseReleased(java.awt.event.MouseEvent evt) {
                radioAutoMouseReleased(evt);
            }
        });

        buttonGroup1.add(radioDTMF);
        radioDTMF.setText("DTMF");
        radioDTMF.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseReleased(java.awt.event.MouseEvent evt) {
                radioDTMFMouseReleased(evt);
            }
        });
        radioDTMF.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                radioDTMFActionPerformed(evt);
            }
        });

        buttonGroup1.add(radioFSK);
        radioFSK.setText("FSK");
        radioFSK.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseReleased(java.awt.event.MouseEvent evt) {
                radioFSKMouseReleased(evt);
            }
        });

        javax.swing.GroupLayout jPanel5Layout = new javax.swing.GroupLayout(jPanel5);
        jPanel5.setLayout(jPanel5Layout);
        jPanel5Layout.setHorizontalGroup(
            jPanel5Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel5Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel5Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(radioAuto)
                    .addComponent(radioFSK)
                    .addComponent(radioDTMF))
                .addContainerGap(20, Short.MAX_VALUE))
        );
        jPanel5Layout.setVerticalGroup(
            jPanel5Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel5Layout.createSequentialGroup()
                .addComponent(radioAuto)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(radioDTMF, javax.swing.GroupLayout.PREFERRED_SIZE, 23, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(radioFSK)
                .addGap(22, 22, 22))
        );

        jPanel9.setBorder(javax.swing.BorderFactory.createTitledBorder("Id"));

        jLabel8.setText("C\u00f3digo:");

        // A three-digit mask on the device identifier. ValidaAtualizar accepts 1 to 999 and treats
        // an empty field as 1.
        txtIdentificador.setFormatterFactory(clsMascara.criaMascara("###"));
        txtIdentificador.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                txtIdentificadorActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout jPanel9Layout = new javax.swing.GroupLayout(jPanel9);
        jPanel9.setLayout(jPanel9Layout);
        jPanel9Layout.setHorizontalGroup(
            jPanel9Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel9Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabel8)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(txtIdentificador, javax.swing.GroupLayout.PREFERRED_SIZE, 46, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        jPanel9Layout.setVerticalGroup(
            jPanel9Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel9Layout.createSequentialGroup()
                .addGroup(jPanel9Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel8)
                    .addComponent(txtIdentificador, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        jPanel4.setBorder(javax.swing.BorderFactory.createTitledBorder("Sensibilidade de Recep\u00e7\u00e3o"));

        valorRxLabel.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        valorRxLabel.setText("4");

        // The range of 1 to 8 matches the guard in sliderRXMouseReleased, which only sends values
        // from 1 to 8.
        sliderRX.setMaximum(8);
        sliderRX.setMinimum(1);
        sliderRX.setMinorTickSpacing(1);
        sliderRX.setPaintLabels(true);
        sliderRX.setSnapToTicks(true);
        sliderRX.setToolTipText("Nivel RX");
        sliderRX.setValue(4);
        // The level is sent only when the mouse is released, while the change listener only
        // refreshes the number label. Dragging across several ticks therefore sends just the final
        // value.
        sliderRX.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseReleased(java.awt.event.MouseEvent evt) {
                sliderRXMouseReleased(evt);
            }
        });
        sliderRX.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                sliderRXStateChanged(evt);
            }
        });

        jLabel10.setText("Baixo");

        jLabel11.setText("Alto");

        javax.swing.GroupLayout jPanel4Layout = new javax.swing.GroupLayout(jPanel4);
        jPanel4.setLayout(jPanel4Layout);
        jPanel4Layout.setHorizontalGroup(
            jPanel4Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(sliderRX, javax.swing.GroupLayout.PREFERRED_SIZE, 177, javax.swing.GroupLayout.PREFERRED_SIZE)
            .addGroup(jPanel4Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabel10)
                .addGap(37, 37, 37)
                .addComponent(valorRxLabel, javax.swing.GroupLayout.PREFERRED_SIZE, 15, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(jLabel11)
                .addContainerGap())
        );
        jPanel4Layout.setVerticalGroup(
            jPanel4Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel4Layout.createSequentialGroup()
                .addGroup(jPanel4Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel4Layout.createSequentialGroup()
                        .addComponent(sliderRX, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(jLabel11))
                    .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, jPanel4Layout.createSequentialGroup()
                        .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addGroup(jPanel4Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(jLabel10, javax.swing.GroupLayout.Alignment.TRAILING)
                            .addComponent(valorRxLabel, javax.swing.GroupLayout.Alignment.TRAILING))))
                .addContainerGap())
        );

        javax.swing.GroupLayout jPanel2Layout = new javax.swing.GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(
            jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel2Layout.createSequentialGroup()
                .addGroup(jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                    .addGroup(jPanel2Layout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(jPanel4, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE))
                    .addGroup(jPanel2Layout.createSequentialGroup()
                        .addGap(12, 12, 12)
                        .addComponent(jPanel9, javax.swing.GroupLayout.DEFAULT_SIZE, -1, Short.MAX_VALUE)))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jPanel5, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(29, 29, 29))
        );
        jPanel2Layout.setVerticalGroup(
            jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel2Layout.createSequentialGroup()
                .addGroup(jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING, false)
                    .addComponent(jPanel5, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(javax.swing.GroupLayout.Alignment.LEADING, jPanel2Layout.createSequentialGroup()
                        .addComponent(jPanel9, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jPanel4, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)))
                .addContainerGap(55, Short.MAX_VALUE))
        );

        tabPainel.addTab("Configura\u00e7\u00f5es internas", jPanel2);

        jPanel1.setBorder(javax.swing.BorderFactory.createBevelBorder(0));
        jPanel1.setToolTipText("Configura eventos");

        jLabel15.setText("Grande");

        jLabel14.setText("Pequeno (padr\u00e3o)");

        // The event window size runs from 1 to 7. The value is stored as a string by Save and
        // parsed back in the constructor.
        sliderTamanho.setMajorTickSpacing(1);
        sliderTamanho.setMaximum(7);
        sliderTamanho.setMinimum(1);
        sliderTamanho.setMinorTickSpacing(1);
        sliderTamanho.setValue(1);
        sliderTamanho.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                sliderTamanhoStateChanged(evt);
            }
        });

        chkAlwaysOnTop.setText("Sempre em primeiro plano");

        // The designer leaves all three event-type boxes ticked. The constructor replaces these
        // with the stored flags.
        chkIdentificada.setSelected(true);
        chkIdentificada.setText("Identificada");
        chkIdentificada.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                chkIdentificadaActionPerformed(evt);
            }
        });

        chkAtendida.setSelected(true);
        chkAtendida.setText("Atendida");

        chkEncerrada.setSelected(true);
        chkEncerrada.setText("Encerrada");

        jLabel16.setText("Mostrar eventos de liga\u00e7\u00f5es do tipo:");

        jLabel17.setText("Tamanho da Janela de Evento:");

        valorTamanho.setText("0");

        javax.swing.GroupLayout jPanel1Layout = new javax.swing.GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(jLabel16))
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addGap(33, 33, 33)
                        .addComponent(chkIdentificada)
                        .addGap(36, 36, 36)
                        .addComponent(chkAtendida)
                        .addGap(43, 43, 43)
                        .addComponent(chkEncerrada))
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addGap(30, 30, 30)
                        .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addGroup(jPanel1Layout.createSequentialGroup()
                                .addGap(10, 10, 10)
                                .addComponent(jLabel14)
                                .addGap(73, 73, 73)
                                .addComponent(valorTamanho, javax.swing.GroupLayout.PREFERRED_SIZE, 22, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addGap(110, 110, 110)
                                .addComponent(jLabel15))
                            .addComponent(sliderTamanho, javax.swing.GroupLayout.PREFERRED_SIZE, 351, javax.swing.GroupLayout.PREFERRED_SIZE)))
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(chkAlwaysOnTop)
                            .addComponent(jLabel17))))
                .addContainerGap(118, Short.MAX_VALUE))
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabel16)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(chkIdentificada)
                    .addComponent(chkAtendida)
                    .addComponent(chkEncerrada))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 11, Short.MAX_VALUE)
                .addComponent(jLabel17)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(sliderTamanho, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(2, 2, 2)
                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel14)
                    .addComponent(jLabel15)
                    .addComponent(valorTamanho))
                .addGap(18, 18, 18)
                .addComponent(chkAlwaysOnTop)
                .addGap(0, 19, Short.MAX_VALUE))
        );

        tabPainel.addTab("Pop-up de Eventos", jPanel1);

        // The designer default is replaced by the stored web flag in the constructor. The URL and
        // browser path are saved as typed, whatever this box holds.
        chkHabilitaWeb.setSelected(true);
        chkHabilitaWeb.setText("Habilita envio de identifica\u00e7\u00e3o para Web");
        chkHabilitaWeb.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                chkHabilitaWebActionPerformed(evt);
            }
        });

        jLabel18.setText("URL:");

        jLabel19.setText("Caminho navegador:");

        // Read-only, so the browser path can only be set through the Pesquisar file chooser.
        jtfNavegador.setEditable(false);

        jbtPesquisar.setText("Pesquisar");
        jbtPesquisar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jbtPesquisarActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout jPanel6Layout = new javax.swing.GroupLayout(jPanel6);
        jPanel6.setLayout(jPanel6Layout);
        jPanel6Layout.setHorizontalGroup(
            jPanel6Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel6Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel6Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jtfSite)
                    .addGroup(jPanel6Layout.createSequentialGroup()
                        .addGroup(jPanel6Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(chkHabilitaWeb)
                            .addComponent(jLabel18)
                            .addComponent(jLabel19))
                        .addGap(0, 266, Short.MAX_VALUE))
                    .addGroup(jPanel6Layout.createSequentialGroup()
                        .addComponent(jtfNavegador)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jbtPesquisar)))
                .addContainerGap())
        );
        jPanel6Layout.setVerticalGroup(
            jPanel6Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel6Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(chkHabilitaWeb)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jLabel18)
                .addGap(4, 4, 4)
                .addComponent(jtfSite, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jLabel19)
                .addGap(4, 4, 4)
                .addGroup(jPanel6Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jtfNavegador, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jbtPesquisar))
                .addContainerGap(78, Short.MAX_VALUE))
        );

        tabPainel.addTab("Web", jPanel6);

        // Communication panel on top, the tab pane at a fixed height of 220 below it, and Save and
        // Close side by side at the bottom.
        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jPanel7, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(jbtAtualiza)
                        .addGap(99, 99, 99)
                        .addComponent(jButton1)
                        .addGap(119, 119, 119))
                    .addGroup(layout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(tabPainel, javax.swing.GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE)))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jPanel7, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(tabPainel, javax.swing.GroupLayout.PREFERRED_SIZE, 220, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jButton1)
                    .addComponent(jbtAtualiza))
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Validation has to pass before anything is written. Every field is then copied into the
     * configuration and the ID is sent to the device. If Salvar returns false, no message is shown
     * here and the dialog stays open. RX level and mode are not copied, because their handlers
     * already sent them to the device.
     */
    private void jbtAtualizaActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jbtAtualizaActionPerformed
        if(!ValidaAtualizar()) return;
        config.setstrDDD(txtDDD.getText());
        config.setStrLinhaExterna(txtLinhaExterna.getText());
        config.setStrOperadora(txtOperadora.getText());
        config.setEventoIdentificado(chkIdentificada.isSelected());
        config.setEventoAtendido(chkAtendida.isSelected());
        config.setEventoEncerrado(chkEncerrada.isSelected());
        config.setCapturaClipboard(chkCaptura.isSelected());
        config.setMinDigitosCaptura(editMinimo.getText());
        config.setMaxDigitosCaptura(edtMaxDigitos.getText());
        config.setHabilitaGravacao(chkHabilitaGravacao.isSelected());
        config.setGravaEntranteAuto(chkGravaEntrante.isSelected());
        config.setGravaSainteAuto(chkGravaSainte.isSelected());
        config.setCaminhoGravacao(editDestino.getText());
        config.setHabilitaCopiaNroIdentificado(chkCopiaIdentificado.isSelected());
        config.setHabilitaCopiaDDDIdentificado(chkCopiarDDD.isSelected());
        config.setTamanhoEvento(sliderTamanho.getValue()+"");
        config.setModalEvento(chkAlwaysOnTop.isSelected());
        config.setHabilitaWeb(chkHabilitaWeb.isSelected());
        config.setUrlGET(jtfSite.getText());
        config.setPathNavegador(jtfNavegador.getText());
        // The ID goes to the device before the configuration is persisted, so it is already
        // applied even when Salvar then fails.
        this.ID_NUMBER = this.txtIdentificador.getText();
        this.icBoxSerial.setIdNumber(ID_NUMBER);
        if(config.Salvar()){
            JOptionPane.showMessageDialog(null, "Configurações salvas com sucesso.",this.getTitle(), JOptionPane.INFORMATION_MESSAGE, null);
            this.dispose();
        }
    }//GEN-LAST:event_jbtAtualizaActionPerformed

    /**
     * Closes without copying fields into the configuration. RX changes already sent to the device
     * stay in effect, and any port, DDD, operator or external line that conectarAction wrote into
     * the configuration object stays there too.
     */
    private void jButton1ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButton1ActionPerformed
        this.dispose();
    }//GEN-LAST:event_jButton1ActionPerformed

    private void chkIdentificadaActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_chkIdentificadaActionPerformed
        
    }//GEN-LAST:event_chkIdentificadaActionPerformed

    /**
     * Sends the level only when it differs from the cached one. For example, with RX_LEVEL 4,
     * releasing at 6 calls setRXLevel(6) and caches 6, and a second release at 6 sends nothing.
     */
    private void sliderRXMouseReleased(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_sliderRXMouseReleased
       int valor = 0;
       valor = this.sliderRX.getValue();
       if(valor != RX_LEVEL){
            if((valor < 9) && (valor > 0)){
                this.icBoxSerial.setRXLevel(valor);
            }
            RX_LEVEL = valor;
       }
    }//GEN-LAST:event_sliderRXMouseReleased

    /**
     * Also runs on programmatic setValue calls from the constructor and conectarAction, so the
     * label always matches the slider.
     */
    private void sliderRXStateChanged(javax.swing.event.ChangeEvent evt) {//GEN-FIRST:event_sliderRXStateChanged
        this.valorRxLabel.setText(Integer.toString(this.sliderRX.getValue()));
    }//GEN-LAST:event_sliderRXStateChanged

    /**
     * Sends DTMF only if that radio ended up selected and differs from the cached mode. For
     * example, with RX_MODE 1, releasing on DTMF sends 2 and caches it.
     */
    private void radioDTMFMouseReleased(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_radioDTMFMouseReleased
    if(this.radioDTMF.isSelected()){
            if(RX_MODE_DTMF!=this.RX_MODE){
                RX_MODE = RX_MODE_DTMF;
                this.icBoxSerial.setRXMode(RX_MODE);
            }
        }        
    }//GEN-LAST:event_radioDTMFMouseReleased

    private void radioDTMFActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_radioDTMFActionPerformed

    }//GEN-LAST:event_radioDTMFActionPerformed

    /**
     * Same pattern as the DTMF handler, with code 3.
     */
    private void radioFSKMouseReleased(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_radioFSKMouseReleased
        if(this.radioFSK.isSelected()){
            if(RX_MODE_FSK!=this.RX_MODE){
                RX_MODE = RX_MODE_FSK;
                this.icBoxSerial.setRXMode(RX_MODE);
            }
        }        
    }//GEN-LAST:event_radioFSKMouseReleased

    /**
     * Same pattern as the DTMF handler, with code 1.
     */
    private void radioAutoMouseReleased(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_radioAutoMouseReleased
        if(this.radioAuto.isSelected()){
            if(RX_MODE_AUTO!=this.RX_MODE){
                RX_MODE = RX_MODE_AUTO;
                this.icBoxSerial.setRXMode(RX_MODE);
            }
        }         
    }//GEN-LAST:event_radioAutoMouseReleased

    /**
     * Pressing Enter in the identifier field only echoes its text to standard output. It changes
     * nothing on the device.
     */
    private void txtIdentificadorActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_txtIdentificadorActionPerformed
        System.out.println(txtIdentificador.getText());
    }//GEN-LAST:event_txtIdentificadorActionPerformed

    /**
     * Re-reads the device's port list. The first port added becomes selected, which can differ
     * from the saved port.
     */
    private void btAtualizarPortasActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btAtualizarPortasActionPerformed
        atualizaListaPorta();
    }//GEN-LAST:event_btAtualizarPortasActionPerformed

    /**
     * Chooses the action from the device's actual connection state, so the button label cannot
     * drive it into the wrong branch.
     */
    private void btConectarActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btConectarActionPerformed
        if(icBoxSerial.getIsConnected()){
            desconectarAction();
        }else{
            conectarAction();
        }
    }//GEN-LAST:event_btConectarActionPerformed
    
    /**
     * Closes the port, reports the disconnected state and unlocks the port controls.
     */
    private void desconectarAction(){
        icBoxSerial.closeCOMPort();
        this.icConcept.fPrincipal.setIcone("Desconectado");
        setEnableConexaoButton(true);
        btConectar.setText("Conectar");
    }
    
    /**
     * Opens the selected port only when ports were found; otherwise the attempt fails straight
     * away. DDD, operator and external line are copied into the configuration on every attempt,
     * but Salvar is called only after a successful open, which persists them with the chosen port.
     * On success the device's level, mode, ID and version are loaded into the dialog.
     */
    private void conectarAction(){
        boolean retorno = false;
        if(bSerialEncontrada){
            // The configuration holds the selected port before opening, and openCOMPort is given
            // the value read back from the configuration.
            config.setstrPortaSerial((String) cboPorta.getSelectedItem());
            // Any port already open is closed first, so switching ports never leaves the old one
            // held.
            icBoxSerial.closeCOMPort();
            retorno = icBoxSerial.openCOMPort(config.getstrPortaSerial());
        }
        config.setstrDDD(txtDDD.getText());
        config.setStrOperadora(txtOperadora.getText());
        config.setStrLinhaExterna(txtLinhaExterna.getText());
        if(retorno){
            config.Salvar();
            this.RX_LEVEL = icBoxSerial.getRXLevel();
            this.sliderRX.setValue(RX_LEVEL);
            this.RX_MODE = icBoxSerial.getRXMode();
            setRX_MODE_RadioGroup(RX_MODE);
            this.icConcept.fPrincipal.setIcone("Online");
            this.btConectar.setText("Desconectar");
            this.ID_NUMBER=icBoxSerial.getIdNumber();
            this.txtIdentificador.setText(ID_NUMBER);
            String versao = icBoxSerial.getVersionInfo();
            lbVersao.setText(versao);
            setEnableConexaoButton(false);
            // The version check that can reveal the recording panel runs only when the
            // configuration allows that panel.
            if(this.config.isHabilitaPainelGravacao()){
                verificaVersao(versao);
            }
            // Stores the version on the main frame, where the constructor of a later dialog
            // instance reads it for the version label.
            this.icConcept.fPrincipal.setVersaoIcbox(versao);
            tabPainel.setEnabled(true);
            jPanel3.setEnabled(true);
        }else{
            this.icConcept.fPrincipal.setIcone("Desconectado");
            tabPainel.setEnabled(false);    
            jPanel3.setEnabled(false);    
            setEnableConexaoButton(true);
        }
        // The message depends on the result. A failed open shows an error and disables the RX
        // controls. An open port with the handset reported off-hook still counts as configured but
        // warns the user. Otherwise plain success is reported.
        if(!retorno){
            JOptionPane.showMessageDialog(null, "Não foi possível estabelecer a comunicação.\n Verifique se a porta selecionada corresponde ao dispositivo.",this.getTitle(), JOptionPane.INFORMATION_MESSAGE, null);
            setPainelConfiguracaoRX(false);
        }else if(!icBoxSerial.getOnHook()){
             JOptionPane.showMessageDialog(null, "A Porta foi configurada com sucessso. \n Porém o IcBox indica que o telefone está fora do gancho \nou desconectado da linha telefônica. \nPor favor, verifique.",this.getTitle(), JOptionPane.INFORMATION_MESSAGE, null);
            setPainelConfiguracaoRX(true);
        }else{
            JOptionPane.showMessageDialog(null, "Porta configurada com sucesso. ",this.getTitle(), JOptionPane.INFORMATION_MESSAGE, null);
            setPainelConfiguracaoRX(true);
        }
        // Auto-detect disables the button; it is enabled again whatever the outcome.
        btConectar.setEnabled(true);  
    }

    /**
     * The refresh button, port combo and auto-detect button are switched together. btConectar is
     * handled separately by its callers, because it has to stay usable for disconnecting while the
     * others are locked.
     */
    private void setEnableConexaoButton(boolean enabled){
        btAtualizarPortas.setEnabled(enabled);
        cboPorta.setEnabled(enabled);
        btAutoDetectar.setEnabled(enabled);
    }
    
    /**
     * The limit fields follow the checkbox only when the user clicks it. The enabled state set at
     * load time is not changed by the constructor.
     */
    private void chkCapturaActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_chkCapturaActionPerformed
        editMinimo.setEnabled(chkCaptura.isSelected());
        edtMaxDigitos.setEnabled(chkCaptura.isSelected());
    }//GEN-LAST:event_chkCapturaActionPerformed

    private void chkGravaEntranteActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_chkGravaEntranteActionPerformed
        
    }//GEN-LAST:event_chkGravaEntranteActionPerformed

    /**
     * Only existing directories are accepted. Cancelling the chooser shows the same error message
     * as choosing a path that does not exist, and in both cases the field keeps its old value. Any
     * exception is printed rather than shown.
     */
    private void btEscolherDestinoActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btEscolherDestinoActionPerformed
       try{
           fc = new JFileChooser();
           fc.setDialogType(JFileChooser.OPEN_DIALOG);
           fc.setDialogTitle("Selecione um diretório para arquivos de audio");
           fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
           // The chooser is passed as its own parent component, so the dialog is not positioned
           // relative to this window.
           if (fc.showOpenDialog(fc) != JFileChooser.APPROVE_OPTION) {
                JOptionPane.showMessageDialog(null, "Erro ao selecionar diretório.",this.getTitle(), JOptionPane.INFORMATION_MESSAGE, null);
                return;
           }
           String dirName = fc.getSelectedFile().getAbsolutePath();
           if (!fc.getSelectedFile().exists()) {
               JOptionPane.showMessageDialog(null, "Erro ao selecionar diretório.",this.getTitle(), JOptionPane.INFORMATION_MESSAGE, null);
               return;
           }
           editDestino.setText(dirName);
         } catch (Exception e) {
               e.printStackTrace();
         }        
    }//GEN-LAST:event_btEscolherDestinoActionPerformed

    /**
     * The audio icon changes immediately, but the recording flag reaches the configuration only
     * when Save succeeds.
     */
    private void chkHabilitaGravacaoActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_chkHabilitaGravacaoActionPerformed
        if (chkHabilitaGravacao.isSelected()) {
            this.icConcept.fPrincipal.getAudioIcon().setIcon(AudioIcon.HABILITADO);
        } else {
            this.icConcept.fPrincipal.getAudioIcon().setIcon(AudioIcon.DESABILITADO);
        }
        alteraEnabledGravacao();
    }//GEN-LAST:event_chkHabilitaGravacaoActionPerformed

    private void checkCaptureEvent(java.awt.event.WindowEvent evt) {//GEN-FIRST:event_checkCaptureEvent

    }//GEN-LAST:event_checkCaptureEvent

    /**
     * Scanning runs only after the user answers YES, and on a separate thread, so a slow port
     * cannot freeze the dialog's event handling. While the scan runs, AutoDetectarPorta disables
     * the auto-detect button, which prevents a second run from this button.
     */
    private void btAutoDetectarActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btAutoDetectarActionPerformed
        int retorno = this.util.getRetornoConfirmacao(this, "Esta operação pode demorar caso existam portar seriais bluetooth.\r\n Caso o programa pare de responder, reinicie a  \r\n aplicação e selecione a porta COM da lista. ", "Auto detectar porta");
        if (retorno == JOptionPane.YES_OPTION) {
            threadConexao = new Thread() {
                @Override
                public void run() {
                    AutoDetectarPorta();
                }
            };
            threadConexao.start();
        }
    }//GEN-LAST:event_btAutoDetectarActionPerformed

    /**
     * Keeps the add-DDD option usable only while the identified number is being copied.
     */
    private void chkCopiaIdentificadoActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_chkCopiaIdentificadoActionPerformed
        this.chkCopiarDDD.setEnabled(this.chkCopiaIdentificado.isSelected());
    }//GEN-LAST:event_chkCopiaIdentificadoActionPerformed

    /**
     * Fires for every value the slider passes through, so the number label tracks it while
     * dragging.
     */
    private void sliderTamanhoStateChanged(javax.swing.event.ChangeEvent evt) {//GEN-FIRST:event_sliderTamanhoStateChanged
        valorTamanho.setText(sliderTamanho.getValue()+"");
    }//GEN-LAST:event_sliderTamanhoStateChanged

    private void chkHabilitaWebActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_chkHabilitaWebActionPerformed

    }//GEN-LAST:event_chkHabilitaWebActionPerformed

    /**
     * Starts the clock loop. The thread was built in the constructor, and windowOpened fires once
     * per window.
     */
    private void formWindowOpened(java.awt.event.WindowEvent evt) {//GEN-FIRST:event_formWindowOpened
        threadAtualizaDtHora.start();
    }//GEN-LAST:event_formWindowOpened

    /**
     * Lists only files ending in exe or EXE. Cancelling leaves the current browser path unchanged.
     */
    private void jbtPesquisarActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jbtPesquisarActionPerformed
        String[] arrStrExt = {"exe", "EXE"};
        String strExt = "Aplicativo";
        JFileChooser fc = new JFileChooser();
        fc.setDialogType(JFileChooser.OPEN_DIALOG);
        fc.setDialogTitle("Selecionar navegador...");
        FileFilter filter = new ExtensionFileFilter(strExt, arrStrExt);
        fc.setFileFilter(filter);            
        if (fc.showOpenDialog(fc) == JFileChooser.APPROVE_OPTION) {
           jtfNavegador.setText(fc.getSelectedFile().getAbsolutePath());
        }       
    }//GEN-LAST:event_jbtPesquisarActionPerformed

    /**
     * Tries each listed port in turn: the port is stored in the configuration, any open port is
     * closed, and the new one is opened. The first port that opens and passes the status check
     * wins. For example, with [COM1, COM3], where COM1 opens but fails the check, COM3 is selected
     * and conectarAction then connects to it. If no port passes, the configuration keeps the last
     * port tried, without saving.
     */
    public void AutoDetectarPorta(){
        int f;
        int size;
        boolean retorno;
        // "Aguarde..." shows in the version label during the scan. It is cleared afterwards, and
        // on success conectarAction replaces it with the device version.
        lbVersao.setText("Aguarde...");
        setEnableConexaoButton(false);
        btConectar.setEnabled(false);  
        atualizaListaPorta();
        size  = cboPorta.getItemCount();
        boolean achouPorta = false;
        if(size != 0){
            for(f=0; f<size;f++){
               cboPorta.setSelectedIndex(f);
               // The configuration is set before opening because the open call reads the port name
               // back from the configuration.
               config.setstrPortaSerial((String) cboPorta.getItemAt(f));
               icBoxSerial.closeCOMPort();
               retorno = icBoxSerial.openCOMPort(config.getstrPortaSerial());
               if(retorno){
                   if(icBoxSerial.checkConnectionStatus()){
                       cboPorta.setSelectedIndex(f);
                       // The winning port is closed here and reopened by conectarAction. That path
                       // also loads RX values, locks the controls and saves the configuration.
                       icBoxSerial.closeCOMPort();
                       achouPorta = true;
                       break;
                   }else{
                       // Log entries number ports from 1, so the first port tried is logged as 1.
                       logger.info((f+1)+"não tem icbox");
                   }
               }else{
                   logger.info((f+1)+"não COM mas não tem icbox");
               }
            }
        }
        lbVersao.setText("");
        if(achouPorta){
            // The controls locked at the start are handled by conectarAction: the port controls
            // stay locked on success or unlock on failure, and it re-enables btConectar in both
            // cases.
            conectarAction();
        }else{
            // The last port tried may have opened without the device answering the status check.
            icBoxSerial.closeCOMPort();
            this.icConcept.fPrincipal.setIcone("Desconectado");
            // Unlocks everything locked at the start of the scan so the user can pick a port by
            // hand.
            setEnableConexaoButton(true);
            btConectar.setEnabled(true);
            JOptionPane.showMessageDialog(null, "O IcBox não foi detectado!\r\n Verifique se o IcBox está corretamente conectado, \r\n e os drivers instalados.",this.getTitle(), JOptionPane.WARNING_MESSAGE, null);
        }
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton btAtualizarPortas;
    private javax.swing.JButton btAutoDetectar;
    private javax.swing.JButton btConectar;
    private javax.swing.JButton btEscolherDestino;
    /**
     * Groups the automatic, DTMF and FSK radios, which are the only buttons added to any group in
     * this class.
     */
    private javax.swing.ButtonGroup buttonGroup1;
    private javax.swing.ButtonGroup buttonGroup2;
    /**
     * Holds either real port names from the device or, when none exist, three help lines that
     * conectarAction never opens because bSerialEncontrada is false.
     */
    private javax.swing.JComboBox cboPorta;
    private javax.swing.JCheckBox chkAlwaysOnTop;
    private javax.swing.JCheckBox chkAtendida;
    private javax.swing.JCheckBox chkCaptura;
    private javax.swing.JCheckBox chkCopiaIdentificado;
    private javax.swing.JCheckBox chkCopiarDDD;
    private javax.swing.JCheckBox chkEncerrada;
    private javax.swing.JCheckBox chkGravaEntrante;
    private javax.swing.JCheckBox chkGravaSainte;
    private javax.swing.JCheckBox chkHabilitaGravacao;
    private javax.swing.JCheckBox chkHabilitaWeb;
    private javax.swing.JCheckBox chkIdentificada;
    /**
     * Read-only destination path for recordings, changed only by the directory chooser and
     * required by validation when recording is supported and enabled.
     */
    private javax.swing.JTextField editDestino;
    /**
     * Minimum capture digits. It is saved as typed, although validation reads only its digits.
     */
    private javax.swing.JTextField editMinimo;
    /**
     * Maximum capture digits. It is saved as typed, although validation reads only its digits.
     */
    private javax.swing.JTextField edtMaxDigitos;
    private javax.swing.ButtonGroup groupTamanhoEvento;
    private javax.swing.JButton jButton1;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel10;
    private javax.swing.JLabel jLabel11;
    private javax.swing.JLabel jLabel12;
    private javax.swing.JLabel jLabel13;
    private javax.swing.JLabel jLabel14;
    private javax.swing.JLabel jLabel15;
    private javax.swing.JLabel jLabel16;
    private javax.swing.JLabel jLabel17;
    private javax.swing.JLabel jLabel18;
    private javax.swing.JLabel jLabel19;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JLabel jLabel4;
    private javax.swing.JLabel jLabel5;
    private javax.swing.JLabel jLabel6;
    private javax.swing.JLabel jLabel7;
    private javax.swing.JLabel jLabel8;
    private javax.swing.JLabel jLabel9;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JPanel jPanel3;
    private javax.swing.JPanel jPanel4;
    private javax.swing.JPanel jPanel5;
    private javax.swing.JPanel jPanel6;
    private javax.swing.JPanel jPanel7;
    private javax.swing.JPanel jPanel9;
    private javax.swing.JButton jbtAtualiza;
    private javax.swing.JButton jbtPesquisar;
    private javax.swing.JTextField jtfNavegador;
    private javax.swing.JTextField jtfSite;
    /**
     * Clock label rewritten about once a second by the thread started on window open.
     */
    private javax.swing.JLabel lbDataHora;
    /**
     * Shows the device version, or "Aguarde..." while an auto-detect scan runs.
     */
    private javax.swing.JLabel lbVersao;
    private javax.swing.JPanel pnlCaptura;
    private javax.swing.JPanel pnlGravacao;
    private javax.swing.JRadioButton radioAuto;
    private javax.swing.JRadioButton radioDTMF;
    private javax.swing.JRadioButton radioFSK;
    /**
     * Receive-level slider from 1 to 8. Its value reaches the device on mouse release, not through
     * Save.
     */
    private javax.swing.JSlider sliderRX;
    /**
     * Event window size slider from 1 to 7. Its value is stored as a string by Save.
     */
    private javax.swing.JSlider sliderTamanho;
    /**
     * Tab pane whose second tab, index 1, is the recording tab removed when the configuration
     * disallows the recording panel.
     */
    private javax.swing.JTabbedPane tabPainel;
    private javax.swing.JFormattedTextField txtDDD;
    /**
     * Device identifier under a three-digit mask. Its text is sent to the device on Save.
     */
    private javax.swing.JFormattedTextField txtIdentificador;
    private javax.swing.JFormattedTextField txtLinhaExterna;
    private javax.swing.JFormattedTextField txtOperadora;
    /**
     * Mirrors the receive-level slider value.
     */
    private javax.swing.JLabel valorRxLabel;
    /**
     * Mirrors the window size slider. The constructor seeds it from the stored size string.
     */
    private javax.swing.JLabel valorTamanho;
    // End of variables declaration//GEN-END:variables
}
