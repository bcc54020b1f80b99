/*
 * Bridges an IcBox serial device to the application's forms and database. A long-running loop
 * reads fixed-length call reports from the device and parses them into clsAvisoOnline events. It
 * adds contact data, stores each event and, depending on configuration, shows an event window,
 * launches a browser URL and copies the number to the clipboard. Outgoing calls go from discarNovo
 * through a frmDiscar window to discar, which dials and records start and end events. Both paths
 * share the discando flag, the last stored event in evento_Anterior and the call id idLigacao, so
 * the reading loop pauses while dialing and durations are measured against whichever event was
 * stored last.
 */
package util;

import icbox.IcBox;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.net.URLEncoder;
import java.util.Vector;
import java.util.logging.Level;

import org.apache.log4j.Logger;

import obterel.frmDiscar;
import obterel.frmEvento;
import obterel.frmPrincipal;

public class clsICConcept {

    final Logger logger = Logger.getLogger(clsICConcept.class);
    /**
     * Start of the current ping interval; zero means not started, and ping sets it back to zero
     * after each check so the next call starts a new interval.
     */
    private long lastPing = 0;
    private boolean conectado = false;
    private long serialTimeout = 0L;
    //Errors and returns
    public static final int ERRO = -1;
    public static final int OCUPADO = -2;
    public static final int ERRO_NOME = -3;
    public static final int REGISTRO_EXCLUIDO = 1;
    public static final int REGISTRO_NAO_ENCONTRADO = 2;
    public static final int REGISTRO_COM_MESMO_NRO = 3;
    public static final int MEMORIA_CHEIA = 4;
    public static final int REGISTRO_GRAVADO = 5;
    public static final int OK = 6;
    public static final int MEMORIA_VAZIA = 7;
    private IcBox icBoxSerial = null;
    /**
     * Number of one-second polling passes discar waits for the handset to come off hook before
     * giving up.
     */
    private final static int SEGUNDOS_DISCAR = 15;
    /**
     * Set by discar for its whole run and cleared in its finally block; volatile so the
     * EventoAvisoOnline loop sees the change and stops reading the serial buffer while a dial is
     * in progress.
     */
    private volatile boolean discando = false;
    public Vector lstAvisos, lstAgenda;
    private clsAvisoOnline avisoOnline;
    public frmPrincipal fPrincipal;
    private frmEvento fEvento;
    private clsConfig config;
    private clsUtil util;
    /**
     * Last event written to the database by either path; analisaEvento and the A branch measure
     * durations from it, and discarNovo compares its line number.
     */
    private clsAvisoOnline evento_Anterior = null;
    int idLigacao = 0;

    public clsICConcept(frmPrincipal fPrincipal, IcBox icBoxSerial, clsConfig config) {
        this.fPrincipal = fPrincipal;
        this.config = config;
        this.lstAvisos = new Vector();
        this.lstAgenda = new Vector();
        this.util = new clsUtil();
        this.icBoxSerial = icBoxSerial;
    }

    public clsConfig getConfig() {
        return this.config;
    }

    public clsUtil getUtil() {
        return this.util;
    }

    public frmPrincipal getFrmPrincipal() {
        return this.fPrincipal;
    }

    public void discar(boolean aguardar, frmDiscar form, String numero) {
        int cont_timeout = clsICConcept.SEGUNDOS_DISCAR;

        try {
            discando = true;
            if (aguardar) {
                while (icBoxSerial.getOnHook() && cont_timeout > 0 && (form.isCancelaDiscagem() == false)) {
                    form.setMensagem("Aguardando " + cont_timeout + " segundos.");
                    icBoxSerial.delay_ms(1000);
                    cont_timeout--;
                }

                if (form.isCancelaDiscagem()) {
                    // Setting the count to zero sends a cancel into the same abort branch as a
                    // timeout.
                    cont_timeout = 0;
                    form.dispose();
                }

                // Example: if the handset lifts after 5 passes, cont_timeout is 10 and dialing
                // proceeds; if it never lifts, 15 passes bring it to 0 and the form closes.
                if (cont_timeout == 0) {
                    form.setMensagem("");
                    form.setBtDiscarEnabled(true);
                    form.setAnimacaoVisivel(false);
                    form.dispose();
                    return;
                } else {
                    form.setMensagem("Ligação em curso.");
                    form.setAnimacaoVisivel(false);
                    logger.info("Ligação em curso: " + numero);
                }
            }

            form.setAnimacaoVisivel(false);
            icBoxSerial.dialNumber(numero);
            if (icBoxSerial.getOnHook() == false) {
                adicionaEventoRetorno(form.getEvento(), "I");
                if (fPrincipal.getConfig().isHabilitaGravacao() && fPrincipal.getConfig().isGravaSainteAuto()) {
                    logger.info("Inicio gravacao pelo comando discar");
                    getFrmPrincipal().getAudioIcon().setIcon(AudioIcon.GRAVANDO);
                } else {
                    // Blocks this call, polling once per second, until the handset is back on hook
                    // or the user cancels.
                    while (icBoxSerial.getOnHook() == false && form.isCancelaDiscagem() == false) {
                        icBoxSerial.delay_ms(1000);
                    }
                }
                adicionaEventoRetorno(form.getEvento(), "D");
                if (form != null) {
                    form.dispose();
                }
            }
        } catch (Exception e) {
            logger.error("discar", e);
        } finally {
            discando = false;
        }
    }

