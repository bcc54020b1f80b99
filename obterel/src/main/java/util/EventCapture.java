/*
 * Watches the system clipboard once a second and, while clipboard capture is switched on in the
 * configuration, turns newly copied text into a number to dial. Text is reduced to its digits and
 * passed to discarNovo only when its length falls within the configured minimum and maximum.
 */
package util;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

import org.apache.log4j.Logger;

import obterel.frmPrincipal;

public class EventCapture { 

    static final Logger logger = Logger.getLogger(EventCapture.class);
    private String atualString = "";
    private String prevString = "";
    private frmPrincipal principal;
    
    public EventCapture() {}
    
    public EventCapture(frmPrincipal pp) {
        this.principal = pp;
        // Clears the clipboard so text copied before startup is not treated as new.
        setClipboard("");
    }
    
    /**
     * Runs forever on the calling thread; every exception is logged and the loop goes on, still
     * waiting its second. A changed value is recorded in prevString even when its digit count is
     * rejected, so it is not re-checked.
     */
    public void EventCaptureLoop() {
        while (true) {
            try {
                if(principal.geticConcept().getConfig().isCapturaClipboard()) {
                atualString = getClipBoardString();
                // prevString keeps the raw text, not its digits, so the same number copied with
                // different formatting counts as new.
                if (!atualString.equals("") && !atualString.equals(prevString)) {
                    prevString = atualString;                    
                    atualString = atualString.replaceAll("\\D+", "");
                    // The minimum is inclusive and the maximum exclusive. With 8 and 12, "(11)
                    // 5555-0000" gives 10 digits and is dialed. Both limits are parsed on every
                    // pass, so a non-numeric setting throws and is logged by the catch below.
                    if(atualString.length() >= Integer.parseInt(principal.getConfig().getMinDigitosCaptura()) && atualString.length() < Integer.parseInt(principal.getConfig().getMaxDigitosCaptura())){
                        principal.geticConcept().discarNovo(atualString);
                        logger.info("Numero novo no clipboard: " + atualString);
                    } else {
                        logger.info("Clipboard descartado: " + atualString);
                    }
                }
                }
            } catch (Exception e) {
                logger.error("EventCaptureLoop", e);
            }
            try {
                Thread.sleep(1000);
            } catch (InterruptedException ex) {
                logger.error("EventCaptureLoop", ex);
            }
        }
    }

    /**
     * Returns the clipboard text, or "" when it holds no string or reading fails.
     */
    private String getClipBoardString() {
        String retorno = "";
        try {
            Transferable t = Toolkit.getDefaultToolkit()
                    .getSystemClipboard().getContents(null);
            if (t != null) {
                if (t.isDataFlavorSupported(DataFlavor.stringFlavor)) {
                    retorno = (String) t.getTransferData(DataFlavor.stringFlavor);
                }
            }
            // Puts the same Transferable back on the clipboard, leaving its content unchanged.
            Toolkit.getDefaultToolkit().getSystemClipboard().setContents(t, null);
        } catch (UnsupportedFlavorException e) {
            logger.error("getClipBoardString", e);
        } catch (IOException e) {
            e.printStackTrace();
            logger.error("getClipBoardString", e);
        }
        return retorno;
    }    
    
    /**
     * Static, so other classes can clear or set the clipboard; any failure is logged, not thrown.
     */
    public static void setClipboard(String str) {
        StringSelection ss = new StringSelection(str);
        try {
            Toolkit.getDefaultToolkit().getSystemClipboard().setContents(ss, null);
        } catch(Exception e) {
            logger.error("setClipboard", e);
            e.printStackTrace();
        }
    }
}
