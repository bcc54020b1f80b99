/*
 * Builds an on-screen, paginated preview of a call report and sends a print-sized copy of it to
 * the printer. The constructor runs CarregarRelatorio, which sizes and centres a white sheet panel
 * (CentralizaPagina), draws the header on it (MontaCabecRelatorio, which first sets margins and
 * fonts in InicializaVariaveis), then fills rows through MontaRelatorio and AdicionaLinha, closing
 * a sheet and opening a new one every 50 rows. The sheets sit stacked in pnImpressao with only one
 * visible at a time; the navigation buttons swap the visible one, and the scrollbar slides it
 * vertically through AtualizaScroll. When the dialog opens, a second instance in compact print
 * mode is built at a smaller sheet size, and Imprimir hands each of its sheets to clsImprimir.
 */
package obterel;

import util.clsAvisoOnline;
import util.clsConfig;
import util.clsImprimir;
import util.clsUtil;

/**
 * Modal dialog whose behaviour depends on bImpressao: false for the visible preview, true for the
 * print copy that formWindowOpened builds and that is not made visible in this class.
 */
public class frmVisualizarImpressao extends javax.swing.JDialog {

    private clsImprimir impressora;
    private clsUtil util;
    /**
     * Captured once in the constructor from clsUtil.getAgora, so every sheet header shows the same
     * timestamp.
     */
    private String dataHora;
    /**
     * Screen size; the dialog is sized to it, and CentralizaPagina centres sheets within its
     * width.
     */
    private java.awt.Dimension tela = java.awt.Toolkit.getDefaultToolkit().getScreenSize();
    /**
     * Last header separator; kept in a field because MontaRelatorio copies its size for each
     * page-footer separator.
     */
    private javax.swing.JSeparator sep3 = new javax.swing.JSeparator();
    /**
     * Report rows; MontaRelatorio casts each element to clsAvisoOnline.
     */
    private java.util.Vector lstDados;
    private clsConfig config;
    /**
     * Margins in pixels (left, top, right, bottom), recomputed from the sheet width by
     * InicializaVariaveis.
     */
    private double bordaE;
    private double bordaS;
    private double bordaD;
    private double bordaI;
    /**
     * Half the usable width; header items are sized and placed from it, and full-width items span
     * twice this value.
     */
    private double dbMeioPg;
    private int iFonteSize = 13;
    /**
     * Y coordinate where the next row goes; each header build resets it and AdicionaLinha advances
     * it.
     */
    private int YproxLinha = 0;
    private int espLinha = 0;
    private int totalPaginas = 1;
    /**
     * Print-mode copy of this dialog, created in formWindowOpened and read by Imprimir.
     */
    private frmVisualizarImpressao fVImpressao;
    /**
     * Sheet being filled while MontaRelatorio runs; afterwards, the sheet currently shown.
     */
    private javax.swing.JPanel pnPapelAux;
    /**
     * Finished sheets in page order; index 0 is page 1.
     */
    private java.util.Vector lstPapeis;
    /**
     * Sheet size in pixels; public so formWindowOpened can shrink it for the print copy before
     * calling CarregarRelatorio again.
     */
    public int iWPapel = 1024;
    public int iHPapel = 1701;
    /**
     * Switches to the compact print layout: smaller font, no line spacing, zero margins and the
     * pixel nudges applied throughout the layout code.
     */
    public boolean bImpressao = false;
    private javax.swing.JButton btAvancar;
    private javax.swing.JButton btAvancarTudo;
    private javax.swing.JButton btConfigurar;
    private javax.swing.JButton btImprimir;
    private javax.swing.JButton btVoltar;
    private javax.swing.JButton btVoltarTudo;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JPasswordField jPasswordField1;
    private javax.swing.JLabel lblTotalPaginas;
    private javax.swing.JPanel pnBotoes;
    private javax.swing.JPanel pnImpressao;
    private javax.swing.JPanel pnPapel;
    private javax.swing.JScrollBar scrollImpressao;
    private javax.swing.JTextField txtPagina;

    public frmVisualizarImpressao(frmRelatorio rel, clsConfig config, java.util.Vector lstDados){
        super();
        this.setModal(true);
        this.setLocationRelativeTo(rel);
        // Overrides the placement relative to rel just above; together with setSize below, the
        // dialog covers the screen from its top-left corner.
        this.setLocation(0,0);
        // Must run before anything below, which reads or changes the widgets it creates.
        initComponents();
        this.lstDados = lstDados;
        this.config = config;
        util = new clsUtil();
        dataHora = util.getAgora();
        btConfigurar.setVisible(false);
        setSize(tela.width, tela.height);
        // clsImprimir receives this dialog and the placeholder sheet; Imprimir later repoints its
        // pnPapel at each print sheet.
        impressora = new clsImprimir(this);
        impressora.pnPapel = this.pnPapel;
        // Null layouts let the absolute sizes and positions set by CentralizaPagina and
        // AdicionaLinha stand, instead of the GroupLayout from initComponents.
        pnImpressao.setLayout(null);
        pnPapel.setLayout(null);
        lstPapeis = new java.util.Vector();
        // Runs with the default 1024x1701 sheet in screen mode; a print copy is rebuilt afterwards
        // with its own size.
        CarregarRelatorio();
    }

