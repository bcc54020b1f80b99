/*
 * Dialing window, prefilled with the DDD and number of a call event. Discar checks for a number
 * and writes the edited values back into that same event object. It then builds the full dial
 * string and starts a thread that passes it, with this window, to clsICConcept.discar. Cancelar
 * only raises the cancel flag while that thread is alive, and leaves closing to it. The public
 * setters let code outside the window change the message, the button and the "Discando..." label.
 */
package obterel;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

import util.clsAvisoOnline;
import util.clsConfig;
import util.clsICConcept;

/**
 * Janela de discagem. O numero digitado e discado por clsICConcept.discar em outra thread, que
 * consulta isCancelaDiscagem e fecha esta janela ao terminar.
 */
public class frmDiscar extends JFrame {

    private clsICConcept icConcept;
    private clsAvisoOnline evento;
    /**
     * Volatile because the flag is set on the event thread by Cancelar but read from the dialing
     * thread.
     */
    private volatile boolean cancelaDiscagem = false;
    private Thread threadDiscagem;

    public frmDiscar(clsICConcept icConcept, clsAvisoOnline evento, String Nome, String label) {
        this.icConcept = icConcept;
        this.evento = evento;

        setTitle("ObteRel - Discar");
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

        // Prefilled from the event, so "Retornar" opens with the caller's number already typed in.
        txtDDD = new JTextField(evento.DDD, 3);
        txtNumero = new JTextField(evento.Numero, 12);
        JPanel pnNumero = new JPanel();
        pnNumero.add(new JLabel("DDD:"));
        pnNumero.add(txtDDD);
        pnNumero.add(new JLabel("Número:"));
        pnNumero.add(txtNumero);

        lbMensagem = new JLabel(" ");
        lbAnimacao = new JLabel("Discando...");
        lbAnimacao.setVisible(false);
        JPanel pnDados = new JPanel(new GridLayout(0, 1));
        pnDados.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));
        pnDados.add(new JLabel(Nome));
        pnDados.add(pnNumero);
        pnDados.add(lbMensagem);
        pnDados.add(lbAnimacao);

        btDiscar = new JButton(label);
        btDiscar.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                btDiscarActionPerformed(evt);
            }
        });
        JButton btCancelar = new JButton("Cancelar");
        btCancelar.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                btCancelarActionPerformed(evt);
            }
        });
        JPanel pnBotoes = new JPanel();
        pnBotoes.add(btDiscar);
        pnBotoes.add(btCancelar);

        getContentPane().add(pnDados, BorderLayout.CENTER);
        getContentPane().add(pnBotoes, BorderLayout.SOUTH);
        pack();
        setLocationRelativeTo(null);
    }

    private void btDiscarActionPerformed(ActionEvent evt) {
        if (txtNumero.getText().trim().equals("")) {
            setMensagem("Informe o número a discar.");
            return;
        }
        // The event object is changed in place, so whoever passed it in sees the edited DDD and
        // number.
        evento.DDD = txtDDD.getText().trim();
        evento.Numero = txtNumero.getText().trim();
        // Cleared before each attempt so that a cancel from an earlier dial does not stop the new
        // one at once.
        cancelaDiscagem = false;
        // Disabled so that a second click cannot start another dialing thread while this one runs.
        setBtDiscarEnabled(false);
        setAnimacaoVisivel(true);
        // Built here, before the thread starts, and held in a final local so the anonymous thread
        // can capture it.
        final String numero = montaNumero();
        threadDiscagem = new Thread() {

            @Override
            public void run() {
                icConcept.discar(true, frmDiscar.this, numero);
            }
        };
        threadDiscagem.start();
    }

    /**
     * Linha externa (com as pausas "P"), depois "0" + operadora + DDD quando o DDD difere do
     * configurado, depois o numero.
     */
    private String montaNumero() {
        clsConfig config = icConcept.getConfig();
        String numero = config.getStrLinhaExterna();
        // Example: external line "0P", configured DDD "11", carrier "21", event DDD "21", number
        // "33334444" gives "0P" + "0" + "21" + "21" + "33334444" = "0P0212133334444". With an
        // empty DDD or DDD "11" the result is just "0P33334444".
        if (!evento.DDD.equals("") && !evento.DDD.equals(config.getstrDDD())) {
            numero += "0" + config.getStrOperadora() + evento.DDD;
        }
        return numero + evento.Numero;
    }

    private void btCancelarActionPerformed(ActionEvent evt) {
        cancelaDiscagem = true;
        // When no dial has started or it has already ended, nothing else would close the window,
        // so it is disposed here.
        if (threadDiscagem == null || !threadDiscagem.isAlive()) {
            dispose();
        }
    }

    public clsAvisoOnline getEvento() {
        return evento;
    }

    public boolean isCancelaDiscagem() {
        return cancelaDiscagem;
    }

    public void setMensagem(String mensagem) {
        lbMensagem.setText(mensagem);
    }

    public void setBtDiscarEnabled(boolean enabled) {
        btDiscar.setEnabled(enabled);
    }

    public void setAnimacaoVisivel(boolean visivel) {
        lbAnimacao.setVisible(visivel);
    }

    private JTextField txtDDD;
    private JTextField txtNumero;
    private JLabel lbMensagem;
    private JLabel lbAnimacao;
    private JButton btDiscar;
}