    /**
     * Endless loop that never returns. It sleeps briefly while the main form is offline or the
     * device is disconnected. It also sleeps while a dial runs, configuration is open or recording
     * is locked. Otherwise it reads one report and turns it into a stored event. Exceptions are
     * logged and the loop goes on.
     */
    public void EventoAvisoOnline() {
        String retorno = "";
        clsAvisoOnline aOnline = new clsAvisoOnline();
        while (true) {
            try {
                if (!fPrincipal.getOnline() || !icBoxSerial.getIsConnected() || this.discando || fPrincipal.getconfigOpen() || fPrincipal.isGravacaLock()) {
                    icBoxSerial.delay_ms(100);
                    continue;
                }
                // Asks for 47 bytes with a wait argument of 500; only a result of exactly 47
                // characters is parsed, shorter non-empty data is logged and dropped, and an empty
                // read is ignored.
                byte[] ret = icBoxSerial.getBufferByte(47, 500);
                retorno = new String(ret);
                if (retorno.length() == 47) {
                    logger.info(retorno);
                    System.out.println("Resposta >>" + retorno + "<<");
                    icBoxSerial.clearBuffer();
                    aOnline = new clsAvisoOnline();
                    
                    // Fields come from fixed offsets: type at 22, line number 23–25, hour and
                    // minute 26–29, day, month and four-digit year 30–37, information kind at 38,
                    // duration 39–42 and answer time 43–44; a zero time or date is replaced with
                    // the current one.
                    aOnline.Numero = util.extractNumber(retorno.trim());
                    aOnline.Tipo = retorno.substring(22, 23);
                    aOnline.NroLinha = retorno.substring(23, 26);
                    aOnline.Hora = retorno.substring(26, 28) + ":" + retorno.substring(28, 30);
                    if (aOnline.Hora.equals("00:00")) {
                        aOnline.Hora = util.HoraAtualFormatada();
                    }

                    aOnline.Data = retorno.substring(30, 32) + "/" + retorno.substring(32, 34) + "/" + retorno.substring(34, 38);
                    if (aOnline.Data.equals("00/00/0000")) {
                        aOnline.Data = util.DataAtualFormatada();
                    }
                    aOnline.TipoInformacao = retorno.substring(38, 39);
                    aOnline.Duracao = retorno.substring(39, 41) + ":" + retorno.substring(41, 43);
                    aOnline.TempoParaAtendimento = retorno.substring(43, 45);
                    // A number longer than 10 characters carries a leading category digit, e.g.
                    // 31199998888 gives Categoria 3 and Numero 1199998888.
                    if (aOnline.Numero.length() > 10) {
                        aOnline.Categoria = Integer.parseInt(aOnline.Numero.substring(0, 1));
                        aOnline.Numero = aOnline.Numero.substring(1);
                    }
                    

                    util.FormataNumeroTelefone(aOnline, aOnline.Numero, config.getstrDDD());

                    clsContato contato = fPrincipal.getBD().getContatoByNumeroTel(aOnline.DDD, aOnline.Numero);
                    aOnline.Nome = contato.Nome;
                    aOnline.CodigoContato = contato.codigo;
                    // analisaEvento runs before evento_Anterior is replaced, so a D duration is
                    // measured against the previous stored event.
                    analisaEvento(aOnline);
                    if (aOnline.TipoInformacao.equals("I") || aOnline.TipoInformacao.equals("P")) {
                        idLigacao = fPrincipal.getBD().getNextValIdLigacao();
                        logger.info("Id gerado: " + idLigacao);
                    }
                    // For an answered event the duration field holds the time since the previous
                    // stored event instead of the reported duration.
                    if (aOnline.TipoInformacao.equals("A")) {                        
                        aOnline.Duracao = util.subtraiDatas(aOnline, evento_Anterior);
                        logger.info("Tempo para atender: " + aOnline.Duracao);
                    }

                    if (config.isHabilitaWeb() && aOnline.Tipo.equals("E") && (aOnline.TipoInformacao.equals("I") || aOnline.TipoInformacao.equals("P"))) {
                        if (!config.getPathNavegador().isEmpty() && !config.getUrlGET().isEmpty()) {
                            util.RunCmd(config.getPathNavegador() + " " + config.getUrlGET() + URLEncoder.encode(aOnline.Numero, "UTF-8"));
                        }
                    }

                    if (chkShowEvento(aOnline.TipoInformacao)) {
                        fEvento = new frmEvento(this, aOnline, aOnline.Tipo, aOnline.TipoInformacao, aOnline.Numero, aOnline.DDD, aOnline.Data + " " + aOnline.Hora, aOnline.Duracao, aOnline.Categoria, contato, config);
                        fEvento.setAlwaysOnTop(config.isModalEvento());
                        fEvento.setLocationRelativeTo(null);
                        fEvento.setVisible(true);
                    }
                    // The id is attached and the event stored before it becomes evento_Anterior,
                    // so the next event is compared with this one.
                    aOnline.codigoLigacao = idLigacao;
                    fPrincipal.getBD().adicionaEvento(aOnline);
                    evento_Anterior = aOnline;
                    fPrincipal.checkGravacao(aOnline);

                    copiaClipboard(aOnline.Numero, aOnline.DDD);
                } else if (retorno.length() != 0) {
                    logger.info("informacao descartada:" + retorno);
                }
                // ping runs after every pass that is not paused, whether or not a report arrived.
                ping();
                Thread.sleep(100);
            } catch (Exception e) {
                logger.error("EventoAvisoOnline", e);
            }
        }
    }

