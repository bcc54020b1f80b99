/*
 * Modal dialog that searches the contact database by name or by phone number and hands the matches
 * to the owning frmAgenda as a filter. The constructor builds the controls, sets the match mode to
 * substring, and shows the filter-removal button only when the agenda already has a filter on.
 * Procurar and the Enter key in the text field both run procurarAction. That method queries
 * icConcept.fPrincipal.getBD() and, on at least one hit, replaces the agenda's list, sets
 * filtroAtivo and disposes the dialog. Remover Filtro reloads the full contact list into the
 * agenda and clears the flag, while Fechar only hides the dialog.
 */
package obterel.agenda;

import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;

import util.clsConfig;
import util.clsICConcept;
import util.clsUtil;

public class frmProcurar extends JDialog {

    private clsConfig config;    
    private int indexPC = -1;    
    private int indexIC = -1;
    private int apartirdaLinhaPC = 0;
    private int apartirdaLinhaIC = 0;    
    /**
     * Result of the latest query, overwritten on every search; this same Vector is what the agenda
     * receives.
     */
    private Vector lstContatos;
    private clsUtil util;
    public int IgnorarIdx = -1;
    /**
     * Gives the dialog its route to the database through fPrincipal.getBD(), used for both the
     * filtered queries and the full reload.
     */
    public clsICConcept icConcept = null;
    /**
     * Receives the search results and owns the filtroAtivo flag that this dialog both reads and
     * writes.
     */
    private frmAgenda agenda;
        
    /**
     * Leaves every field unset and does not run initComponents, so none of the controls exist on
     * an object built this way.
     */
    public frmProcurar() {
    }

    /**
     * agenda must be assigned first, because setLocationRelativeTo and the btFiltro visibility
     * both read it. initComponents must run before any control is touched.
     */
    public frmProcurar(frmAgenda parent, clsConfig _config, clsICConcept _icConcept) {
        agenda = parent;
        icConcept = _icConcept;        
        // Being modal, a caller's setVisible(true) blocks until this dialog is hidden or disposed,
        // so the caller can read the agenda's state right after it returns.
        setModal(true);
        setLocationRelativeTo(agenda);
        config = _config;
        initComponents();        
        // Overrides the rbInteira selection made in initComponents, so a fresh dialog matches
        // inside words (buscaExata false).
        rbMeio.setSelected(true);      
        // Remover Filtro only makes sense when a filtered list is on screen, so it is hidden when
        // filtroAtivo is false at construction.
        btFiltro.setVisible(agenda.filtroAtivo);
        util = new clsUtil();
        util.CentralizarDialog(this);     
        txtPesquisar.requestFocusInWindow();
    }

   

    /**
     * Prefills the search text; it must be called after construction, since txtPesquisar is
     * created in initComponents.
     */
    public void setPesquisa(String valor) {
        txtPesquisar.setText(valor);
    }

    public int getLinhaEncontradaPC() {
        return this.indexPC;
    }

    public int getLinhaEncontradaIC() {
        return this.indexIC;
    }    

   
    /**
     * Creates the controls, wires each listener to its handler method, and lays everything out
     * with GroupLayout. It ends with pack, so the dialog's size comes from the components'
     * preferred sizes.
     */
    private void initComponents() {
        btgroupTPalavras = new ButtonGroup();
        buttonGroup1 = new ButtonGroup();
        pnPesquisarPor = new JPanel();
        radioNome = new JRadioButton();
        radioFone = new JRadioButton();
        txtPesquisar = new JTextField();
        btProcurar = new JButton();
        btFechar = new JButton();
        jPanel1 = new JPanel();
        rbInteira = new JRadioButton();
        rbMeio = new JRadioButton();
        btFiltro = new JButton();

        pnPesquisarPor.setBorder(BorderFactory.createTitledBorder("Pesquisar por:"));

        // buttonGroup1 makes Nome and Telefone exclusive, so procurarAction can treat "not Nome"
        // as "Telefone".
        buttonGroup1.add(radioNome);
        radioNome.setSelected(true);
        radioNome.setText("Nome");

        buttonGroup1.add(radioFone);
        radioFone.setText("Telefone");
        radioFone.setContentAreaFilled(false);

        GroupLayout pnPesquisarPorLayout = new GroupLayout(pnPesquisarPor);
        pnPesquisarPor.setLayout(pnPesquisarPorLayout);
        pnPesquisarPorLayout.setHorizontalGroup(
            pnPesquisarPorLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(pnPesquisarPorLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(pnPesquisarPorLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(radioNome)
                    .addComponent(radioFone))
                .addContainerGap(59, Short.MAX_VALUE))
        );
        pnPesquisarPorLayout.setVerticalGroup(
            pnPesquisarPorLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(pnPesquisarPorLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(radioNome)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, -1, Short.MAX_VALUE)
                .addComponent(radioFone)
                .addContainerGap())
        );

