/*
 * Drives the recording button and elapsed-time label of frmPrincipal through three states held in
 * the volatile field tipo. Clicks toggle between HABILITADO and GRAVANDO, and are ignored while
 * DESABILITADO. Entering GRAVANDO starts a timer thread and a capture thread that runs
 * icBoxAudio.threadCaptura. The timer refreshes the label and icBoxAudio's duration once a second
 * for as long as tipo stays GRAVANDO.
 */
package util;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;

import obterel.frmPrincipal;

public class AudioIcon {
    
    frmPrincipal principal = null;
    JButton icon = null;
    JLabel tempo = null;
    
    public static String HABILITADO = "HABILITADO";
    public static String DESABILITADO = "DESABILITADO";
    public static String GRAVANDO = "GRAVANDO";

    private Thread atualizaTempo = null;
    
    /**
     * volatile so the timer thread's loop sees a state change made on the event thread and stops.
     */
    private volatile String tipo = AudioIcon.DESABILITADO;
    private Thread audioCap;
    private IcBoxAudio icBoxAudio = null;
    private clsAvisoOnline evento = null;
    private String duracao = "";
    
    /**
     * Must be called before setIcon(GRAVANDO): getNomeArquivo reads it there, and every setIcon
     * call clears it afterwards.
     */
    public void setEvento(clsAvisoOnline strEvento) {
        evento = strEvento;        
    }
    
    public AudioIcon(frmPrincipal pp) {
        principal = pp;
        icon = principal.getbtGravacao();
        tempo = principal.getTimeLabel();
        icBoxAudio = new IcBoxAudio(principal);
        icon.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                lbIconGravacaoMouseClicked(evt);
            }
        });
        tempo.setText("00:00:00");
        tempo.setEnabled(false);        
    }

    private void lbIconGravacaoMouseClicked(MouseEvent evt) {
        // States are compared by equals on these strings.
        if(!tipo.equals(DESABILITADO)) { 
            if(tipo.equals(HABILITADO)){
                setIcon(GRAVANDO);
            } else {
                setIcon(HABILITADO);
            }
        }
    }

     public void setIcon(String tipo) {
        this.tipo = tipo;
        if(tipo.equals(GRAVANDO)) {
            tempo.setEnabled(true);
            // The end flag is cleared and the file name and event are set on icBoxAudio before
            // iniciaGravacao starts the capture thread.
            this.icBoxAudio.setFimCaptura(false);
            principal.setGravacaLock(true);
            Icon icone = new ImageIcon(getClass().getResource("/img/micRecording52.png"));
            icon.setIcon(icone); 
            this.iniciaContagemTempo();
            this.icBoxAudio.setNomeArquivo(getNomeArquivo());
            this.icBoxAudio.setEvento(this.evento);
            this.iniciaGravacao();
        } else if(tipo.equals(HABILITADO)) {
            tempo.setEnabled(true);
            this.icBoxAudio.setFimCaptura(true);
            Icon icone = new ImageIcon(getClass().getResource("/img/micEnabled52.png"));
            icon.setIcon(icone);
            principal.setGravacaLock(false);
            tempo.setText("00:00:00");            
        } else if(tipo.equals(DESABILITADO)) {
            Icon icone = new ImageIcon(getClass().getResource("/img/micDisabled52.png"));
            icon.setIcon(icone);
            tempo.setText("00:00:00");
        }
        this.evento = null;
    }
     
    private void iniciaContagemTempo() {
        this.atualizaTempo = new Thread(){
            public void run(){
                atualizaTempo();
            }
        };
        this.atualizaTempo.setPriority(Thread.MIN_PRIORITY);
        this.atualizaTempo.start();
    }
    
    public void iniciaGravacao() {
        this.audioCap = new Thread() {
            public void run() {
                icBoxAudio.threadCaptura();
            }
        };
        this.audioCap.start();
    }
    
    /**
     * Elapsed time is measured from the thread's start and rechecked each second, so the loop ends
     * within about a second of leaving GRAVANDO. An interrupt is only logged.
     */
    private void atualizaTempo() {
        long inicio = System.currentTimeMillis();
        while(tipo.equals(GRAVANDO)){
            try {
                this.duracao = principal.getUtil().TempoDecorridoFormatado(System.currentTimeMillis()-inicio);
                tempo.setText(this.duracao);
                // icBoxAudio gets the duration with non-digits stripped, e.g. a label of
                // "00:01:05" becomes "000105".
                this.icBoxAudio.setDuracao(this.duracao.replaceAll("\\D+", ""));
                Thread.sleep(1000);
            } catch (InterruptedException ex) {
                Logger.getLogger(AudioIcon.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }
    
    /**
     * Builds the recording's base name from the event, with Tipo "E" mapping to Entrada and any
     * other value to Saida. Example: Nome "A B", DDD "11", Numero "5550000" and Tipo "E" give
     * "A_B_11-5550000_Entrada_", then the digits of Data and Hora, each followed by "_". Without
     * an event, the name comes from getAgoraNomeArquivo.
     */
    private String getNomeArquivo() {
        String retorno = "";
        if(this.evento != null) {
            String tipo = "Entrada";
            if(this.evento.Tipo.equals("E"))
                tipo = "Entrada";
            else
                tipo = "Saida";
            // A null Nome is replaced on the event object itself, so the name then starts with
            // "_".
            if(this.evento.Nome == null) { 
                this.evento.Nome = "";
            }
            retorno = this.evento.Nome.replaceAll( " ", "_" )+"_"+this.evento.DDD+"-"+this.evento.Numero+"_"+tipo+"_"+this.evento.Data.replaceAll("\\D+", "")+"_"+this.evento.Hora.replaceAll("\\D+", "")+"_";
        } else {
            retorno = principal.getUtil().getAgoraNomeArquivo();
        }
        return retorno;
    }
}
