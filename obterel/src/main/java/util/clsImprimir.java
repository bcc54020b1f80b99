/*
 * Prints one Swing component as a single page. Imprimir sizes the paper from the static pnPapel
 * panel, which must be set first, and hands this object to the printer job. The job then calls
 * print, which paints the component at the imageable origin with double buffering off.
 * ConfigurarImpressora instead installs a Pageable and shows the system print dialog.
 */
package util;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

import javax.swing.JPanel;
import javax.swing.RepaintManager;

public class clsImprimir implements Printable {

    private Component componentToBePrinted;
    private PrinterJob printJob;
    private Paper papel;
    private PageFormat pageFormat;
    public static JPanel pnPapel;
    /**
     * Page count reported by the Pageable from ConfigurarImpressora; static, so it is shared by
     * all instances.
     */
    public static int iTotalPag = 1;
    private Pageable documento;

    public clsImprimir(Component componentToBePrinted) {
        this.componentToBePrinted = componentToBePrinted;
        this.printJob = PrinterJob.getPrinterJob();
        this.papel = new Paper();
        pageFormat = new PageFormat();
    }

    public static void ImprimirComponente(Component c) {
        new clsImprimir(c).Imprimir();
    }

    public int getPagIni() {
        return 0;
    }

    public void ConfigurarImpressora() {
        // Returns the same pageFormat for every page index and no Printable of its own.
        documento = new Pageable() {
            @Override
            public int getNumberOfPages() {
                return iTotalPag;
            }

            @Override
            public PageFormat getPageFormat(int pageIndex) throws IndexOutOfBoundsException {
                return pageFormat;
            }

            @Override
            public Printable getPrintable(int pageIndex) throws IndexOutOfBoundsException {
                return null;
            }
        };
        printJob.setPrintable(this);
        printJob.defaultPage().setPaper(papel);
        printJob.setPageable(documento);

        printJob.printDialog();
    }

    public void Imprimir() {
        printJob.setJobName("OBTEREL - Controle do Aparelho IC Concept");
        // The imageable area is the panel size and the paper is 100 units wider, e.g. a 500×700
        // panel gives a 600×700 sheet.
        papel.setImageableArea(0.0, 0.0, pnPapel.getSize().getWidth(), pnPapel.getSize().getHeight());
        papel.setSize(pnPapel.getSize().getWidth() + 100.0, pnPapel.getSize().getHeight()); //small hack
        printJob.defaultPage().setPaper(papel);
        pageFormat.setOrientation(PageFormat.PORTRAIT);
        pageFormat.setPaper(papel);
        printJob.setPrintable(this, pageFormat);

        try {
            printJob.print();
        } catch (PrinterException pe) {
            System.out.println("Error printing: " + pe);
        }
    }

    @Override
    public int print(Graphics g, PageFormat pageFormat, int pageIndex) {
        // Only index 0 exists, so the whole component goes on one page whatever its size.
        if (pageIndex > 0) {
            return (Printable.NO_SUCH_PAGE);
        } else {
            Graphics2D g2d = (Graphics2D) g;
            g2d.translate(pageFormat.getImageableX(), pageFormat.getImageableY());
            // Swing paints directly to the printer graphics with double buffering off; it is
            // turned back on afterwards for screen painting.
            disableDoubleBuffering(componentToBePrinted);
            componentToBePrinted.paint(g2d);
            enableDoubleBuffering(componentToBePrinted);
            return (Printable.PAGE_EXISTS);
        }
    }

    public static void disableDoubleBuffering(Component c) {
        RepaintManager currentManager = RepaintManager.currentManager(c);
        currentManager.setDoubleBufferingEnabled(false);
    }

    public static void enableDoubleBuffering(Component c) {
        RepaintManager currentManager = RepaintManager.currentManager(c);
        currentManager.setDoubleBufferingEnabled(true);
    }
}