    private void centerEvento() {

    }

    private void analisaEvento(clsAvisoOnline aOnline) {
            if (aOnline.Tipo.equals("S") && aOnline.TipoInformacao.equals("I")) {
                aOnline.Duracao = "00:00:00";
            }
            if (evento_Anterior != null) {

                if (aOnline.Numero.equals(evento_Anterior.Numero) && aOnline.DDD.equals(evento_Anterior.DDD)) {
                    if (aOnline.TipoInformacao.equals("D")) {
                        aOnline.Duracao = util.subtraiDatas(aOnline, evento_Anterior);
                    }
                }
            } 
    }

    /**
     * Replaces the system clipboard contents with the text; the owner callback does nothing when
     * another program takes the clipboard.
     */
    public void setClipboardContents(String aString) {
        StringSelection stringSelection = new StringSelection(aString);
        Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
        clipboard.setContents(stringSelection, new ClipboardOwner() {
            @Override
            public void lostOwnership(java.awt.datatransfer.Clipboard clipboard, java.awt.datatransfer.Transferable contents) {

            }
        });
    }

    private boolean chkShowEvento(String tipoInformacao) {
        boolean retorno = true;
        if (tipoInformacao == null || tipoInformacao.equals("")) {
            return retorno;
        } else {
            if (tipoInformacao.equals("I") || tipoInformacao.equals("P")) {
                return config.isEventoIdentificado();
            } else if (tipoInformacao.equals("A")) {
                return config.isEventoAtendido();
            } else if (tipoInformacao.equals("D")) {
                return config.isEventoEncerrado();
            }
        }
        return retorno;
    }

    /**
     * Opens an always-on-top dial window for the event, captioned with label.
     */
    public void retornaLigacao(clsAvisoOnline evento, String Nome, String label) {
        frmDiscar discar = new frmDiscar(this, evento, Nome, label);
        discar.setAlwaysOnTop(true);
        discar.setVisible(true);
    }

