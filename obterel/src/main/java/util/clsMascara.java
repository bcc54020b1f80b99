package util;

import java.text.ParseException;

import javax.swing.JFormattedTextField.AbstractFormatterFactory;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.MaskFormatter;

/**
 * Input masks for JFormattedTextField. Unfilled positions show a space, so an empty date field
 * reads "  /  /    ".
 */
public class clsMascara {

    /**
     * mascara uses MaskFormatter syntax, such as "##/##/####".
     */
    public static AbstractFormatterFactory criaMascara(String mascara) {
        try {
            MaskFormatter formatador = new MaskFormatter(mascara);
            formatador.setPlaceholderCharacter(' ');
            return new DefaultFormatterFactory(formatador);
        } catch (ParseException e) {
            // The exception is rethrown unchecked, so callers need no try block.
            throw new IllegalArgumentException("Mascara invalida: " + mascara, e);
        }
    }
}