        // Routes key presses so Enter in the text field searches without reaching for the button.
        txtPesquisar.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                txtPesquisarKeyPressed(evt);
            }
        });

        btProcurar.setText("Procurar");
        btProcurar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btProcurarActionPerformed(evt);
            }
        });
        btProcurar.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                btProcurarKeyPressed(evt);
            }
        });

        btFechar.setText("Fechar");
        btFechar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btFecharActionPerformed(evt);
            }
        });

        jPanel1.setBorder(BorderFactory.createTitledBorder("Ocorrência"));

        // btgroupTPalavras makes the two match modes exclusive, so rbInteira alone decides whether
        // the search is exact.
        btgroupTPalavras.add(rbInteira);
        rbInteira.setSelected(true);
        rbInteira.setText("Palavra inteira");
        rbInteira.setActionCommand("Palavra exata");
        rbInteira.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        rbInteira.setMargin(new Insets(0, 0, 0, 0));
        rbInteira.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                rbInteiraActionPerformed(evt);
            }
        });

        btgroupTPalavras.add(rbMeio);
        rbMeio.setText("No meio da palavra");
        rbMeio.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        rbMeio.setMargin(new Insets(0, 0, 0, 0));

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(rbInteira)
                    .addComponent(rbMeio))
                .addContainerGap(24, Short.MAX_VALUE))
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addGap(7, 7, 7)
                .addComponent(rbInteira)
                .addGap(18, 18, 18)
                .addComponent(rbMeio)
                .addContainerGap(-1, Short.MAX_VALUE))
        );

        // Visibility is set in the constructor from agenda.filtroAtivo, not here.
        btFiltro.setText("Remover Filtro");
        btFiltro.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btFiltroActionPerformed(evt);
            }
        });

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // Horizontally, the two option panels share the top row, with Ocorrência kept at its
        // preferred width. The text field stretches from 299 pixels, and the three buttons sit
        // right-aligned, with only the gap after Procurar able to grow.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addComponent(pnPesquisarPor, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addComponent(txtPesquisar, GroupLayout.DEFAULT_SIZE, 299, Short.MAX_VALUE)
                    .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addComponent(btProcurar)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 24, Short.MAX_VALUE)
                        .addComponent(btFiltro)
                        .addGap(18, 18, 18)
                        .addComponent(btFechar, GroupLayout.PREFERRED_SIZE, 77, GroupLayout.PREFERRED_SIZE)))
                .addContainerGap())
        );
        // Vertically, the options row grows to fill extra height; the text field keeps its
        // preferred height and the buttons share a baseline.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(pnPesquisarPor, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(txtPesquisar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, 18)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(btProcurar)
                    .addComponent(btFiltro)
                    .addComponent(btFechar))
                .addContainerGap())
        );

        pack();
    }

    /**
     * Only hides the dialog; unlike a successful search it does not dispose it.
     */
    private void btFecharActionPerformed(ActionEvent evt) {
        setVisible(false);
    }

    private void btProcurarActionPerformed(ActionEvent evt) {
        procurarAction();
    }

    /**
     * The query method is chosen by the Nome/Telefone radio, and the exact flag comes from
     * rbInteira. The raw text is passed through unchanged.
     */
    private void procurarAction() {
        int encontrou = 0;       
        boolean buscaExata = rbInteira.isSelected();        
        if(radioNome.isSelected()) {            
            lstContatos = icConcept.fPrincipal.getBD().getBuscaContatosPorNome(buscaExata,txtPesquisar.getText());
        } else {
            lstContatos = icConcept.fPrincipal.getBD().getBuscaContatosPorFone(buscaExata,txtPesquisar.getText());
        }        
        // On any hit the dialog closes itself. With zero hits it stays open with the typed text,
        // so the user can edit and retry.
        if(lstContatos.size() > 0) {            
            agenda.setlstContatosICConcept(lstContatos);
            agenda.filtroAtivo = true;
            dispose();
        } else {
            // Shown with no parent component, titled with this dialog's title.
            JOptionPane.showMessageDialog(null, "Não foi encontrado nenhum contato com essa descrição.", this.getTitle(), JOptionPane.INFORMATION_MESSAGE, null);
        }        
    }   

    private void rbInteiraActionPerformed(ActionEvent evt) {
    }

    /**
     * Restores the unfiltered list and clears the flag, but the dialog stays open and the button
     * stays visible.
     */
    private void btFiltroActionPerformed(ActionEvent evt) {
        agenda.setlstContatosICConcept(icConcept.fPrincipal.getBD().getContatos());
        agenda.filtroAtivo = false;        
    }

    private void btProcurarKeyPressed(KeyEvent evt) {
        
    }

    private void txtPesquisarKeyPressed(KeyEvent evt) {
        // Only Enter triggers a search; other keys fall through to normal text editing.
        if(evt.getKeyCode() == KeyEvent.VK_ENTER) {
            procurarAction();
        }
    }

    private JButton btFechar;
    private JButton btFiltro;
    private JButton btProcurar;
    private ButtonGroup btgroupTPalavras;
    private ButtonGroup buttonGroup1;
    private JPanel jPanel1;
    private JPanel pnPesquisarPor;
    private JRadioButton radioFone;
    private JRadioButton radioNome;
    private JRadioButton rbInteira;
    private JRadioButton rbMeio;
    private JTextField txtPesquisar;
}