    /**
     * Rebuilds every sheet from lstDados at the current iWPapel/iHPapel and bImpressao. The first
     * sheet is sized, centred and given its header before MontaRelatorio starts adding rows to it.
     */
    public void CarregarRelatorio(){
        lstPapeis.removeAllElements();
        pnPapelAux = new javax.swing.JPanel();
        pnPapelAux.setBackground(new java.awt.Color(255, 255, 255));
        pnPapelAux.setBorder(javax.swing.BorderFactory.createBevelBorder(0));
        pnPapelAux.setLayout(null);
        pnPapelAux.setSize(iWPapel,iHPapel);
        CentralizaPagina(pnPapelAux);
        MontaRelatorio(pnPapelAux);
    }

    /**
     * Margins scale with the sheet width: left is 2/210 of it, top is twice the left, and right
     * and bottom are 3/210. For a 1024-wide sheet: bordaE ≈ 9.75, bordaS ≈ 19.50, bordaD ≈ 14.63,
     * dbMeioPg = 512 − 24.38 ≈ 487.6. Screen mode uses a 13-point font with 10 px between lines.
     */
    private void InicializaVariaveis(javax.swing.JPanel pnNovo){
        bordaE = (pnNovo.getSize().getWidth() * 2.0) / 210.0;
        bordaS = (bordaE * 2.0);
        bordaD = (pnNovo.getSize().getWidth() * 3.0) / 210.0;
        bordaI = bordaD;
        dbMeioPg = ((pnNovo.getSize().getWidth() / 2.0) - (bordaD + bordaE));
        iFonteSize = 13;
        espLinha = 10;
        // Print mode zeroes the left, top and right margins and the line spacing, and uses half
        // the full width, e.g. 297.5 for a 595-wide sheet; bordaI keeps its width-based value.
        if(bImpressao){
            iFonteSize = 8;
            espLinha = 0;
            bordaE = 0.0;
            bordaS = 0.0;
            bordaD = 0.0;
            dbMeioPg = (pnNovo.getSize().getWidth() / 2.0);
        }
    }

    /**
     * Sizes the sheet to iWPapel×iHPapel (0×0 if iWPapel is 0) and centres it horizontally in the
     * screen width left of the scrollbar. It then sets the scrollbar range for that sheet height
     * and draws the header, which also resets YproxLinha for a fresh page.
     */
    private void CentralizaPagina(javax.swing.JPanel pnNovo){
        double x, y, width=0, height=0;
        if(iWPapel!=0){
            width = this.iWPapel;
            height = this.iHPapel;
        }
        pnNovo.setSize((int)width,(int)height);
        // Available area: screen width minus the scrollbar width, and screen height minus (the
        // preview panel's y + 24).
        width = tela.width - this.scrollImpressao.getSize().width;
        height = tela.height - (this.pnImpressao.getLocation().getY() + 24.0);
        // Centres horizontally; y is fixed at 10, the same top offset AtualizaScroll restores at
        // scroll position 0.
        x = (width - pnNovo.getSize().getWidth()) / 2.0;
        y = 10.0;
        pnNovo.setLocation((int)x, (int)y);
        x = width;
        // The scrollbar's left edge goes 10 px left of the available width, and the scrollbar is
        // 10 px shorter than the available height.
        this.scrollImpressao.setLocation((int)(x-10.0),0);
        this.scrollImpressao.setSize((int)this.scrollImpressao.getSize().getWidth(),(int)(height - 10.0));
        // Scroll range is how far the sheet overhangs the scrollbar height, plus line spacing;
        // espLinha still holds the value from the last InicializaVariaveis run, which is 0 for the
        // very first sheet. Example: sheet 1701, scrollbar 700, espLinha 10 gives maximum 1011 and
        // unit increment 202.
        x = pnNovo.getSize().height - this.scrollImpressao.getSize().height + espLinha;
        if(x > 0){
            this.scrollImpressao.setMaximum((int)x);
            this.scrollImpressao.setUnitIncrement((int)(x/5.0));
        } else {
            // A sheet that fits needs no scrolling, so the range collapses to 0.
            this.scrollImpressao.setMaximum(0);
        }
        // The header is built last because it is where InicializaVariaveis sets the margins, font
        // and spacing that the following rows use.
        MontaCabecRelatorio(pnNovo);
    }

