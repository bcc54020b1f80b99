package obterel.agenda;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Vector;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

import obterel.frmPrincipal;

import util.ExtensionFileFilter;
import util.clsContato;

public class clsImportarAgenda {

    private JFileChooser fc = null;
    private FileReader input = null;
    private BufferedReader bufRead = null;
    private StringBuffer strBfArquivo = null;
    private String linha = null;
    private int numOpcao = 0;
    private int numAgendaItem = 0;
    private int numZeros = 0;
    private int numLinha = 0;
    private frmPrincipal principal = null;

    public clsImportarAgenda(frmPrincipal principal) {
        this.principal = principal;
    }

    public void executaImportacao() {

        if (getImportarCsvJanelaVisualizar()) {

            // The file is read a second time here, reopened from the chooser's selection; the
            // first pass only checked that it has a header plus at least one line.
            Vector listaContatos = getImportarCsvArquivoDados();

            if (listaContatos == null) {
                JOptionPane.showMessageDialog(null, "Não foi possível ler o arquivo. Nenhum contato foi importado.", "ObteRel - Importar Agenda", JOptionPane.ERROR_MESSAGE);
            } else {

                if (listaContatos.size() > 0) {

                    // Rows are validated and inserted one at a time, so a rejected row only logs
                    // its index and the rest still go in. The index counts from the first data
                    // row, so it is one less than the file line after the header.
                    for (int f = 0; f < listaContatos.size(); f++) {
                        clsContato contato = (clsContato) listaContatos.get(f);
                        if (validaContato(contato)) {
                            principal.getBD().adicionaContato(contato);
                        } else {
                            System.out.println("erro linha: " + f);
                        }
                    }
                }

            } //if: listaContatos != null
        } //if: metodo que recebe o arquivo
    } // metodo que import a agenda e grava no BD

    /**
     * Opens the chooser filtered to .csv and reads the whole file once. Returns true only when a
     * file was approved, opened and holds at least two lines (header plus one contact). Empty or
     * one-line files and read errors return false and nothing is imported. The reader is closed
     * once the lines are counted.
     */
    private boolean getImportarCsvJanelaVisualizar() {

        boolean flaOK = true;

        fc = new JFileChooser();

        fc.setDialogType(JFileChooser.OPEN_DIALOG);

        fc.setDialogTitle("Abrir Arquivo");

        //Filtra somente por extensao .csv
        final String[] arrStrExt = {"csv", "CSV"};
        final String strExt = "csv / CSV";
        FileFilter filter = new ExtensionFileFilter(strExt, arrStrExt);
        fc.setFileFilter(filter);


        if (fc.showOpenDialog(fc) != JFileChooser.APPROVE_OPTION) {
            return false;
        }

        final File fileName = fc.getSelectedFile();

        //tenta ler o arquivo selecionado
        try {

            input = new FileReader(fileName);

        } catch (FileNotFoundException ex) {

            flaOK = false;
            ex.printStackTrace();
            return false;

        }

        bufRead = new BufferedReader(input);
        strBfArquivo = new StringBuffer();
        linha = null;
        numLinha = 0;


        //joga o arquivo em um StringBuffer
        try {

            // Lines are appended without separators, so the buffer holds the file run together;
            // only the line count is used afterwards.
            while ((linha = bufRead.readLine()) != null) {

                strBfArquivo.append(linha);
                numLinha++;

            } //fim do while
            bufRead.close();

            if (numLinha <= 1) { //exige o cabecalho e pelo menos 1 contato

                return false;

            }

        } catch (IOException ex) {

            ex.printStackTrace();
            return false;

        } catch (Exception ex) {

            ex.printStackTrace();
            return false;

        }

        flaOK = true;

        return flaOK;

    }

