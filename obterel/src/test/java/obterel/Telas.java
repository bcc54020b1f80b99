package obterel;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import icbox.IcBoxStandIn;

/**
 * Finds and drives the program's windows the way a user would, from the test thread. Clicks are
 * queued on the event thread, since a click may open a modal dialog there.
 */
class Telas {

    /**
     * Unlike Runnable, this lets the action throw checked exceptions.
     */
    interface Acao {
        void executa() throws Exception;
    }

    static boolean espera(IcBoxStandIn.Condicao condicao) throws Exception {
        // Every wait in the tests gives up after 20 seconds.
        return IcBoxStandIn.espera(condicao, 20000);
    }

    /** Runs a call that blocks in a modal dialog on its own thread. */
    static Thread emSegundoPlano(Acao acao) {
        Thread t = new Thread(() -> {
            try {
                acao.executa();
            } catch (Exception e) {
                // The exception is only printed. The caller sees a failure only through what the
                // thread left undone.
                e.printStackTrace();
            }
        });
        t.start();
        return t;
    }

    static void naTela(Acao acao) throws Exception {
        AtomicReference<Exception> erro = new AtomicReference<>();
        // Blocks until the action has run on the event thread, then rethrows its exception here.
        // Calling this from the event thread throws, and an action that opens a modal dialog
        // blocks until that dialog closes.
        SwingUtilities.invokeAndWait(() -> {
            try {
                acao.executa();
            } catch (Exception e) {
                erro.set(e);
            }
        });
        if (erro.get() != null) {
            throw erro.get();
        }
    }

    static void clica(AbstractButton botao) {
        // invokeLater returns at once, so a modal dialog opened by the click cannot block the test
        // thread. The click may not have happened yet on return.
        SwingUtilities.invokeLater(botao::doClick);
    }

    static void clica(Container tela, String texto) {
        clica(botao(tela, texto));
    }

    /** Sends a mouse click to the component, as the listeners of the forms receive it. */
    static void clicaMouse(Component c, int x, int y, int cliques, int botao) {
        SwingUtilities.invokeLater(() -> c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, x, y, cliques, false, botao)));
    }

    static <T extends Window> List<T> janelas(Class<T> tipo) {
        List<T> lista = new ArrayList<>();
        for (Window w : Window.getWindows()) {
            // Hidden and disposed windows are left out.
            if (tipo.isInstance(w) && w.isShowing()) {
                lista.add(tipo.cast(w));
            }
        }
        return lista;
    }

    /** The visible window of that class, waiting for it to show. */
    static <T extends Window> T janela(Class<T> tipo) throws Exception {
        assertTrue(espera(() -> janelas(tipo).size() > 0), "janela " + tipo.getSimpleName() + " nao apareceu");
        return janelas(tipo).get(0);
    }

    static <T extends Component> List<T> componentes(Container raiz, Class<T> tipo, Predicate<T> filtro) {
        List<T> lista = new ArrayList<>();
        // Depth first, each container before its children, so componente returns the first match
        // in that order.
        for (Component c : raiz.getComponents()) {
            if (tipo.isInstance(c) && filtro.test(tipo.cast(c))) {
                lista.add(tipo.cast(c));
            }
            if (c instanceof Container) {
                lista.addAll(componentes((Container) c, tipo, filtro));
            }
        }
        return lista;
    }

    static <T extends Component> T componente(Container raiz, Class<T> tipo, Predicate<T> filtro) {
        List<T> lista = componentes(raiz, tipo, filtro);
        if (lista.isEmpty()) {
            fail(tipo.getSimpleName() + " nao encontrado em " + raiz.getName());
        }
        // fail throws, so this line is reached only when there is a match.
        return lista.get(0);
    }

    static JButton botao(Container raiz, String texto) {
        return componente(raiz, JButton.class, b -> texto.equals(b.getText()));
    }

    /** A button known by its image, e.g. "/img/dial48.png". */
    static JButton botaoComImagem(Container raiz, String imagem) {
        return componente(raiz, JButton.class, b -> {
            Icon icone = b.getIcon();
            // String.valueOf turns a missing description into "null" instead of throwing.
            return icone instanceof ImageIcon && String.valueOf(((ImageIcon) icone).getDescription()).endsWith(imagem);
        });
    }

    /**
     * Waits for a message dialog whose text holds the given words, clicks its button with that
     * caption (the first button when null) and returns the whole text.
     */
    static String responde(String trecho, String resposta) throws Exception {
        AtomicReference<JOptionPane> achado = new AtomicReference<>();
        assertTrue(espera(() -> {
            for (JDialog d : janelas(JDialog.class)) {
                for (JOptionPane p : componentes(d, JOptionPane.class, p -> String.valueOf(p.getMessage()).contains(trecho))) {
                    // If several panes match, the last one found is kept.
                    achado.set(p);
                }
            }
            return achado.get() != null;
        }), "mensagem nao apareceu: " + trecho);
        JOptionPane painel = achado.get();
        // The caption must match exactly; with no such button, get(0) throws.
        List<JButton> botoes = componentes(painel, JButton.class, b -> resposta == null || resposta.equals(b.getText()));
        clica(botoes.get(0));
        // Waits for the pane to close so the next responde does not find the same message.
        assertTrue(espera(() -> !painel.isShowing()));
        return String.valueOf(painel.getMessage());
    }
}