    /**
     * Draws the fixed header: title and timestamp on one line, a separator, the centred report
     * title, another separator, seven column captions and a closing separator. Each item's y is
     * the previous item's bottom plus espLinha, with small fixed nudges in print mode. Screen
     * trace for a 1024×1701 sheet: title at 19, sep1 at 49, report title at 64, sep2 at 94,
     * captions at 99, sep3 at 119.
     */
    private void MontaCabecRelatorio(javax.swing.JPanel pnNovo){
        InicializaVariaveis(pnNovo);
        int iX = 0, iY = 0, iPosX = 0;
        java.awt.Font fonte = new java.awt.Font("Tahoma", 1, iFonteSize);
        javax.swing.JLabel lblTitulo = new javax.swing.JLabel("OBTEREL - Controle do Aparelho IC Concept");
        javax.swing.JLabel lblDataHora = new javax.swing.JLabel(dataHora);
        javax.swing.JSeparator sep1 = new javax.swing.JSeparator();
        javax.swing.JLabel lblRelLigacoes = new javax.swing.JLabel("RELATÓRIO DAS LIGAÇõES");
        javax.swing.JSeparator sep2 = new javax.swing.JSeparator();
        javax.swing.JLabel lblCategoria = new javax.swing.JLabel("Categoria");
        javax.swing.JLabel lblTelefone = new javax.swing.JLabel("Telefone");
        javax.swing.JLabel lblData = new javax.swing.JLabel("Data");
        javax.swing.JLabel lblHora = new javax.swing.JLabel("Hora");
        javax.swing.JLabel lblDuracao = new javax.swing.JLabel("Duração");
        javax.swing.JLabel lblLigacoes = new javax.swing.JLabel("Ligações");
        javax.swing.JLabel lblNome = new javax.swing.JLabel("Nome");
        sep3 = new javax.swing.JSeparator();

        lblTitulo.setFont(fonte);
        lblTitulo.setSize((int)dbMeioPg,20);
        lblTitulo.setLocation((int)bordaE, (int)bordaS);
        pnNovo.add(lblTitulo);

        // deriveFont(0) keeps Tahoma and the size but drops bold for the timestamp.
        fonte = fonte.deriveFont(0);
        lblDataHora.setFont(fonte);
        lblDataHora.setSize((int)dbMeioPg,20);
        lblDataHora.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        // The timestamp fills the right half, right-aligned; print mode shifts it 15 px left.
        if(bImpressao) lblDataHora.setLocation((int)dbMeioPg-15, (int)bordaS);
        else lblDataHora.setLocation((int)dbMeioPg, (int)bordaS);
        pnNovo.add(lblDataHora);

        sep1.setSize((int)(dbMeioPg*2.0), 5);
        iX = (int)bordaE;
        iY = (int)(lblTitulo.getSize().getHeight() + lblTitulo.getLocation().getY()) + espLinha;
        if(bImpressao) iY += 3;
        sep1.setLocation(iX,iY);
        pnNovo.add(sep1);

        // The report title is 5 points larger than the base font and centred across the full
        // width.
        fonte = new java.awt.Font("Tahoma", 1, iFonteSize + 5);
        lblRelLigacoes.setFont(fonte);
        lblRelLigacoes.setSize((int)(dbMeioPg*2.0),20);
        lblRelLigacoes.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        iY = (int)(sep1.getSize().getHeight() + sep1.getLocation().getY()) + espLinha;
        if(bImpressao) iY += 2;
        lblRelLigacoes.setLocation((int) bordaE, iY);
        pnNovo.add(lblRelLigacoes);

        sep2.setSize((int)(dbMeioPg*2.0), 5);
        iX = (int)bordaE;
        iY = (int)(lblRelLigacoes.getSize().getHeight() + lblRelLigacoes.getLocation().getY()) + espLinha;
        if(bImpressao) iY += 5;
        sep2.setLocation(iX,iY);
        pnNovo.add(sep2);

        fonte = new java.awt.Font("Tahoma", 1, iFonteSize);
        iY = (int)(sep2.getSize().getHeight() + sep2.getLocation().getY());
        // Seven equal columns over the width minus the left and right margins; the int cast comes
        // before the division. 1024 wide: (int)999.6 / 7 = 142; print, 595 wide: 595 / 7 − 3 = 82.
        iX = (int)(pnNovo.getSize().getWidth()-(bordaD+bordaE))/7;
        if(bImpressao){
            // Print mode pulls the caption row 8 px up and narrows each column by 3 px;
            // AdicionaLinha applies the same shifts, so rows line up under the captions.
            iY -= 8;
            iX -= 3;
        }
        lblCategoria.setFont(fonte);
        lblCategoria.setSize(iX,20);
        lblCategoria.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        iPosX = (int)bordaE;
        lblCategoria.setLocation(iPosX, iY);
        pnNovo.add(lblCategoria);

        lblTelefone.setFont(fonte);
        lblTelefone.setSize(iX,20);
        lblTelefone.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        // Columns are laid edge to edge from bordaE; the first two advance by the previous label's
        // width and the rest by iX, which is the same value.
        iPosX = (int)(iPosX + lblCategoria.getSize().getWidth());
        lblTelefone.setLocation(iPosX, iY);
        pnNovo.add(lblTelefone);

        lblData.setFont(fonte);
        lblData.setSize(iX,20);
        lblData.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        iPosX = (int)(iPosX + lblTelefone.getSize().getWidth());
        lblData.setLocation(iPosX, iY);
        pnNovo.add(lblData);

        lblHora.setFont(fonte);
        lblHora.setSize(iX,20);
        lblHora.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        iPosX += iX;
        lblHora.setLocation(iPosX, iY);
        pnNovo.add(lblHora);

        lblDuracao.setFont(fonte);
        lblDuracao.setSize(iX,20);
        lblDuracao.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        iPosX += iX;
        lblDuracao.setLocation(iPosX, iY);
        pnNovo.add(lblDuracao);

        lblLigacoes.setFont(fonte);
        lblLigacoes.setSize(iX,20);
        lblLigacoes.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        iPosX += iX;
        lblLigacoes.setLocation(iPosX, iY);
        pnNovo.add(lblLigacoes);

        lblNome.setFont(fonte);
        lblNome.setSize(iX,20);
        lblNome.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        iPosX += iX;
        lblNome.setLocation(iPosX, iY);
        pnNovo.add(lblNome);

        sep3.setSize((int)(dbMeioPg*2.0), 10);
        iX = (int)bordaE;
        iY = (int)(lblLigacoes.getSize().getHeight() + lblLigacoes.getLocation().getY());
        if(bImpressao) iY -= 3;
        sep3.setLocation(iX,iY);
        pnNovo.add(sep3);

        // Rows start below sep3 plus line spacing: 119 + 10 + 10 = 139 on screen, 69 + 10 + 0 = 79
        // in print.
        YproxLinha = (int)(sep3.getSize().getHeight() + sep3.getLocation().getY()) + espLinha;
    }

