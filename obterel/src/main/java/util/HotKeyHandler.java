/*
 * Registers Ctrl+F2 as a system-wide hot key under identifier 1 when constructed. On that key it
 * calls principal.openAgenda(true), and it prints every identifier it is notified about.
 */
package util;

import java.awt.event.KeyEvent;

import com.melloware.jintellitype.HotkeyListener;
import com.melloware.jintellitype.JIntellitype;

import obterel.frmPrincipal;

public class HotKeyHandler implements HotkeyListener {

    //CTRL+ F2
    private static final int CTRLF2 = 1;
    private frmPrincipal principal = null;
    
    public HotKeyHandler(frmPrincipal _principal) {
        this.principal = _principal;        
        JIntellitype.getInstance().registerHotKey(CTRLF2, JIntellitype.MOD_CONTROL, KeyEvent.VK_F2);
    }

    public void onHotKey(int aIdentifier) {
        switch (aIdentifier) {
            case CTRLF2:
                //CTRL+F2 is the only hot key registered
                System.out.println("CTRL+ F2 detectado!");      
                this.principal.openAgenda(true);
                break;
        }
        // Runs for every identifier, including ones with no case above.
        System.out.println("WM_HOTKEY message received " + Integer.toString(aIdentifier));
    }
}
