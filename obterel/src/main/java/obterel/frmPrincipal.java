/*
 * Builds the main window of the program and drives its startup: the constructor lays out the Swing
 * controls, installs the tray icon, opens the event store, loads settings and opens the serial
 * device, then starts a background thread for online events and, if enabled, one for capture. The
 * window and the threads share state through fields: configOpen tells the online-event loop to
 * yield the port, gravacaLock holds checkGravacao while a recording runs, and onlineStatus follows
 * whatever setIcone last showed. Minimizing or closing only hides the window to the tray, and the
 * port and store are released only when the window is finally closed.
 */
package obterel;

import com.melloware.jintellitype.JIntellitype;

import icbox.IcBox;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Image;
import java.awt.SystemTray;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowStateListener;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Iterator;
import java.util.Vector;
import java.util.logging.Level;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;

import model.Persistencia;

import org.apache.log4j.Logger;

import obterel.agenda.frmAgenda;

import util.AudioIcon;
import util.EventCapture;
import util.HotKeyHandler;
import util.ManipulaArquivo;
import util.clsAvisoOnline;
import util.clsConfig;
import util.clsICConcept;
import util.clsUtil;

/**
 * Tela principal do obterel
 */
public class frmPrincipal extends javax.swing.JFrame {

    final Logger logger = Logger.getLogger(frmPrincipal.class);

    private frmConfig fConfig;

    private frmAgenda fAgenda;

    private frmLigacoes fLigacoes;

    private frmRelatorio fRelatorio;

    private frmEvento fEvento;

    private ManipulaArquivo dbArquivo;

    private clsConfig config;

    private clsICConcept icConcept;

    public clsUtil getUtil() {
        return util;
    }
    private clsUtil util;

    /**
     * Stays null when the Persistencia constructor throws at startup; getBD then returns null.
     */
    private Persistencia db = null;

    /**
     * threadEventosOnline runs icConcept.EventoAvisoOnline for the life of the window, and
     * threadSelecao runs the capture loop started by monitorCheckCaptureEvent.
     */
    private Thread threadEventosOnline, threadSelecao;

    /**
     * Assigned to this only inside CarregaTray, and only when a system tray is supported;
     * AudioIcon, EventCapture and HotKeyHandler receive it later in the constructor.
     */
    private frmPrincipal principal;

    /**
     * Written only by setIcone: true after "Online", false after "Offline" or "Desconectado".
     */
    private boolean onlineStatus = false;

    TrayIconIcbox trayIcBox = null;

    private IcBox icboxSerial = null;

    /**
     * Shared between the minimize and close handlers, so the notice shown on the first minimize is
     * skipped once a close notice has appeared.
     */
    private boolean firstTrayMessage = true;
    private int closeTrayCount = 0;
    private static final int closeTrayMaxCount = 2;

    /**
     * Set by the configuration button while its dialog is open; the online-event loop reads it
     * through getconfigOpen to know it must leave the serial port alone.
     */
    private boolean configOpen = false;

    EventCapture eventC = null;

    /**
     * While true, checkGravacao keeps its calling thread in a one-second sleep loop; it is cleared
     * through setGravacaLock.
     */
    private boolean gravacaLock = false;

    /**
     * Filled in CarregaConfig from the device once the port opens; it stays empty if the port
     * never opens.
     */
    private String versaoIcbox = "";

    private HotKeyHandler keyHandler = null;

    public ManipulaArquivo getdbArquivo() {
        return dbArquivo;
    }

    public String getVersaoIcbox() {
        return versaoIcbox;
    }

    public void setVersaoIcbox(String versaoIcbox) {
        this.versaoIcbox = versaoIcbox;
    }

    /**
     * Polled by checkGravacao to know when an automatic recording has ended.
     */
    public boolean isGravacaLock() {
        return gravacaLock;
    }
    private AudioIcon audioIcon = null;

    private JButton bTGravacao;

    private JButton jButton1;

    private JButton jButton2;

    private JLabel jLabel1;

    private JLabel jLabel2;

    private JButton jbtAgenda;

    private JButton jbtConfigurar;

    private JButton jbtLigacoes;

    private JLabel jlbEmailSuporte;

    private JLabel jlbTelSuporte;

    private JLabel jlblIconnect;

    private JPanel jpnFuncoes;

    private JLabel lbDuracaoGravacao;

    private JLabel lbTempoGravacao;

    private JLabel lblStatus;

    private JPanel pnlGravador;

    /**
     * Ajusta a interface para a versão personalizada do cliente
     */
    public void setVersaoRadioHelp() {
        // Rebranding for one deployment: changes the title, the support labels and the logo, and
        // sets nroSuporte, which is the number jlbTelSuporteMouseClicked dials; the two support
        // labels stay blank unless this is called.
        setTitle("Alertacom Alarm Send - v2.1");
        nroSuporte = "5550000000";
        jlbTelSuporte.setText("Suporte: 55  5000-0000");
        jlbTelSuporte.setVisible(true);
        jlbEmailSuporte.setText("suporte@alertacom.example");
        jlbEmailSuporte.setVisible(true);
        jlblIconnect.setIcon(new ImageIcon(getClass().getResource(
                "/img/Logo_RadioHelp.png")));
    }


