/*
 * Modal dialog, laid out in code, for adding or editing an agenda contact. A fresh dialog has
 * codigo 0 and adds a contact on save. Calling CarregarUsuario first loads a stored record and its
 * code, so saving updates that record instead. Salvar copies the fields into the contato object,
 * checks the required ones, then calls adicionaContato or editaContato on the database that
 * frmPrincipal holds, and closes the dialog.
 */
package obterel.agenda;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

import obterel.frmPrincipal;

import util.clsContato;
import util.clsMascara;

/**
 * Modal form that adds a contact or, after CarregarUsuario, edits it.
 */
public class frmCadastroContato extends JDialog {

    private frmPrincipal principal;
    /**
     * Reused across load and save, so fields that the form does not show, such as Classificacao,
     * keep their loaded values through an edit.
     */
    private clsContato contato = new clsContato();
    /**
     * 0 means a new contact; CarregarUsuario replaces it with the code of the record being edited.
     */
    private int codigo = 0;

    public frmCadastroContato(frmAgenda parent, frmPrincipal principal) {
        super(parent, true);
        this.principal = principal;

        txtNome = new JTextField(30);
        txtCPF = new JTextField();
        // CPF VARCHAR(12) in EN_CONTATO
        ((AbstractDocument) txtCPF.getDocument()).setDocumentFilter(new DocumentFilter() {

            @Override
            public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs) throws BadLocationException {
                // The length after the edit is the current length minus the replaced span plus the
                // inserted text. For example, with 12 characters present, selecting 2 and pasting
                // 3 gives 13, so the whole edit is dropped rather than cut short.
                if (fb.getDocument().getLength() - length + (text == null ? 0 : text.length()) <= 12) {
                    super.replace(fb, offset, length, text, attrs);
                }
            }
        });
        txtAniversario = new JFormattedTextField();
        // Built by clsMascara, so an untouched date field holds the mask's blank form instead of
        // an empty string.
        txtAniversario.setFormatterFactory(clsMascara.criaMascara("##/##/####"));
        txtEndereco = new JTextField();
        txtCEP = new JTextField();
        txtBairro = new JTextField();
        txtCidade = new JTextField();
        txtEstado = new JTextField();
        txtDDD1 = new JTextField(3);
        txtFone1 = new JTextField(12);
        txtDDD2 = new JTextField(3);
        txtFone2 = new JTextField(12);
        txtDDD3 = new JTextField(3);
        txtFone3 = new JTextField(12);
        txtEmail = new JTextField();
        txtOBS = new JTextField();