    /**
     * Parses the selected file into clsContato objects, skipping the first line as a header.
     * Fields are split on ";". Any exception while parsing a row, such as a line with fewer than 8
     * fields, discards the whole list and returns null; the reader is closed either way.
     */
    public Vector getImportarCsvArquivoDados() {

        Vector lista = new Vector();

        boolean simplificado = false;

        try {

            final File fileName = fc.getSelectedFile();

            //tenta ler o arquivo selecionado
            try {

                input = new FileReader(fileName);

            } catch (FileNotFoundException ex) {

                return null;

            }

            bufRead = new BufferedReader(input);
            strBfArquivo = new StringBuffer();
            linha = null;
            numLinha = 0;

            while ((linha = bufRead.readLine()) != null) {

                String novaLinha = linha;

                /*Monta Agenda*/
                // The -1 limit keeps empty trailing fields, such as a missing birthday or CPF.
                String[] arrAgenda = novaLinha.split(";", -1);

                // The layout is decided per line: 8 fields is the short form and 16 the full form.
                // Any other count keeps the previous line's choice, so a 12-field line after a
                // 16-field line still reads indexes 8 to 15 and fails.
                if (arrAgenda.length == 8) {
                    simplificado = true;
                } else {
                    if (arrAgenda.length == 16) {
                        simplificado = false;
                    }
                } //fim: verifica o tipo de csv

                //pula a primeira linha do cabecalho                  
                if (numLinha >= 1) {

                    clsContato contato = new clsContato();

                    contato.Classificacao = arrAgenda[0];
                    contato.Nome = arrAgenda[1];

                    contato.DDD1 = arrAgenda[2];
                    contato.Fone1 = arrAgenda[3];
                    contato.DDD2 = arrAgenda[4];
                    contato.Fone2 = arrAgenda[5];
                    contato.DDD3 = arrAgenda[6];
                    contato.Fone3 = arrAgenda[7];
                    // The short form has no birthday column, so a blank date mask in the
                    // dd/mm/yyyy shape is used.
                    contato.Aniversario = "  /  /    ";

                    if (!simplificado) {

                        contato.Email = arrAgenda[8];
                        contato.Endereco = arrAgenda[9];
                        contato.CEP = arrAgenda[10];
                        contato.Bairro = arrAgenda[11];
                        contato.Cidade = arrAgenda[12];
                        contato.Estado = arrAgenda[13];
                        contato.CPF = arrAgenda[14];
                        contato.Aniversario = arrAgenda[15];
                    }

                    lista.add(contato);

                }

                // Counted after the check, so the first line read (numLinha 0) is always treated
                // as the header.
                numLinha++;

            } //fim do while

        } catch (Exception ex) {
            ex.printStackTrace();
            lista = null;
        }

        //fecha o leitor de arquivo 
        try {

            // Close failures are ignored; the list is already complete, or null, at this point.
            bufRead.close();
            input.close();

        } //try
        catch (IOException ex) {

        } //catch

        return lista;

    }

    /**
     * Returns false when Nome, DDD1 or Fone1 is empty, or when any of the three phone numbers
     * already belongs to a stored contact. An empty Classificacao is changed to "T" on the passed
     * object. A null contact returns true.
     */
    private boolean validaContato(clsContato contato) {
        boolean retorno = true;

        if (contato != null) {

            if (contato.Classificacao.equals("")) {
                contato.Classificacao = "T";
            }

            if (contato.Nome.equals("")) {
                return false;
            }

            if (contato.DDD1.equals("")) {
                return false;
            }

            if (contato.Fone1.equals("")) {
                return false;
            }


            // Every lookup must return a contact object, because .Nome is read without a null
            // check. An unknown number has to give an empty Nome, otherwise every row would count
            // as a duplicate.
            String nome1 = principal.getBD().getContatoByNumeroTel(contato.DDD1, contato.Fone1).Nome;
            String nome2 = principal.getBD().getContatoByNumeroTel(contato.DDD2, contato.Fone2).Nome;
            String nome3 = principal.getBD().getContatoByNumeroTel(contato.DDD3, contato.Fone3).Nome;

            if (!nome1.equals("") || !nome2.equals("") || !nome3.equals("")) {
                System.out.println("numero ja existe cadastrado para o contato:" + nome1 + " " + nome2 + " " + nome3);
                return false;
            }

            retorno = true;

        }
        return retorno;

    }
}