    /**
     * Order matters here: initComponents must come first because setIcone and setTitle act on its
     * labels, and CarregaTray sets principal before AudioIcon, EventCapture and HotKeyHandler
     * receive it. icConcept is built before CarregaConfig because the configuration dialog needs
     * it. CarregaConfig may block for about thirty seconds while the port is retried, and it may
     * show dialogs.
     */
    public frmPrincipal() {
        logger.info("Inicio execução IcBox");
        initComponents();
        // The support labels are blanked here and are filled again only by setVersaoRadioHelp.
        this.jlbTelSuporte.setText("");
        this.jlbEmailSuporte.setText("");

        ChangeIcon();
        CarregaTray();

        try {
            logger.info("Abrindo arquivos banco de dados");
            // A failure is only logged, so startup continues without an event store and every
            // later getBD caller receives null.
            this.db = new Persistencia("Icbox_db_file");
        } catch (Exception w) {
            logger.error("Erro ao inicializar banco de dados", w);
            w.printStackTrace();
        }

        logger.info("Inicio execução ObteRel");
        this.util = new clsUtil();
        this.util.Centralizar(this);

        this.config = new clsConfig();

        this.icboxSerial = new IcBox();
        this.audioIcon = new AudioIcon(this.principal);
        if (this.config.isHabilitaGravacao()) {
            this.audioIcon.setIcon(AudioIcon.HABILITADO);
        }
        // icConcept keeps references to this window, the serial device and the settings, and the
        // online-event thread later runs through it.
        this.icConcept = new clsICConcept(this, this.icboxSerial, this.config);

        // Opens the port saved in the settings, or opens the configuration dialog when no device
        // is connected.
        CarregaConfig();
        this.dbArquivo = new ManipulaArquivo();
        if (!this.dbArquivo.checkWorkDirs(this.config)) {
            logger.error("erro ao checar diretorios de trabalho e temporario.");
        }

        logger.info("Inicio captura de teclas");
        initIntellitype();


        // The thread starts only after CarregaConfig, so the online-event loop begins with the
        // port already opened or already given up.
        this.threadEventosOnline = new Thread() {

            @Override
            public void run() {
                icConcept.EventoAvisoOnline();
            }
        };

        // Replaces the "ObteRel" title that initComponents set.
        setTitle("ObteRel 2.1");

        this.threadEventosOnline.setPriority(Thread.NORM_PRIORITY);
        this.threadEventosOnline.start();

        // The recorder panel is built in every case, and this setting only shows or hides it.
        this.pnlGravador.setVisible(this.config.isHabilitaPainelGravacao());


        // Capture starts here only when the clipboard setting is on; it can also start later,
        // after the configuration dialog closes.
        if (this.config.isCapturaClipboard()) {
            monitorCheckCaptureEvent();
        }
        logger.info("Fim Inicializacao ObteRel");
        VerificaDiretoriosBanco();
    }

    /**
     * Makes five folders relative to the working directory; mkdir creates only one level, and its
     * result is not checked, so a folder that cannot be made is passed over in silence.
     */
    public void VerificaDiretoriosBanco() {
        File dir = new File("db");
        if (!dir.exists()) {
            dir.mkdir();
        }

        dir = new File("Entrada");
        if (!dir.exists()) {
            dir.mkdir();
        }

        dir = new File("logs");
        if (!dir.exists()) {
            dir.mkdir();
        }

        dir = new File("Saida");
        if (!dir.exists()) {
            dir.mkdir();
        }

        dir = new File("temp");
        if (!dir.exists()) {
            dir.mkdir();
        }
    }

    public AudioIcon getAudioIcon() {
        return audioIcon;
    }

    public clsICConcept geticConcept() {
        return this.icConcept;
    }

    public IcBox getIcboxSerial() {
        return this.icboxSerial;
    }

    /**
     * Whoever sets this to true must set it back to false, or any thread waiting in checkGravacao
     * never returns.
     */
    public void setGravacaLock(boolean gravacaLock) {
        this.gravacaLock = gravacaLock;
    }

    private void ChangeIcon() {
        Image icon;
        // getResource returns null when the image is missing from the classpath, and ImageIcon
        // then fails, so the icon must ship in /img.
        ImageIcon img = new ImageIcon(getClass().getResource("/img/icon_216.png"));
        icon = img.getImage();
        this.setIconImage(icon);
    }

    /**
     * A null return means the store failed to open at startup, since db is assigned only once, in
     * the constructor; callers must check for null.
     */
    public Persistencia getBD() {
        if (this.db != null) {
            return this.db;
        }

        logger.info("Banco de dados inexistente, criando do zero");
        return null;
    }