    /**
     * Places rows on the current sheet, 50 per sheet. Each full sheet is closed with a footer
     * separator and an "n/total" page label, hidden, stored in lstPapeis, and replaced by a fresh
     * centred sheet with its header. Precondition: lstDados must not be empty, since the first
     * stored sheet is fetched at the end.
     */
    private void MontaRelatorio(javax.swing.JPanel pnNovo){
        // Footer y is the sheet height minus three top margins, e.g. 1701 − (int)58.5 = 1643 on
        // screen; print mode uses 822 − 100 = 722. The 50th screen row starts at 139 + 49×30 =
        // 1609 and ends at 1629, above this line.
        int limitInf = iHPapel - (int)(bordaS * 3.0);
        if(bImpressao) limitInf = iHPapel - 100;
        java.awt.Font fonte = new java.awt.Font("Tahoma", 0, iFonteSize);
        clsAvisoOnline avisoOnline;
        int totalPg, linhasPorFolha = 50;
        lstPapeis.removeAllElements();
        // The designer placeholder sheet is hidden; the generated sheets take its place.
        pnPapel.setVisible(false);
        // Adding the sheet here makes it a child of the preview area before any rows land on it.
        pnImpressao.add(pnNovo);

        // The page count rounds up: 120 rows give 120/50 = 2, plus 1 for the remainder, so 3.
        totalPg = this.lstDados.size()/linhasPorFolha;
        if(lstDados.size() % linhasPorFolha != 0) totalPg++;

        for(int i=0;i < lstDados.size();i++){
            avisoOnline = (clsAvisoOnline)lstDados.elementAt(i);
            AdicionaLinha(pnNovo, avisoOnline.Categoria, avisoOnline.Numero, avisoOnline.Data, avisoOnline.Hora, avisoOnline.Duracao, avisoOnline.Tipo);
            // After every 50th row (i = 49, 99, …) the sheet is full and is closed here.
            if( ((i+1) % linhasPorFolha == 0) && i>0){
                javax.swing.JSeparator sTemp = new javax.swing.JSeparator();
                sTemp.setSize(sep3.getWidth(), sep3.getHeight());
                sTemp.setLocation((int)bordaE,limitInf);
                pnNovo.add(sTemp);
                // The page number is the count of sheets already stored plus one, over totalPg.
                javax.swing.JLabel lblNroPagina = new javax.swing.JLabel(String.valueOf(lstPapeis.size()+1)+"/"+String.valueOf(totalPg));
                if(bImpressao)
                    lblNroPagina.setLocation((int)dbMeioPg, limitInf+5);
                else
                    lblNroPagina.setLocation((int)dbMeioPg, limitInf+10);
                lblNroPagina.setSize((int)dbMeioPg, 20);
                lblNroPagina.setFont(fonte);
                pnNovo.add(lblNroPagina);
                // Stored sheets start hidden; only the one chosen for display is made visible.
                pnNovo.setVisible(false);
                lstPapeis.addElement(pnNovo);
                pnImpressao.add(pnNovo);
                pnNovo = new javax.swing.JPanel();
                pnNovo.setBackground(new java.awt.Color(255, 255, 255));
                pnNovo.setBorder(javax.swing.BorderFactory.createBevelBorder(0));
                pnNovo.setLayout(null);
                pnNovo.setSize(iWPapel,iHPapel);
                // CentralizaPagina also rebuilds the header and resets YproxLinha, so the next row
                // lands at the top of the new sheet.
                CentralizaPagina(pnNovo);
            }
        }

        // Closes the partly filled last sheet. When the row count is an exact multiple of 50, the
        // sheet opened after the final full one gets no rows and is neither stored nor added to
        // the preview area.
        if(lstDados.size() % linhasPorFolha != 0){
            javax.swing.JSeparator sTemp = new javax.swing.JSeparator();
            sTemp.setSize(sep3.getWidth(), sep3.getHeight());
            sTemp.setLocation((int)bordaE,limitInf);
            pnNovo.add(sTemp);
            javax.swing.JLabel lblNroPagina = new javax.swing.JLabel(String.valueOf(lstPapeis.size()+1)+"/"+String.valueOf(totalPg));
            if(bImpressao)
                lblNroPagina.setLocation((int)dbMeioPg, limitInf+5);
            else
                lblNroPagina.setLocation((int)dbMeioPg, limitInf+10);
            lblNroPagina.setSize((int)dbMeioPg, 20);
            lblNroPagina.setFont(fonte);
            pnNovo.add(lblNroPagina);
            pnNovo.setVisible(false);
            lstPapeis.addElement(pnNovo);
            pnImpressao.add(pnNovo);
        }
        // Page 1 becomes the visible sheet, and the page total goes both to the label the
        // navigation reads and to the printer helper.
        pnPapelAux = (javax.swing.JPanel)lstPapeis.elementAt(0);
        pnPapelAux.setVisible(true);
        lblTotalPaginas.setText(String.valueOf(lstPapeis.size()));
        impressora.iTotalPag = lstPapeis.size();        
    }        

