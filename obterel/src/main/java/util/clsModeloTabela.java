package util;

import javax.swing.table.DefaultTableModel;

/**
 * Read-only table model. addRow copies the values of the array it is given, so callers may reuse
 * one array for every row.
 */
public class clsModeloTabela extends DefaultTableModel {

    private Class[] tipos;

    public clsModeloTabela(String[] colunas, Class[] tipos) {
        super(colunas, 0);
        this.tipos = tipos;
    }

    @Override
    public Class getColumnClass(int coluna) {
        // tipos needs one entry per column; a shorter array throws here.
        return tipos[coluna];
    }

    @Override
    public boolean isCellEditable(int linha, int coluna) {
        // No cell can be edited from the table, whatever the column type.
        return false;
    }
}