    /**
     * Checa gravacao dependendo do tipo de evento
     * @param evento Aviso online do evento
     */
    public void checkGravacao(clsAvisoOnline evento) {
        // Only two event kinds qualify: Tipo "E" with TipoInformacao "A", or Tipo "S" with
        // TipoInformacao "I", and only while recording is enabled; for example Tipo "E" with
        // TipoInformacao "I" does nothing here.
        if (((evento.Tipo.equals("E") && evento.TipoInformacao.equals("A")) || (evento.Tipo.equals("S") && evento.TipoInformacao.equals("I"))) && this.config.isHabilitaGravacao()) {
            this.audioIcon.setEvento(evento);
            // Automatic recording is chosen per direction: with only outgoing auto-recording
            // enabled, an "S"/"I" event enters the wait below, while an "E"/"A" event only hands
            // the event to the icon.
            if ((this.config.isGravaSainteAuto() && evento.Tipo.equals("S")) || (this.config.isGravaEntranteAuto() && evento.Tipo.equals("E"))) {
                this.audioIcon.setIcon(AudioIcon.GRAVANDO);
                // Blocks the calling thread, checking once a second, until setGravacaLock(false)
                // is called; an interrupt is logged and the loop goes on.
                while (this.gravacaLock) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException ex) {
                        java.util.logging.Logger.getLogger(frmPrincipal.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
                // Puts the icon back to idle once the lock has been released.
                this.audioIcon.setIcon(AudioIcon.HABILITADO);
            }
        }
    }

    public void setTitulo(String arg) {
        this.setTitle(arg);
    }

    /**
     * Returns an Image, or null if the path was invalid.
     * @param path caminho da imagem
     * @param description nome ou apelido da imagem
     */
    protected Image createImage(String path, String description) {
        // getResource resolves the path against this class, so a path that starts with "/" is read
        // from the classpath root.
        URL imageURL = getClass().getResource(path);

        if (imageURL == null) {
            logger.error("Resource not found: " + path);
            return null;
        }
        return (new ImageIcon(imageURL, description)).getImage();
    }

    /**
     * Prints the class name of each thread that belongs directly to the top thread group.
     */
    private void testeThread() {
        ThreadGroup root;
        // Climbs parent links until it reaches the group that has no parent.
        for (root = Thread.currentThread().getThreadGroup().getParent(); root.getParent() != null; root = root.getParent()) {
            ;
        }
        int numThreads = root.activeCount();
        // activeCount is only an estimate, so the array is made twice as large to leave room for
        // threads started in the meantime.
        Thread[] threads = new Thread[numThreads * 2];
        // With false, enumerate lists only the threads of this group itself, not those of its
        // subgroups, and it returns how many entries it filled.
        numThreads = root.enumerate(threads, false);

        for (int i = 0; i < numThreads; i++) {
            Thread thread = threads[i];
            System.out.println(thread.getClass().getName());
        }
    }

    /**
     * Without tray support both principal and trayIcBox stay null.
     */
    private void CarregaTray() {
        if (!SystemTray.isSupported()) {
            return;
        }
        this.principal = this;
        // TrayIconIcbox receives this window so it can show the window again and display the
        // notices used by the minimize and close handlers.
        this.trayIcBox = new TrayIconIcbox(this);
    }

    public boolean getOnline() {
        return this.onlineStatus;
    }

    public void setconfigOpen(boolean arg) {
        this.configOpen = arg;
    }

    public boolean getconfigOpen() {
        return this.configOpen;
    }

    /**
     * Carrega a configuração inicial para o sistema
     * Verifica portas disponiveis em maquina e conecta
     */
    private void CarregaConfig() {

        // With no ports at all, the branch only reports the problem and the configuration dialog
        // is not opened.
        Vector portas = this.icboxSerial.getPortList();
        if (portas.size() == 0) {
            JOptionPane.showMessageDialog(null, "Não foi encontrado portas de comunicação em seu Computador.\nVerifique se o driver do IcBox foi instalado corretamente.", "ObteRel", JOptionPane.ERROR_MESSAGE);
            setIcone("Desconectado");
            logger.info("Não foi localizado portas de comunicação");
        } else {
            if (abrirPorta()) {
                // When getOnHook reports false, the user is only warned; the version is still read
                // and the status still goes to Online.
                if (!this.icboxSerial.getOnHook()) {
                    JOptionPane.showMessageDialog(null, "Por favor, confira se o telefone está fora do gancho ou se o \n ICBOX está corretamente conectado à linha telefônica.", getTitle(), JOptionPane.INFORMATION_MESSAGE, null);
                    logger.info("Mensagem de fora do gancho ou desconectado da linha telefonica");
                }
                setVersaoIcbox(this.icboxSerial.getVersionInfo());
                setIcone("Online");
            } else {
                // The saved port is cleared and saved, so the next startup does not spend another
                // thirty seconds retrying it.
                this.config.setstrPortaSerial("");
                this.config.Salvar();
                setIcone("Desconectado");
                JOptionPane.showMessageDialog(null, "Por favor, configure a porta de comunicação.", "ObteRel", JOptionPane.INFORMATION_MESSAGE);
                logger.info("Config lida não procede, solicita ao usuario a configuração");
            }

            // Runs after both outcomes above, so the configuration dialog also opens when the port
            // opened but the device does not report a connection.
            if (!this.icboxSerial.getIsConnected()) {
                this.fConfig = new frmConfig(this.fEvento, true, this.icboxSerial, this.config, this.icConcept);
                this.fConfig.setVisible(true);
            }

        }
    }

    /**
     * abre porta de comunicação do icbox
     * @return booleano
     */
    private boolean abrirPorta() {
        // An empty saved port returns false at once, with no attempt to open anything.
        if (!this.config.getstrPortaSerial().equals("")) {
            if (openCOMByConfig(this.config.getstrPortaSerial())) {
                return true;
            }
        }

        return false;
    }

    public clsConfig getConfig() {
        return this.config;
    }

    /**
     * Verifica cada porta COM lista disponivel de teste conectar
     * @return booleano
     */
    private boolean AutoDetectarPorta() {
        // Tries each listed port in turn and keeps the first one where the device answers; that
        // port is saved to the settings.
        Vector portas = this.icboxSerial.getPortList();
        boolean achouPorta = false;
        String porta;
        Iterator it = portas.iterator();
        try {
            while (it.hasNext()) {

                porta = (String) it.next();
                this.config.setstrPortaSerial(porta);
                // Closes whatever port was open before, so each test starts from a closed state.
                this.icboxSerial.closeCOMPort();
                boolean retorno = this.icboxSerial.openCOMPort(this.config.getstrPortaSerial());

                if (retorno) {
                    // Opening the port is not enough on its own; the device must also answer the
                    // status check, or the next port is tried.
                    if (this.icboxSerial.checkConnectionStatus()) {
                        this.config.Salvar();
                        achouPorta = true;
                        logger.info(" Porta detectada em " + porta);
                        return achouPorta;
                    } else {
                        logger.info(porta + " não tem icbox");
                    }
                } else {
                    logger.info(porta + " não COM mas não tem icbox");
                }
            }
        } catch (Exception e) {
            logger.error("Erro ao auto dectectar porta no start-up", e);
        }
        // False when no port answered or when an exception stopped the scan; the last port tried
        // stays in the settings in memory but is not saved.
        return achouPorta;
    }

    /**
     * Creates every control, wires each one to its handler method and arranges them with
     * GroupLayout; pack sizes the window from the layout at the end.
     */
    private void initComponents() {

        this.jButton2 = new JButton();
        this.jpnFuncoes = new JPanel();
        this.jbtConfigurar = new JButton();
        this.jbtAgenda = new JButton();
        this.jbtLigacoes = new JButton();
        this.jButton1 = new JButton();
        this.jLabel1 = new JLabel();
        this.lblStatus = new JLabel();
        this.jlblIconnect = new JLabel();
        this.pnlGravador = new JPanel();
        this.lbDuracaoGravacao = new JLabel();
        this.lbTempoGravacao = new JLabel();
        this.bTGravacao = new JButton();
        this.jLabel2 = new JLabel();
        this.jlbTelSuporte = new JLabel();
        this.jlbEmailSuporte = new JLabel();

        // Relatorio.png, like every icon below, must be on the classpath; a missing resource stops
        // the constructor.
        this.jButton2.setIcon(new ImageIcon(getClass().getResource("/img/Relatorio.png")));
        this.jButton2.setToolTipText("Relatório");
        this.jButton2.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                jButton2ActionPerformed(evt);
            }
        });

        setTitle("ObteRel");
        // Lets the platform pick where the window first appears, although the constructor later
        // centres it through clsUtil.
        setLocationByPlatform(true);
        // Closing and minimizing both lead to the tray-hiding handlers further down.
        addWindowListener(new WindowAdapter() {

            @Override
            public void windowClosed(WindowEvent evt) {
                formWindowClosed(evt);
            }

            @Override
            public void windowClosing(WindowEvent evt) {
                formWindowClosing(evt);
            }
        });
        addWindowStateListener(new WindowStateListener() {

            public void windowStateChanged(WindowEvent evt) {
                formWindowStateChanged(evt);
            }
        });

        this.jpnFuncoes.setBorder(BorderFactory.createTitledBorder("Funções:"));

        this.jbtConfigurar.setIcon(new ImageIcon(getClass().getResource(
                "/img/configuracoes.png")));
        this.jbtConfigurar.setToolTipText("Configurações");
        this.jbtConfigurar.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                jbtConfigurarActionPerformed(evt);
            }
        });

        this.jbtAgenda.setIcon(new ImageIcon(getClass().getResource(
                "/img/contatos.png")));
        this.jbtAgenda.setToolTipText("Agenda");
        this.jbtAgenda.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                jbtAgendaActionPerformed(evt);
            }
        });

        this.jbtLigacoes.setIcon(new ImageIcon(getClass().getResource(
                "/img/historico.png")));
        this.jbtLigacoes.setToolTipText("Histórico");
        this.jbtLigacoes.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                jbtLigacoesActionPerformed(evt);
            }
        });

        this.jButton1.setIcon(new ImageIcon(getClass().getResource("/img/dial48.png")));
        this.jButton1.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                jButton1ActionPerformed(evt);
            }
        });

        // Puts the five function buttons in one row with fixed widths and lets them stretch to the
        // same height.
        GroupLayout jpnFuncoesLayout = new GroupLayout(jpnFuncoes);
        jpnFuncoes.setLayout(jpnFuncoesLayout);
        jpnFuncoesLayout.setHorizontalGroup(jpnFuncoesLayout.createParallelGroup(
                GroupLayout.Alignment.LEADING).addGroup(jpnFuncoesLayout.createSequentialGroup().addGap(9, 9, 9).addComponent(jButton1, GroupLayout.PREFERRED_SIZE,
                66, GroupLayout.PREFERRED_SIZE).addPreferredGap(
                LayoutStyle.ComponentPlacement.RELATED).addComponent(jbtAgenda,
                GroupLayout.PREFERRED_SIZE, 64, GroupLayout.PREFERRED_SIZE).addPreferredGap(
                LayoutStyle.ComponentPlacement.UNRELATED).addComponent(jbtLigacoes,
                GroupLayout.PREFERRED_SIZE, 64, GroupLayout.PREFERRED_SIZE).addPreferredGap(
                LayoutStyle.ComponentPlacement.UNRELATED).addComponent(jbtConfigurar,
                GroupLayout.PREFERRED_SIZE, 65, GroupLayout.PREFERRED_SIZE).addPreferredGap(
                LayoutStyle.ComponentPlacement.UNRELATED).addComponent(jButton2,
                GroupLayout.PREFERRED_SIZE, 64, GroupLayout.PREFERRED_SIZE).addContainerGap(
                GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
        jpnFuncoesLayout.setVerticalGroup(jpnFuncoesLayout.createParallelGroup(
                GroupLayout.Alignment.LEADING).addGroup(jpnFuncoesLayout.createSequentialGroup().addGroup(
                jpnFuncoesLayout.createParallelGroup(
                GroupLayout.Alignment.TRAILING,
                false).addComponent(jbtLigacoes,
                GroupLayout.Alignment.LEADING,
                GroupLayout.DEFAULT_SIZE,
                GroupLayout.DEFAULT_SIZE,
                Short.MAX_VALUE).addComponent(
                jbtAgenda,
                GroupLayout.Alignment.LEADING,
                GroupLayout.DEFAULT_SIZE,
                GroupLayout.DEFAULT_SIZE,
                Short.MAX_VALUE).addComponent(
                jButton1,
                GroupLayout.Alignment.LEADING,
                GroupLayout.DEFAULT_SIZE,
                GroupLayout.DEFAULT_SIZE,
                Short.MAX_VALUE).addComponent(
                jbtConfigurar, GroupLayout.DEFAULT_SIZE,
                GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(
                jButton2, GroupLayout.DEFAULT_SIZE,
                GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)).addContainerGap(
                GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));

        this.jLabel1.setForeground(new Color(153, 153,
                153));
        this.jLabel1.setText("15022016");

        // The status label is the online/offline toggle: clicking it runs lblStatusMouseClicked,
        // and setIcone changes its icon and text.
        this.lblStatus.setFont(new Font("Tahoma", 0, 24));
        this.lblStatus.setIcon(new ImageIcon(getClass().getResource("/img/Circle_Grey_64.png")));
        this.lblStatus.setText("Offline");
        this.lblStatus.setToolTipText("Clique para alternar entre o modo online e offline");
        this.lblStatus.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseClicked(MouseEvent evt) {
                lblStatusMouseClicked(evt);
            }
        });

        this.jlblIconnect.setHorizontalAlignment(SwingConstants.CENTER);
        this.jlblIconnect.setIcon(new ImageIcon(getClass().getResource("/img/iconnect_160x53.png")));

        this.pnlGravador.setBorder(BorderFactory.createTitledBorder("Gravador"));

        this.lbDuracaoGravacao.setText("Duração:");

        this.lbTempoGravacao.setText("00:00");

        // The recorder button and the duration label are handed out through getbtGravacao and
        // getTimeLabel, so other code drives them.
        this.bTGravacao.setIcon(new ImageIcon(getClass().getResource("/img/micDisabled52.png")));
        this.bTGravacao.setPreferredSize(new Dimension(83, 57));

        this.jLabel2.setIcon(new ImageIcon(getClass().getResource(
                "/img/folder.png")));
        this.jLabel2.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseClicked(MouseEvent evt) {
                jLabel2MouseClicked(evt);
            }
        });

        GroupLayout pnlGravadorLayout = new GroupLayout(pnlGravador);
        pnlGravador.setLayout(pnlGravadorLayout);
        pnlGravadorLayout.setHorizontalGroup(pnlGravadorLayout.createParallelGroup(
                GroupLayout.Alignment.LEADING).addGroup(pnlGravadorLayout.createSequentialGroup().addContainerGap().addComponent(bTGravacao,
                GroupLayout.PREFERRED_SIZE, 63, GroupLayout.PREFERRED_SIZE).addPreferredGap(
                LayoutStyle.ComponentPlacement.UNRELATED).addGroup(pnlGravadorLayout.createParallelGroup(
                GroupLayout.Alignment.LEADING).addGroup(
                pnlGravadorLayout.createSequentialGroup().addGap(0, 46, Short.MAX_VALUE).addComponent(
                jLabel2)).addGroup(pnlGravadorLayout.createSequentialGroup().addComponent(lbDuracaoGravacao).addPreferredGap(
                LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(
                lbTempoGravacao))).addContainerGap()));
        pnlGravadorLayout.setVerticalGroup(pnlGravadorLayout.createParallelGroup(
                GroupLayout.Alignment.LEADING).addGroup(pnlGravadorLayout.createSequentialGroup().addGroup(
                pnlGravadorLayout.createParallelGroup(
                GroupLayout.Alignment.LEADING).addComponent(bTGravacao,
                GroupLayout.PREFERRED_SIZE,
                GroupLayout.DEFAULT_SIZE,
                GroupLayout.PREFERRED_SIZE).addGroup(GroupLayout.Alignment.TRAILING,
                pnlGravadorLayout.createSequentialGroup().addContainerGap().addGroup(
                pnlGravadorLayout.createParallelGroup(
                GroupLayout.Alignment.BASELINE).addComponent(lbTempoGravacao).addComponent(
                lbDuracaoGravacao)).addPreferredGap(
                LayoutStyle.ComponentPlacement.RELATED).addComponent(jLabel2))).addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));

        this.jlbTelSuporte.setForeground(new Color(255, 0, 0));
        this.jlbTelSuporte.setHorizontalAlignment(SwingConstants.CENTER);
        this.jlbTelSuporte.setText("Telefone");
        this.jlbTelSuporte.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseClicked(MouseEvent evt) {
                jlbTelSuporteMouseClicked(evt);
            }
        });

        this.jlbEmailSuporte.setForeground(new Color(0, 0, 255));
        this.jlbEmailSuporte.setHorizontalAlignment(SwingConstants.CENTER);
        this.jlbEmailSuporte.setText("E-mail");

        // Puts the function panel and the recorder panel side by side, the support labels and logo
        // beneath them, then the status label and the small grey label at the bottom.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addContainerGap().addComponent(lblStatus)).addComponent(jpnFuncoes,
                GroupLayout.PREFERRED_SIZE,
                GroupLayout.DEFAULT_SIZE,
                GroupLayout.PREFERRED_SIZE)).addGroup(layout.createParallelGroup(
                GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addPreferredGap(
                LayoutStyle.ComponentPlacement.UNRELATED).addComponent(pnlGravador,
                GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
                GroupLayout.PREFERRED_SIZE).addContainerGap(
                30, Short.MAX_VALUE)).addGroup(
                GroupLayout.Alignment.TRAILING,
                layout.createSequentialGroup().addPreferredGap(
                LayoutStyle.ComponentPlacement.RELATED, 53,
                Short.MAX_VALUE).addGroup(
                layout.createParallelGroup(
                GroupLayout.Alignment.TRAILING,
                false).addComponent(
                jlbTelSuporte,
                GroupLayout.Alignment.LEADING,
                GroupLayout.DEFAULT_SIZE,
                GroupLayout.DEFAULT_SIZE,
                Short.MAX_VALUE).addComponent(
                jlblIconnect,
                GroupLayout.Alignment.LEADING,
                GroupLayout.DEFAULT_SIZE,
                GroupLayout.DEFAULT_SIZE,
                Short.MAX_VALUE).addComponent(
                jlbEmailSuporte,
                GroupLayout.Alignment.LEADING,
                GroupLayout.DEFAULT_SIZE,
                GroupLayout.DEFAULT_SIZE,
                Short.MAX_VALUE)).addContainerGap()))).addGroup(layout.createSequentialGroup().addContainerGap().addComponent(jLabel1).addContainerGap(481,
                Short.MAX_VALUE)));
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addContainerGap().addGroup(layout.createParallelGroup(
                GroupLayout.Alignment.LEADING,
                false).addComponent(jpnFuncoes,
                GroupLayout.DEFAULT_SIZE,
                GroupLayout.DEFAULT_SIZE,
                Short.MAX_VALUE).addComponent(
                pnlGravador,
                GroupLayout.DEFAULT_SIZE,
                GroupLayout.DEFAULT_SIZE,
                Short.MAX_VALUE)).addGap(18, 18, 18).addComponent(
                jlbTelSuporte).addPreferredGap(
                LayoutStyle.ComponentPlacement.RELATED).addComponent(
                jlbEmailSuporte).addPreferredGap(
                LayoutStyle.ComponentPlacement.RELATED, 59,
                Short.MAX_VALUE).addGroup(layout.createParallelGroup(
                GroupLayout.Alignment.LEADING,
                false).addComponent(jlblIconnect,
                GroupLayout.DEFAULT_SIZE,
                GroupLayout.DEFAULT_SIZE,
                Short.MAX_VALUE).addComponent(lblStatus,
                GroupLayout.DEFAULT_SIZE,
                GroupLayout.DEFAULT_SIZE,
                Short.MAX_VALUE)).addPreferredGap(
                LayoutStyle.ComponentPlacement.UNRELATED).addComponent(
                jLabel1).addContainerGap()));

        // Sizes the window from the preferred sizes above, which is why no explicit size is set
        // anywhere.
        pack();
    }

    /**
     * Turns a minimize into hiding the window in the tray.
     */
    private void formWindowStateChanged(WindowEvent evt) {
        if (evt.getNewState() == Frame.ICONIFIED) {
            try {
                if (this.firstTrayMessage) {
                    // When the notice call throws, for example with no tray icon, the exception
                    // skips setVisible(false) and the window stays minimized in the taskbar.
                    this.trayIcBox.mensagemAtivo(1);
                    firstTrayMessage = false;
                }
                setVisible(false);
            } catch (Exception e) {
                logger.error("TrayIcon could not be added.");
            }

        }
    }

    /**
     * Closing hides the window instead of exiting. The tray notice is shown at most
     * closeTrayMaxCount times (two), and it also suppresses the first-minimize notice.
     */
    private void formWindowClosing(WindowEvent evt) {
        // A WindowEvent built without state values reports a new state of 0, the same value as
        // Frame.NORMAL, so a plain closing event passes this check.
        if (evt.getNewState() == Frame.NORMAL) {
            try {
                // Counting examples: the first and second closes show the notice and then hide the
                // window; from the third close on, the window is only hidden.
                if (this.closeTrayCount < closeTrayMaxCount) {
                    this.trayIcBox.mensagemAtivo(0);
                    closeTrayCount++;
                    this.firstTrayMessage = false;
                }
                setVisible(false);
            } catch (Exception e) {
                logger.error("TrayIcon could not be added.");
            }

        }
    }

    /**
     * Builds a new history window on each click, so any data it shows is loaded again every time.
     */
    private void jbtLigacoesActionPerformed(ActionEvent evt) {
        fLigacoes = new frmLigacoes(this, true, this.icConcept, this.config);
        fLigacoes.setVisible(true);
    }

    private void jbtAgendaActionPerformed(ActionEvent evt) {
        openAgenda(false);
    }

    private void jbtConfigurarActionPerformed(ActionEvent evt) {
        configOpen = true;
        try {
            // EventoAvisoOnline may be inside its 500 ms frame read, which would take the replies
            // frmConfig reads from the device; it sees configOpen and pauses within 700 ms.
            this.icboxSerial.delay_ms(700);
            fConfig = new frmConfig(fEvento, true, this.icboxSerial, this.config, this.icConcept);
            fConfig.setVisible(true);
            monitorCheckCaptureEvent();
        } catch (Exception ex) {
            java.util.logging.Logger.getLogger(frmPrincipal.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            configOpen = false;
        }

    }

    private void lblStatusMouseClicked(MouseEvent evt) {
        // From offline, the status goes to online only if the device answers; from online, a click
        // always goes to offline.
        if (!onlineStatus) {
            if (this.icboxSerial.checkConnectionStatus()) {
                setIcone("Online");

                // setIcone("Online") has just set onlineStatus to true, so the saved Online flag
                // is true; going offline changes only the label and does not save the settings.
                this.config.Online = onlineStatus;
                this.config.Salvar();
            } else {
                setIcone("Desconectado");
                JOptionPane.showMessageDialog(null, "Por favor, configure corretamente a porta de comunicação.", "ObteRel", JOptionPane.INFORMATION_MESSAGE);
            }
        } else {
            // Only the display and onlineStatus change here; the port stays open.
            setIcone("Offline");
        }
    }

    /**
     * Stops the online-event thread before closing the port it reads from, then shuts down the
     * store.
     */
    private void formWindowClosed(WindowEvent evt) {
        this.threadEventosOnline.stop();
        this.icboxSerial.closeCOMPort();
        try {
            // With no store open, db is null here, and the resulting exception is caught and
            // logged.
            this.db.shutdown();
        } catch (Exception e) {
            e.printStackTrace();
            logger.error(e);
        }
    }

    private void jButton1ActionPerformed(ActionEvent evt) {
        // An empty number is passed, so the dialer starts without a preset number.
        this.icConcept.discarNovo("");
    }

    /**
     * Opens the report over the saved events.
     */
    private void jButton2ActionPerformed(ActionEvent evt) {
        // The saved events are placed in icConcept before the report opens, because the report
        // receives icConcept and not the store.
        this.icConcept.lstAvisos = getBD().getEventos();
        fRelatorio = new frmRelatorio(this, this.icConcept, this.config);
        fRelatorio.setVisible(true);
    }

    private void jLabel2MouseClicked(MouseEvent evt) {
        try {
            // Opens the recording folder in the Windows file manager; an IOException, for example
            // off Windows, is only logged.
            new ProcessBuilder("explorer.exe", this.config.getCaminhoGravacao()).start();
        } catch (IOException ex) {
            java.util.logging.Logger.getLogger(frmPrincipal.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    private void jlbTelSuporteMouseClicked(MouseEvent evt) {
        // Dials nroSuporte, which stays empty unless setVersaoRadioHelp has run.
        this.icConcept.discarNovo(nroSuporte);
    }
    /**
     * Consecutive ids from 88 to 94, one for each hotkey.
     */
    private static final int WINDOWS_A = 88;
    private static final int ALT_SHIFT_B = 89;
    private static final int CTRL_SHIFT_C = 90;
    private static final int PRINT_SCREEN = 91;
    private static final int F11 = 92;
    private static final int F12 = 93;
    private static final int SEMICOLON = 94;
    /**
     * TICK shares id 94 with SEMICOLON, so the two cannot be told apart by id.
     */
    private static final int TICK = SEMICOLON;
    /**
     * Set only by setVersaoRadioHelp.
     */
    private String nroSuporte = "";

    public JButton getbtGravacao() {
        return this.bTGravacao;
    }

    public JLabel getTimeLabel() {
        return this.lbTempoGravacao;
    }

    /**
     * Handles three labels only: "Online", "Offline" and "Desconectado"; any other text, including
     * the empty string, leaves the icon, the text and onlineStatus unchanged.
     */
    public void setIcone(String label) {
        Icon icone;

        // The empty string is rejected before the three comparisons below.
        if (!label.equals("")) {
            if (label.equals("Online")) {
                icone = new ImageIcon(getClass().getResource("/img/Circle_Green_64.png"));
                this.lblStatus.setIcon(icone);
                this.lblStatus.setText("Online");
                this.onlineStatus = true;

            } else if (label.equals("Offline")) {
                icone = new ImageIcon(getClass().getResource("/img/Circle_Red_64.png"));
                this.lblStatus.setIcon(icone);
                this.lblStatus.setText("Offline");
                this.onlineStatus = false;

            } else if (label.equals("Desconectado")) {
                icone = new ImageIcon(getClass().getResource("/img/Circle_Grey_64.png"));
                this.lblStatus.setIcon(icone);
                this.lblStatus.setText("Desconectado");
                this.onlineStatus = false;
            }
        }
    }

    /**
     * Método que verifica o evento de captura do seletor
     * cria uma thread com o eventc para controlar o seletor
     */
    private void monitorCheckCaptureEvent() {
        // A new EventCapture is stored on every call, even when the thread is already running; a
        // running loop keeps the instance it read when it started.
        this.eventC = new EventCapture(this.principal);
        // At most one capture thread runs at a time: it is started again only when there is none
        // yet or the previous one has ended.
        if (this.threadSelecao != null && this.threadSelecao.isAlive()) {
            logger.info("ThreadCapture já iniciado.");
        } else {
            logger.info("Inicio ThreadCapture");
            this.threadSelecao = new Thread() {

                @Override
                public void run() {
                    eventC.EventCaptureLoop();
                }
            };
            // The capture thread runs at minimum priority, and the online-event thread at normal
            // priority.
            this.threadSelecao.setPriority(Thread.MIN_PRIORITY);
            this.threadSelecao.start();
        }
    }

    /**
     * Tenta abrir porta COM do aplicativo dentro de um intervalo de tempo
     * @param strPortaSerial String com nome da porta
     * @return Status da operação de conexão
     */
    private boolean openCOMByConfig(String strPortaSerial) {
        // inicio holds the currentTimeMillis of the first attempt, for the 30 second limit.
        long inicio = 0;
        // The first attempt is made at once, then one every five seconds until the port opens or
        // more than thirty seconds have passed; in practice about seven attempts, depending on how
        // long each open takes.
        int timeoutSecs = 30;
        boolean timeout = false;
        boolean retorno = false;
        int iteracao = 0;

        inicio = System.currentTimeMillis();
        try {
            retorno = this.icboxSerial.openCOMPort(strPortaSerial);

            // timeout is computed after each retry, so one more attempt is always made after a
            // five-second sleep before the limit is checked.
            while (!retorno && (timeout == false)) {

                // Blocks the calling thread, here the constructor and so the Swing startup, for
                // five seconds between attempts.
                Thread.sleep(5000);
                iteracao++;
                retorno = this.icboxSerial.openCOMPort(strPortaSerial);
                logger.info("Tentativa " + iteracao + " de abrir a porta serial :" + strPortaSerial);
                // Elapsed milliseconds are turned into seconds as a float: for example 30 010 ms
                // gives 30.01 s, which is more than 30 and ends the loop.
                timeout = (((System.currentTimeMillis() - inicio) / 1000.0f) > timeoutSecs);

            }
        } catch (Exception e) {
            // An exception ends the retries, and the method returns whatever the last completed
            // attempt reported.
            logger.error("openCOMByConfig: erro ao abrir porta serial:" + strPortaSerial);
        }

        return retorno;
    }

    /**
     * Captura de HotKeys para chamadas bases do sistema
     */
    private void initIntellitype() {
        // If the native library is not supported, this is only logged. Registration is still
        // attempted below, and its failure (a RuntimeException, or the missing native method off
        // Windows) is caught.
        if (!JIntellitype.isJIntellitypeSupported()) {
            logger.info("Não foi encontrado a dll do intelitype no windows, por favor verifique. AS funções de captura de horkeys esta desabilitada");
            System.out.println("erro no intelitype");
        }

        try {
            // The handler is created with principal, which CarregaTray has set before this point
            // when a tray exists.
            this.keyHandler = new HotKeyHandler(principal);
            JIntellitype.getInstance().addHotKeyListener(this.keyHandler);
            logger.info("JIntellitype initialized");
        } catch (RuntimeException | UnsatisfiedLinkError ex) {
            logger.error("Either you are not on Windows, or there is a problem with the JIntellitype library!");
        }
    }

    /**
     * Inicia janela de interação com agenda
     * @param interacao repassado para a janela da agenda
     */
    public void openAgenda(boolean interacao) {
        // Builds a new agenda window on each call; the interacao flag is passed to it unchanged,
        // and the button always passes false.
        this.fAgenda = new frmAgenda(this, this.config, this.icConcept, interacao);
        this.fAgenda.setVisible(true);
    }
}