    /**
     * Adds one row of seven centred labels at YproxLinha on the given sheet, then moves YproxLinha
     * down by the label height plus espLinha. That is 30 px per row on screen, and 12 px in print
     * because each row is also pulled up 8 px. strLigacoes must not be null, since equals is
     * called on it.
     */
    private void AdicionaLinha(javax.swing.JPanel pnNovo, int iCategoria, String strTel, String strData, String strHora, String strDuracao, String strLigacoes){
        int iX = 0, iY = YproxLinha, iPosX = 0;
        java.awt.Font fonte = new java.awt.Font("Tahoma", 0, iFonteSize);
        javax.swing.JLabel lblCategoria, lblTelefone, lblData, lblHora, lblDuracao, lblNome, lblLigacoes;
        lblCategoria = new javax.swing.JLabel(String.valueOf(iCategoria));
        lblTelefone = new javax.swing.JLabel(strTel);
        lblData = new javax.swing.JLabel(strData);
        lblHora = new javax.swing.JLabel(strHora);
        lblDuracao = new javax.swing.JLabel(strDuracao);
        // The name column is always blank.
        lblNome = new javax.swing.JLabel("");

        // Direction code: "E" shows as received, "S" as dialled, and any other code gets a
        // fallback label.
        if(strLigacoes.equals("E")) lblLigacoes = new javax.swing.JLabel("Recebida");
        else if(strLigacoes.equals("S")) lblLigacoes = new javax.swing.JLabel("Discada");
        else lblLigacoes = new javax.swing.JLabel("N\ufffdo definido");

        // Same column width and print shifts as the header captions, so cells sit under their
        // captions.
        iX = (int)(pnNovo.getSize().getWidth()-(bordaD+bordaE))/7;
        if(bImpressao){
            iY -= 8;
            iX -= 3;
        }
        lblCategoria.setFont(fonte);
        lblCategoria.setSize(iX,20);
        lblCategoria.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        iPosX = (int)bordaE;
        lblCategoria.setLocation(iPosX, iY);
        // The numeric text set above is replaced: category 1 and categories 4 or 7 get their own
        // descriptions, and every other value shows as Especial.
        if(iCategoria == 1)
            lblCategoria.setText("Res./Com./Cel.");
        else if(iCategoria == 4 || iCategoria == 7)
            lblCategoria.setText("Telefone Público");
        else
            lblCategoria.setText("Especial");
        pnNovo.add(lblCategoria);

        lblTelefone.setFont(fonte);
        lblTelefone.setSize(iX,20);
        lblTelefone.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        iPosX += iX;
        lblTelefone.setLocation(iPosX, iY);
        pnNovo.add(lblTelefone);

        lblData.setFont(fonte);
        lblData.setSize(iX,20);
        lblData.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        iPosX += iX;
        lblData.setLocation(iPosX, iY);
        pnNovo.add(lblData);

        lblHora.setFont(fonte);
        lblHora.setSize(iX,20);
        lblHora.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        iPosX += iX;
        lblHora.setLocation(iPosX, iY);
        pnNovo.add(lblHora);

        lblDuracao.setFont(fonte);
        lblDuracao.setSize(iX,20);
        lblDuracao.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        iPosX += iX;
        lblDuracao.setLocation(iPosX, iY);
        pnNovo.add(lblDuracao);

        lblLigacoes.setFont(fonte);
        lblLigacoes.setSize(iX,20);
        lblLigacoes.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        iPosX += iX;
        lblLigacoes.setLocation(iPosX, iY);
        pnNovo.add(lblLigacoes);

        lblNome.setFont(fonte);
        lblNome.setSize(iX,20);
        lblNome.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        iPosX += iX;
        lblNome.setLocation(iPosX, iY);
        pnNovo.add(lblNome);

        // The next row starts below this one; all seven labels share the same y and height.
        YproxLinha = (int)(lblCategoria.getSize().getHeight() + lblCategoria.getLocation().getY()) + espLinha;
    }

