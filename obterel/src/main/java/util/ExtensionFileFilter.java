/*
 * File chooser filter that always accepts folders, so the user can move between them, and accepts
 * any file whose name ends in a dot followed by one of the given extensions.
 */
package util;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * JFileChooser filter that shows folders and the files ending in one of the given extensions.
 */
public class ExtensionFileFilter extends FileFilter {

    private String descricao;
    private String[] extensoes;

    public ExtensionFileFilter(String descricao, String[] extensoes) {
        this.descricao = descricao;
        this.extensoes = extensoes;
    }

    @Override
    public boolean accept(File arquivo) {
        if (arquivo.isDirectory()) {
            return true;
        }
        for (int i = 0; i < extensoes.length; i++) {
            // endsWith compares case by case, so with extension "csv" the file "agenda.CSV" is not
            // shown.
            if (arquivo.getName().endsWith("." + extensoes[i])) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String getDescription() {
        return descricao;
    }
}
