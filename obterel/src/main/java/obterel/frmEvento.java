/*
 * Builds a window that sums up one call event from the values it is given: type and kind of
 * information, number, contact name, time, duration and category, one label per row. Retornar
 * hands the event and contact name to clsICConcept.retornaLigacao and closes the window. The
 * labels' font size comes from the configured event-window size.
 */
package obterel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

import util.clsAvisoOnline;
import util.clsConfig;
import util.clsContato;
import util.clsICConcept;

/**
 * Janela de evento de uma ligacao (identificada, atendida ou encerrada). O tamanho segue a
 * configuracao "Tamanho da Janela de Evento": 1 pequeno (padrao) ate 7 grande.
 */
public class frmEvento extends JFrame {

    private clsICConcept icConcept;
    private clsAvisoOnline aOnline;
    private clsContato contato;

    public frmEvento(clsICConcept icConcept, clsAvisoOnline aOnline, String Tipo, String TipoInformacao, String Numero, String DDD, String DataHora, String Duracao, int Categoria, clsContato contato, clsConfig config) {
        this.icConcept = icConcept;
        this.aOnline = aOnline;
        this.contato = contato;

        // frmLigacoes.calculaTipo turns the stored type code into the text used both in the title
        // and in the first label.
        setTitle("ObteRel - Ligação " + frmLigacoes.calculaTipo(Tipo));
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

        JPanel pnDados = new JPanel(new GridLayout(0, 1));
        pnDados.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        pnDados.add(new JLabel("Ligação " + frmLigacoes.calculaTipo(Tipo) + " - " + frmLigacoes.calculaTipoInformacao(TipoInformacao)));
        pnDados.add(new JLabel("(" + DDD + ") " + Numero));
        // Unknown callers have no name, and for them the name row is left out entirely, not shown
        // blank.
        if (contato.Nome != null && !contato.Nome.equals("")) {
            pnDados.add(new JLabel(contato.Nome));
        }
        pnDados.add(new JLabel(DataHora));
        pnDados.add(new JLabel("Duração: " + Duracao));
        pnDados.add(new JLabel(calculaCategoria(Categoria)));

        JButton btRetornar = new JButton("Retornar");
        btRetornar.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                btRetornarActionPerformed(evt);
            }
        });
        JButton btFechar = new JButton("Fechar");
        btFechar.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                dispose();
            }
        });
        JPanel pnBotoes = new JPanel();
        pnBotoes.add(btRetornar);
        pnBotoes.add(btFechar);

        getContentPane().add(pnDados, BorderLayout.CENTER);
        getContentPane().add(pnBotoes, BorderLayout.SOUTH);

        // Tamanho 1 usa a fonte padrao de 12 pontos; cada passo do slider soma 2 pontos.
        int tamanho = Integer.parseInt(config.getTamanhoEvento());
        for (Component componente : pnDados.getComponents()) {
            componente.setFont(componente.getFont().deriveFont(Font.BOLD, 12f + 2 * (tamanho - 1)));
        }
        // Packed only after the fonts change, so the window is sized to fit the larger text.
        pack();
    }

    private void btRetornarActionPerformed(ActionEvent evt) {
        // The third argument is the same text as this button's label.
        icConcept.retornaLigacao(aOnline, contato.Nome, "Retornar");
        dispose();
    }

    /**
     * Category 1 means a residential, commercial or mobile line, 4 and 7 mean a public phone, and
     * every other value, including 0, falls through to "Especial".
     */
    private String calculaCategoria(int Categoria) {
        if (Categoria == 1) {
            return "Res./Com./Cel.";
        }
        if (Categoria == 4 || Categoria == 7) {
            return "Telefone Público";
        }
        return "Especial";
    }
}
