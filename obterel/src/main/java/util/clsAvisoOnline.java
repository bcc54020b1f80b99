/*
 * Plain holder of one call's details in public fields; IcBoxAudio reads its Tipo to choose the
 * Entrada or Saida folder.
 */
package util;

public class clsAvisoOnline {

	public int codigo;
	public int codigoLigacao = 0;
	public int CodigoContato = 0;
	public String DDD;
	public String Numero;
	public String Tipo; // E=Entrada; demais valores sao gravados como Saida
	public String NroLinha;
	public String Hora;
	public String Data;
	public String TipoInformacao;
	public String Duracao;
	public String TempoParaAtendimento;
	public String Nome;
	public int Categoria;

}