        // Zero rows and two columns: a new row is added for each label and field pair, so the
        // order of the adicionaCampo calls is the order shown on screen.
        JPanel pnCampos = new JPanel(new GridLayout(0, 2, 5, 2));
        pnCampos.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));
        adicionaCampo(pnCampos, "Nome:", txtNome);
        adicionaCampo(pnCampos, "CPF:", txtCPF);
        adicionaCampo(pnCampos, "Aniversário:", txtAniversario);
        adicionaCampo(pnCampos, "Endereço:", txtEndereco);
        adicionaCampo(pnCampos, "CEP:", txtCEP);
        adicionaCampo(pnCampos, "Bairro:", txtBairro);
        adicionaCampo(pnCampos, "Cidade:", txtCidade);
        adicionaCampo(pnCampos, "Estado:", txtEstado);
        adicionaCampo(pnCampos, "DDD / Telefone 1:", painelFone(txtDDD1, txtFone1));
        adicionaCampo(pnCampos, "DDD / Telefone 2:", painelFone(txtDDD2, txtFone2));
        adicionaCampo(pnCampos, "DDD / Telefone 3:", painelFone(txtDDD3, txtFone3));
        adicionaCampo(pnCampos, "E-mail:", txtEmail);
        adicionaCampo(pnCampos, "Observação:", txtOBS);

        JButton btSalvar = new JButton("Salvar");
        btSalvar.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                btSalvarActionPerformed(evt);
            }
        });
        JButton btCancelar = new JButton("Cancelar");
        btCancelar.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                dispose();
            }
        });
        JPanel pnBotoes = new JPanel();
        pnBotoes.add(btSalvar);
        pnBotoes.add(btCancelar);

        getContentPane().add(pnCampos, BorderLayout.CENTER);
        getContentPane().add(pnBotoes, BorderLayout.SOUTH);
        pack();
        setLocationRelativeTo(parent);
    }

    private void adicionaCampo(JPanel painel, String rotulo, JComponent campo) {
        painel.add(new JLabel(rotulo));
        painel.add(campo);
    }

    private JPanel painelFone(JTextField ddd, JTextField fone) {
        // A left-aligned flow with no gaps keeps the DDD box and the number box side by side
        // inside one grid cell.
        JPanel painel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        painel.add(ddd);
        painel.add(fone);
        return painel;
    }

    public void CarregarUsuario(int codigo) {
        this.codigo = codigo;
        // The whole object is replaced by the stored record; for an unknown code PersistenciaTest
        // shows that the record comes back with an empty Nome, not null.
        contato = principal.getBD().getContatoByCodigo(codigo);
        txtNome.setText(contato.Nome);
        txtCPF.setText(contato.CPF);
        // A blank stored birthday is left as the mask's empty form instead of being set to "".
        if (!contato.Aniversario.equals("")) {
            txtAniversario.setText(contato.Aniversario);
        }
        txtEndereco.setText(contato.Endereco);
        txtCEP.setText(contato.CEP);
        txtBairro.setText(contato.Bairro);
        txtCidade.setText(contato.Cidade);
        txtEstado.setText(contato.Estado);
        txtDDD1.setText(contato.DDD1);
        txtFone1.setText(contato.Fone1);
        txtDDD2.setText(contato.DDD2);
        txtFone2.setText(contato.Fone2);
        txtDDD3.setText(contato.DDD3);
        txtFone3.setText(contato.Fone3);
        txtEmail.setText(contato.Email);
        txtOBS.setText(contato.OBS);
    }

    /**
     * Nome, DDD1 and Fone1 are required, as in clsImportarAgenda.validaContato.
     */
    private void btSalvarActionPerformed(ActionEvent evt) {
        contato.Nome = txtNome.getText().trim();
        contato.CPF = txtCPF.getText().trim();
        // Not trimmed, so an empty date reaches the database as "  /  /    ". PersistenciaTest
        // shows that this is stored as "" on add, while on edit it leaves the saved date
        // unchanged.
        contato.Aniversario = txtAniversario.getText();
        contato.Endereco = txtEndereco.getText().trim();
        contato.CEP = txtCEP.getText().trim();
        contato.Bairro = txtBairro.getText().trim();
        contato.Cidade = txtCidade.getText().trim();
        contato.Estado = txtEstado.getText().trim();
        contato.DDD1 = txtDDD1.getText().trim();
        contato.Fone1 = txtFone1.getText().trim();
        contato.DDD2 = txtDDD2.getText().trim();
        contato.Fone2 = txtFone2.getText().trim();
        contato.DDD3 = txtDDD3.getText().trim();
        contato.Fone3 = txtFone3.getText().trim();
        contato.Email = txtEmail.getText().trim();
        contato.OBS = txtOBS.getText().trim();
        // Contacts without a classification get "T"; a classification loaded for an edit is kept.
        if (contato.Classificacao == null || contato.Classificacao.equals("")) {
            contato.Classificacao = "T";
        }

        // This check runs after the copy, so when it fails the dialog stays open and contato
        // already holds the typed values.
        if (contato.Nome.equals("") || contato.DDD1.equals("") || contato.Fone1.equals("")) {
            JOptionPane.showMessageDialog(this, "Informe o Nome, o DDD e o Telefone 1 do contato.", getTitle(), JOptionPane.INFORMATION_MESSAGE);
            return;
        }

        // The code decides between add and edit: 0 inserts a new row, anything else updates that
        // code.
        if (codigo == 0) {
            principal.getBD().adicionaContato(contato);
        } else {
            principal.getBD().editaContato(contato, codigo);
        }
        // The dialog only closes after a successful save; Cancelar disposes without writing
        // anything.
        dispose();
    }

    private JTextField txtNome;
    private JTextField txtCPF;
    private JFormattedTextField txtAniversario;
    private JTextField txtEndereco;
    private JTextField txtCEP;
    private JTextField txtBairro;
    private JTextField txtCidade;
    private JTextField txtEstado;
    private JTextField txtDDD1;
    private JTextField txtFone1;
    private JTextField txtDDD2;
    private JTextField txtFone2;
    private JTextField txtDDD3;
    private JTextField txtFone3;
    private JTextField txtEmail;
    private JTextField txtOBS;
}