    public int getTotalPapel(){
        return lstPapeis.size();
    }

    /**
     * Follows Vector.elementAt, so an index outside 0..size−1 throws
     * ArrayIndexOutOfBoundsException.
     */
    public javax.swing.JPanel getPapel(int idx){
        return (javax.swing.JPanel)lstPapeis.elementAt(idx);
    }

    /**
     * Prints from the print copy, not from the preview sheets. Each of fVImpressao's sheets, in
     * page order, becomes the current paper of both the copy and this dialog's clsImprimir, loses
     * its bevel border and is passed to ImprimirComponente. fVImpressao exists only after
     * formWindowOpened has run.
     */
    public void Imprimir()
    {
        for(int i = 0; i < fVImpressao.getTotalPapel(); i++)
        {
            fVImpressao.pnPapel = this.fVImpressao.getPapel(i);
            impressora.pnPapel = fVImpressao.pnPapel;
            // Removing the border keeps the bevel frame out of what ImprimirComponente receives;
            // the border is not put back afterwards.
            fVImpressao.pnPapel.setBorder(null);
            impressora.ImprimirComponente(fVImpressao.pnPapel);
        }
    }

    /**
     * Builds the button bar above the preview area; pnImpressao holds the placeholder sheet and
     * the vertical scrollbar whose changes drive AtualizaScroll. The constructor later replaces
     * pnImpressao's layout with absolute positioning.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        jPasswordField1 = new javax.swing.JPasswordField();
        pnBotoes = new javax.swing.JPanel();
        btImprimir = new javax.swing.JButton();
        btConfigurar = new javax.swing.JButton();
        btVoltarTudo = new javax.swing.JButton();
        btVoltar = new javax.swing.JButton();
        txtPagina = new javax.swing.JTextField();
        jLabel1 = new javax.swing.JLabel();
        lblTotalPaginas = new javax.swing.JLabel();
        btAvancar = new javax.swing.JButton();
        btAvancarTudo = new javax.swing.JButton();
        pnImpressao = new javax.swing.JPanel();
        scrollImpressao = new javax.swing.JScrollBar();
        pnPapel = new javax.swing.JPanel();

        jPasswordField1.setText("jPasswordField1");

        setTitle("Visualizar Impressão");
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        addWindowListener(new java.awt.event.WindowAdapter() {
            // Opening the dialog is what triggers building the print copy.
            public void windowOpened(java.awt.event.WindowEvent evt) {
                formWindowOpened(evt);
            }
            public void windowClosed(java.awt.event.WindowEvent evt) {
                // The print copy is only built once the preview has opened.
                if (fVImpressao != null) fVImpressao.dispose();
            }
        });

        pnBotoes.setBorder(javax.swing.BorderFactory.createEtchedBorder());

        btImprimir.setText("Imprimir");
        btImprimir.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btImprimirActionPerformed(evt);
            }
        });

        btConfigurar.setText("Configurar");
        btConfigurar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btConfigurarActionPerformed(evt);
            }
        });

        btVoltarTudo.setText("<<");
        btVoltarTudo.setToolTipText("Voltar a primeira página");
        btVoltarTudo.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btVoltarTudoActionPerformed(evt);
            }
        });

        btVoltar.setText("<");
        btVoltar.setToolTipText("Voltar uma página");
        btVoltar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btVoltarActionPerformed(evt);

            }
        });

        txtPagina.setHorizontalAlignment(javax.swing.JTextField.CENTER);
        txtPagina.setText("1");

        jLabel1.setText("de");

        lblTotalPaginas.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        lblTotalPaginas.setText("1");

        btAvancar.setText(">");
        btAvancar.setToolTipText("Próxima página");
        btAvancar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btAvancarActionPerformed(evt);
            }
        });

        btAvancarTudo.setText(">>");
        btAvancarTudo.setToolTipText("Última página");
        btAvancarTudo.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btAvancarTudoActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout pnBotoesLayout = new javax.swing.GroupLayout(pnBotoes);
        pnBotoes.setLayout(pnBotoesLayout);
        pnBotoesLayout.setHorizontalGroup(
                pnBotoesLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(pnBotoesLayout.createSequentialGroup()
                                .addComponent(btImprimir)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(btConfigurar)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(btVoltarTudo)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(btVoltar)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(txtPagina, javax.swing.GroupLayout.PREFERRED_SIZE, 30, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jLabel1)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(lblTotalPaginas, javax.swing.GroupLayout.PREFERRED_SIZE, 33, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(btAvancar)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(btAvancarTudo)
                                .addContainerGap(210, Short.MAX_VALUE))
        );
        pnBotoesLayout.setVerticalGroup(
                pnBotoesLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(pnBotoesLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                                .addComponent(btImprimir)
                                .addComponent(btVoltarTudo)
                                .addComponent(btVoltar)
                                .addComponent(btConfigurar)
                                .addComponent(txtPagina, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addComponent(jLabel1)
                                .addComponent(lblTotalPaginas)
                                .addComponent(btAvancar)
                                .addComponent(btAvancarTudo))
        );

        pnImpressao.setBackground(new java.awt.Color(204, 204, 204));
        pnImpressao.setBorder(javax.swing.BorderFactory.createEtchedBorder());

        // The maximum starts at 0 and is set for each sheet by CentralizaPagina.
        scrollImpressao.setBlockIncrement(100);
        scrollImpressao.setMaximum(0);
        scrollImpressao.addAdjustmentListener(new java.awt.event.AdjustmentListener() {
            public void adjustmentValueChanged(java.awt.event.AdjustmentEvent evt) {
                scrollImpressaoAdjustmentValueChanged(evt);
            }
        });

        pnPapel.setBackground(new java.awt.Color(255, 255, 255));
        pnPapel.setBorder(javax.swing.BorderFactory.createBevelBorder(0));

        javax.swing.GroupLayout pnPapelLayout = new javax.swing.GroupLayout(pnPapel);
        pnPapel.setLayout(pnPapelLayout);
        pnPapelLayout.setHorizontalGroup(
                pnPapelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGap(0, 639, Short.MAX_VALUE)
        );
        pnPapelLayout.setVerticalGroup(
                pnPapelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGap(0, 360, Short.MAX_VALUE)
        );

        javax.swing.GroupLayout pnImpressaoLayout = new javax.swing.GroupLayout(pnImpressao);
        pnImpressao.setLayout(pnImpressaoLayout);
        pnImpressaoLayout.setHorizontalGroup(
                pnImpressaoLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, pnImpressaoLayout.createSequentialGroup()
                                .addContainerGap()
                                .addComponent(pnPapel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(scrollImpressao, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
        );
        pnImpressaoLayout.setVerticalGroup(
                pnImpressaoLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addComponent(scrollImpressao, javax.swing.GroupLayout.DEFAULT_SIZE, 386, Short.MAX_VALUE)
                        .addGroup(pnImpressaoLayout.createSequentialGroup()
                                .addGap(11, 11, 11)
                                .addComponent(pnPapel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addGap(11, 11, 11))
        );

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addComponent(pnBotoes, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(pnImpressao, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addComponent(pnBotoes, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(pnImpressao, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        pack();
    }//GEN-END:initComponents

    /**
     * Passing total − 1 makes avancarPagina step to the last page; with one page it gets 0 and
     * lands on 1.
     */
    private void btAvancarTudoActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btAvancarTudoActionPerformed
        int idxMax = Integer.parseInt(lblTotalPaginas.getText());
        avancarPagina(idxMax-1);
    }//GEN-LAST:event_btAvancarTudoActionPerformed

    /**
     * idx is the current 1-based page. Nothing happens on page 1. Otherwise the previous sheet
     * replaces the visible one; a page typed past the total steps back to the last page.
     */
    private void voltarPagina(int idx){
        if(idx>1){
            idx = Math.min(idx - 1, Integer.parseInt(lblTotalPaginas.getText()));
            txtPagina.setText(String.valueOf(idx));
            // The old sheet is hidden before the new one is shown, so only one sheet is visible;
            // AtualizaScroll then applies the current scroll offset to it.
            pnPapelAux.setVisible(false);
            pnPapelAux = (javax.swing.JPanel)lstPapeis.elementAt(idx-1);
            pnPapelAux.setVisible(true);
            AtualizaScroll();
        }
    }    
        
    private void btVoltarTudoActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btVoltarTudoActionPerformed
        // Passing 2 makes voltarPagina step to page 1 from any page.
        voltarPagina(2);
    }//GEN-LAST:event_btVoltarTudoActionPerformed

    private void btVoltarActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btVoltarActionPerformed
        // Integer.parseInt throws NumberFormatException if the page field holds non-numeric text.
        int idx = Integer.parseInt(txtPagina.getText());
        voltarPagina(idx);
    }//GEN-LAST:event_btVoltarActionPerformed

    /**
     * Steps one page forward, capped at the total. If already on the last page, or past it, the
     * last page is shown.
     */
    private void avancarPagina(int idx){
        // The total comes from the label set by MontaRelatorio, so it matches the size of
        // lstPapeis; from page 3 of 3, min(4, 3) = 3.
        int idxMax = Integer.parseInt(lblTotalPaginas.getText());
        idx = Math.min(idx + 1, idxMax);
        txtPagina.setText(String.valueOf(idx));
        pnPapelAux.setVisible(false);
        pnPapelAux = (javax.swing.JPanel)lstPapeis.elementAt(idx-1);
        pnPapelAux.setVisible(true);
        AtualizaScroll();
    }    
        
    private void btAvancarActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btAvancarActionPerformed
        int idx = Integer.parseInt(txtPagina.getText());
        avancarPagina(idx);
    }//GEN-LAST:event_btAvancarActionPerformed

    private void formWindowOpened(java.awt.event.WindowEvent evt) {//GEN-FIRST:event_formWindowOpened
        // The copy gets no parent. Its constructor first builds a full-size screen layout; the
        // fields below then switch it to a 595×822 sheet in print mode, and CarregarRelatorio
        // rebuilds it. The copy is not made visible here; Imprimir only reads its sheets.
        fVImpressao = new frmVisualizarImpressao(null, this.config, this.lstDados);
        fVImpressao.iWPapel = 595;
        fVImpressao.iHPapel = 822;
        fVImpressao.bImpressao = true;
        fVImpressao.CarregarRelatorio();
    }//GEN-LAST:event_formWindowOpened

    private void btImprimirActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btImprimirActionPerformed
        Imprimir();
    }//GEN-LAST:event_btImprimirActionPerformed

    /**
     * Slides the visible sheet up by the scrollbar value and keeps its x. Value 0 puts it back at
     * y = 10, its starting offset; value 200 puts it at y = −200; at the scrollbar maximum it goes
     * 10 px higher still. A page number beyond the size of lstPapeis leaves everything unchanged.
     */
    private void AtualizaScroll(){
        int idx = Integer.parseInt(txtPagina.getText());
        if(lstPapeis.size()<idx) return;
        pnPapelAux = (javax.swing.JPanel)lstPapeis.get(idx-1);
        double x,y;
        x = pnPapelAux.getLocation().getX();
        y = this.scrollImpressao.getValue();
        y *=-1;
        if(y==0.0) y = 10.0;
        else if(this.scrollImpressao.getValue()==this.scrollImpressao.getMaximum()) y-=10.0;
        pnPapelAux.setLocation((int)x,(int)y);
    }
    
    private void scrollImpressaoAdjustmentValueChanged(java.awt.event.AdjustmentEvent evt) {//GEN-FIRST:event_scrollImpressaoAdjustmentValueChanged
        AtualizaScroll();
    }//GEN-LAST:event_scrollImpressaoAdjustmentValueChanged

    private void btConfigurarActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btConfigurarActionPerformed
        // Opens the printer settings through clsImprimir; the constructor hides the button that
        // triggers this.
        impressora.ConfigurarImpressora();
    }//GEN-LAST:event_btConfigurarActionPerformed

}