    /**
     * Does nothing when numero equals the line number of the last stored event, and only logs when
     * the device is not connected. Numbers on the exclusion list keep their digits as given with
     * the configured DDD; others go through FormataNumeroTelefone.
     */
    public void discarNovo(String numero) {

        if (evento_Anterior != null && numero.equals(evento_Anterior.NroLinha)) {
            return;
        }
        
        if (icBoxSerial.getIsConnected()) {
            clsAvisoOnline evento = CriaEvento();
            if (util.naListaExclusao(numero)) {
                evento.DDD = config.getstrDDD();
                evento.Numero = numero;
            } else {
                util.FormataNumeroTelefone(evento, numero, config.getstrDDD());
            }
            retornaLigacao(evento, "", "Discar");
        } else {
            logger.error("icbox não conectado! - cancelando discagem");
        }
    }

    /**
     * Template for an outgoing call: type S, kind I, current date and time, zero durations,
     * category 1, and a blank DDD and number for the caller to fill.
     */
    private clsAvisoOnline CriaEvento() {
        clsAvisoOnline aOnline = new clsAvisoOnline();
        aOnline.Tipo = "S";
        aOnline.Hora = util.HoraAtualFormatada();
        aOnline.Data = util.DataAtualFormatada();
        aOnline.TipoInformacao = "I";
        aOnline.Duracao = "00:00";
        aOnline.TempoParaAtendimento = "00:00";
        aOnline.DDD = "";
        aOnline.Numero = "";
        aOnline.Categoria = 1;
        return aOnline;
    }

    private void adicionaEventoRetorno(clsAvisoOnline evento, String tipoInformacao) {
        clsAvisoOnline eventoBD = new clsAvisoOnline();
        eventoBD.Categoria = evento.Categoria;
        eventoBD.CodigoContato = evento.CodigoContato;
        eventoBD.DDD = evento.DDD;
        eventoBD.Data = evento.Data;
        eventoBD.Duracao = evento.Duracao;
        eventoBD.Numero = evento.Numero;
        eventoBD.Nome = evento.Nome;
        eventoBD.Hora = util.HoraAtualFormatada();
        eventoBD.Tipo = "S";

        eventoBD.TipoInformacao = tipoInformacao;
        if (eventoBD.TipoInformacao.equals("I")) {
            idLigacao = fPrincipal.getBD().getNextValIdLigacao();
        }
        eventoBD.codigoLigacao = idLigacao;
        analisaEvento(eventoBD);
        fPrincipal.getBD().adicionaEvento(eventoBD);
        evento_Anterior = eventoBD;
        getFrmPrincipal().getAudioIcon().setEvento(eventoBD);
        logger.info("Insere Evento saida: Ligação em curso: " + evento.Numero);
    }

    /**
     * The first call only starts the timer; once more than 900 seconds have passed it asks the
     * device for its status. On failure it closes and reopens the configured port through the main
     * form's IcBox, up to 5 times with 500 ms pauses, stopping once connected. lastPing is then
     * reset.
     */
    private void ping() {
        int limite = 5;
        int tentativa = 0;
        if (lastPing == 0L) {
            lastPing = System.currentTimeMillis();
        }
        try {
            long cur = System.currentTimeMillis();
            // Example: with lastPing at 0 s, a call at 901 s runs the check, since 901 > 900; a
            // call at 900 s does not.
            if ((cur - lastPing) / 1000L > 900L) {
                System.gc();
                if (icBoxSerial.checkConnectionStatus()) {
                    logger.info("Conexao IcBox Ok");
                } else {
                    while (getFrmPrincipal().getIcboxSerial().getIsConnected() == false && tentativa < limite) {
                        logger.error("Sem resposta do ping. Possível problema de conexão com icbox.");
                        getFrmPrincipal().getIcboxSerial().closeCOMPort();
                        logger.error("Porta fechada, tentativa de reconexão em 500 msecs");
                        Thread.sleep(500);
                        getFrmPrincipal().getIcboxSerial().openCOMPort(config.getstrPortaSerial());
                        logger.error("Fim da tentativa de reconexão");
                        tentativa++;
                    }
                    Thread.sleep(1000);
                }
                lastPing = 0;
            }
        } catch (InterruptedException ex) {
            java.util.logging.Logger.getLogger("erro no pooling ", clsICConcept.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Copies only when enabled; with the DDD option on, the DDD is prefixed, e.g. 11 and 99998888
     * give 1199998888.
     */
    private void copiaClipboard(String Numero, String DDD) {
        if (config.isHabilitaCopiaNroIdentificado()) {
            if (config.isHabilitaCopiaDDDIdentificado()) {
                Numero = DDD + Numero;
            }
            setClipboardContents(Numero);
        }
    }
}
